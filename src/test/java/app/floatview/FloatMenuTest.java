/*
 * Robolectric tests of the floating button and its menu dialog, hosted by a player activity, with
 * login marked true before each test. The helpers dispatch raw touch events to the float button
 * and advance the main looper so delayed work runs; menu() shows the float and taps it to open the
 * menu dialog. The tests check when the float appears, where a drag leaves it, and that the spot
 * survives a new FloatManager. They also check which URLs the menu's web view loads, the log-out
 * bridge call with no listener set, and downloads started from the page.
 */
package app.floatview;

import static android.os.Looper.getMainLooper;
import static com.talroto.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.sdk.AppConfig;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.http.api.ApiUrls;
import com.talroto.sdk.http.api.UrlHelper;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.download.ApkDownloadHelper;
import com.talroto.sdk.msdk.model.download.DownloadCallback;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.module.init.MSDKInitManager;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    Activity a;
    FloatManager f;

    @Before
    public void setUp() throws Exception {
        reset();
        server();
        // A fully set-up activity hosts the float window and the menu.
        a = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
        AppConfig.isLogin = true;
        f = FloatManager.getInstance();
    }

    @After
    public void tearDown() {
        reset();
        // The menu URLs are static fields, so they are cleared to keep one test's config out of
        // the next.
        ApiUrls.accountUrl = ApiUrls.giftUrl = ApiUrls.serviceUrl = ApiUrls.moreUrl = "";
    }

    /**
     * The views currently added to the shadowed window manager, which shows whether the float
     * button is on screen.
     */
    List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position matter
        // here.
        f.floatButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void drag(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Lets 150 ms of main-looper time pass so work posted with a delay during the drag can
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    MenuDialog menu() {
        f.showFloat(a);
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        // Advances 250 ms so work the tap posted with a delay runs before the latest dialog is
        // taken.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        return (MenuDialog) latestDialog();
    }

    // Float shows after login (not before) unless floatStatus "0"; a drag snaps to the nearer edge and is kept.
    @Test
    public void floatShowsSnapsAndKeepsPlace() {
        // Window count before any show, used to check that a refused show adds no window.
        int n = windowViews().size();
        AppConfig.isLogin = false;
        f.showFloat(a);
        assertFalse(f.isAttached);
        AppConfig.isLogin = true;
        AppConfig.floatStatus = "0";
        f.showFloat(a);
        assertFalse(f.isAttached);
        assertEquals(n, windowViews().size());
        AppConfig.floatStatus = "1";
        f.showFloat(a);
        assertTrue(f.isAttached);
        assertTrue(windowViews().contains(f.floatButton));
        SharedPreferences p = a.getPreferences(Activity.MODE_PRIVATE);
        // Dropped 10 px from the right edge at y 200, the button snaps to x = screenWidth, and the
        // saved y is 200 minus the status bar height.
        drag(f.screenWidth - 10, 200);
        assertEquals(f.screenWidth, f.layoutParams.x);
        float x = p.getFloat("x", -1), y = p.getFloat("y", -1);
        assertTrue(x >= f.screenWidth);
        assertEquals(200 - f.getStatusBarHeight(), y, 0);
        f.hideFloat();
        assertFalse(windowViews().contains(f.floatButton));
        // Clearing the singleton makes the next getInstance build a new manager, which must read
        // the saved spot back from the activity's preferences.
        FloatManager.instance = null;
        f = FloatManager.getInstance();
        f.showFloat(a);
        assertEquals((int) x, f.layoutParams.x);
        assertEquals((int) y, f.layoutParams.y);
        // Dropped at x 20, near the left edge, the button snaps to 0, and 0 is saved.
        drag(20, 300);
        assertEquals(0, f.layoutParams.x);
        assertEquals(0, p.getFloat("x", -1), 0);
    }

    // Click opens the menu with the config's tab pages and the token; an empty tab URL hides the tab.
    @Test
    public void clickOpensMenuWithConfiguredTabs() throws Exception {
        // The gift entry is configured empty, so the gift tab should be hidden.
        config("giftUrl", "", "/menu/gift");
        // The space in the token appears as + in the query string checked below.
        LoginDataConfig.setLoginToken(a, "tk 1");
        MSDKInitManager.getInstance().getGameConfig(a);
        // Waits until the config request has filled in the static account URL.
        await("game config", () -> !ApiUrls.accountUrl.isEmpty());
        MenuDialog m = menu();
        assertTrue(m.isShowing());
        // The float is detached while the menu is open and reattached when the menu closes.
        assertFalse(f.isAttached);
        WebView w = find(m.getWindow().getDecorView(), WebView.class);
        String acc = shadowOf(w).getLastLoadedUrl();
        assertEquals(UrlHelper.buildUrl(a, FTHttpClient.serverUrl(a) + "/menu/account"), acc);
        assertTrue(acc.contains("token=tk+1&app_key="));
        assertEquals(View.GONE, view(m, "sim_float_gift_bt").getVisibility());
        view(m, "sim_float_service_bt").performClick();
        assertEquals(UrlHelper.buildUrl(a, ApiUrls.serviceUrl), shadowOf(w).getLastLoadedUrl());
        // Clicking the overlay closes the menu.
        view(m, "sim_fw_over_layout").performClick();
        assertFalse(m.isShowing());
        assertTrue(f.isAttached);
    }

    // Log-out with no back-to-login listener set only asks the game to set one; the menu stays.
    @Test
    public void logOutWithoutListenerOnlyWarns() {
        // Opens the menu, then calls the bridge method the page uses for log-out, registered under
        // the name androidUtils.
        MenuDialog m = menu();
        ((MenuDialog.JsBridge) shadowOf(find(m.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface("androidUtils")).changeAccountBtn();
        assertEquals("请设置backToGameLoginListener监听", ShadowToast.getTextOfLatestToast());
        // No new dialog appeared, and the menu is still the latest one.
        assertSame(m, latestDialog());
        assertTrue(m.isShowing());
    }

    // A page download is enqueued with the system download manager; a failed download and an empty URL
    // report their errors.
    @Test
    public void pageDownloadEnqueuedAndFailuresReported() {
        // External storage is reported as mounted for the downloads below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebView w = find(menu().getWindow().getDecorView(), WebView.class);
        String url = FTHttpClient.serverUrl(a) + "/files/game.apk";
        // Simulates the web view passing a download link to its listener; the test then waits
        // until one request is enqueued.
        shadowOf(w).getDownloadListener().onDownloadStart(url, "", "", "", 0);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        await("enqueue", () -> shadowOf(dm).getRequestCount() == 1);
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // A separate helper, started directly, enqueues the second request.
        ApkDownloadHelper h = new ApkDownloadHelper();
        h.init(a);
        String[] err = {null};
        h.setCallback(new DownloadCallback<Object>() {
            public void onSuccess(Object o) {
                fail("reported as downloaded");
            }

            public void onFail(String msg) {
                err[0] = msg;
            }
        });
        h.download(url);
        await("enqueue", () -> shadowOf(dm).getRequestCount() == 2);
        // Marks the second request as failed, then repeats the completion broadcast for id 1 until
        // the callback receives an error.
        shadowOf(shadowOf(dm).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L);
        await("failure", () -> {
            a.sendBroadcast(done);
            shadowOf(getMainLooper()).idle();
            return err[0] != null;
        });
        assertEquals("game.apk下载出错！下载失败！", err[0]);
        // An empty URL is reported at once, so the assertion needs no wait.
        h.download("");
        assertEquals("下载出错！下载的URL为空！", err[0]);
    }
}
