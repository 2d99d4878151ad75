/*
 * Drives the SDK's own account platform end to end under Robolectric against the stub server. Each
 * test registers a fresh account through AccountApi and logs in by filling LoginDialog's fields.
 * It then exercises auto login, logout, the pay page, the exit dialog or the float menu's account
 * page. setUp turns cdata on before the activity is built, registers a back-to-login listener
 * before init, and asserts that init picked GameSDK. The tests reach dialogs through call, which
 * waits for a showing dialog of the wanted class, and reach views by resource name through view.
 */
package com.talroto.sdk.msdk.api.gamesdk;

import static com.talroto.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import app.floatview.MenuDialog;
import app.login.dialog.AutoLoginDialog;
import app.login.dialog.LoginDialog;
import app.sdk.AppConfig;
import app.sdk.ui.exit.ExitDialog;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.TalroToGameSDK;
import com.talroto.sdk.msdk.api.BaseGameApi;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.AccountStore;
import com.talroto.stub.server.StubServer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import pay.PayDialog;

@RunWith(RobolectricTestRunner.class)
public class OwnPlatformTest {
    Activity a;
    TalroToGameSDK sdk;
    /**
     * The game's back-to-login listener. Its calls count shows whether the menu's confirmed
     * log-out reached the game.
     */
    Result backToLogin = new Result();

    @Before
    public void setUp() {
        reset();
        config("cdata", "1", "0");
        a = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
        sdk = TalroToGameSDK.getInstance();
        // Set before initSDK, as a game may: BaseGameApi hands it to the platform made later.
        sdk.setBackToLoginListener(backToLogin);
        Result init = initSdk(a, new Result());
        // Init must finish without a message. Otherwise every test below would fail later with a
        // less clear cause.
        assertNull(init.msg);
        assertTrue(BaseGameApi.sdkapi instanceof GameSDK);
    }

    @After
    public void tearDown() {
        reset();
    }

    /**
     * Clears clickTime so back-to-back SDK calls are not held back, runs the action, then waits
     * until the latest dialog is of the given type and showing, and returns it.
     */
    private Dialog call(Runnable r, Class<?> type) {
        setField(sdk, "clickTime", 0L);
        r.run();
        await(type.getSimpleName(), () -> type.isInstance(latestDialog()) && latestDialog().isShowing());
        return latestDialog();
    }

    private String login() throws Exception {
        // The nanoTime suffix keeps accounts from repeated tests on the same server apart. The
        // modulo keeps it to at most eight digits, so a suffix of 123456789 becomes 23456789.
        String name = "own" + System.nanoTime() % 100000000;
        AtomicReference<ResponseData> reg = new AtomicReference<>();
        // Registration goes straight through AccountApi. A failure fails the test at once, and the
        // response is kept so its uid can be compared with the login result.
        new AccountApi(a).register(name, "pw1234", new FTHttpClient.RequestCallback() {
            public void onFail(int c, String m) { fail(m); }
            public void onSuccess(ResponseData d) { reg.set(d); }
        });
        await("register", () -> reg.get() != null);
        Result r = new Result();
        Dialog d = call(() -> sdk.login(a, r), LoginDialog.class);
        view(d, "sim_login_home").performClick();
        ((EditText) view(d, "sim_login_home_username")).setText(name);
        ((EditText) view(d, "sim_login_home_pwd")).setText("pw1234");
        view(d, "sim_login_home_loginBtn").performClick();
        await("login", r::done);
        // The uid the game receives must match the one registration returned, and the token must
        // be the one LoginDataConfig stored.
        assertEquals(new JSONObject(reg.get().getData()).getString("uid"), r.data.getString("uid"));
        assertEquals(LoginDataConfig.getLoginToken(a), r.data.getString("token"));
        assertFalse(r.data.getString("token").isEmpty());
        return name;
    }

    // Own login reaches the game; with loginMode 1 a logged-in user gets auto login, after logout the dialog again.
    @Test
    public void loginThenLogout() throws Exception {
        login();
        assertTrue(LoginDataConfig.getIsLogin(a));
        // loginMode is read from the server's game config, so the test waits for it to reach 1
        // before expecting auto login.
        await("game config", () -> "1".equals(AppConfig.loginMode));
        Result auto = new Result();
        // Backing out of the auto login dialog reports 205.
        call(() -> sdk.login(a, auto), AutoLoginDialog.class).onBackPressed();
        assertEquals(Integer.valueOf(205), auto.code);
        Result out = new Result();
        sdk.logout(a, out);
        await("logout", out::done);
        assertNull(out.msg);
        assertFalse(LoginDataConfig.getIsLogin(a));
        Dialog d = call(() -> sdk.login(a, new Result()), LoginDialog.class);
        // After logout the full login dialog is back, and a touch outside it must not dismiss it.
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(d.isShowing());
    }

    // Pay makes the server's order and opens its page; the page's success reaches the game.
    @Test
    public void payOpensServerOrderPage() throws Exception {
        login();
        MPayInfo p = new MPayInfo();
        p.setCpOrderId("cp77");
        p.setProductName("gem");
        p.setAmount(600);
        Result r = new Result();
        Dialog d = call(() -> sdk.pay(a, p, r), PayDialog.class);
        // The WebView is the first child of the first child of the content view.
        WebView w = (WebView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(w).getLastLoadedUrl();
        // The URL must start with the asset server's pay page and the order number the SDK put
        // into p, which starts with M. The trailing & shows that more parameters follow.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + StubServer.assetsPort() + "/pay/page?m_order_no="
                + p.getMoid() + "&") && p.getMoid().startsWith("M"));
        ((PayDialog.PayJsBridge) shadowOf(w).getJavascriptInterface("payUtils")).paySuccess();
        await("paid", r::done);
        assertNull(r.msg);
    }

    // Exit dialog: 继续游戏 reads on its background; the exit button reports success and clears the token.
    @Test
    public void exitReportsAndClearsToken() throws Exception {
        login();
        Result r = new Result();
        Dialog d = call(() -> sdk.exit(a, r), ExitDialog.class);
        TextView stay = view(d, "sim_btn_enter_bbs");
        // The stay button's text colour must differ from its background colour, or its label could
        // not be seen.
        assertNotEquals(stay.getCurrentTextColor(), ((GradientDrawable) stay.getBackground()).getColor().getDefaultColor());
        view(d, "sim_btn_exit_game").performClick();
        await("exit", r::done);
        assertNull(r.msg);
        // The token is checked only after the Result is done, so it must already be cleared by the
        // time exit reports.
        assertEquals("", LoginDataConfig.getLoginToken(a));
    }

    // Menu account page: its form changes the password on the server, the bridge keeps it (and the saved
    // account's uid) for the next auto login; its log-out, called from the page's thread and once confirmed,
    // calls the game's back-to-login listener.
    @Test
    public void menuChangesPasswordAndLogsOut() throws Exception {
        String name = login();
        // The uid of the saved account, kept to compare after the password change and after auto
        // login.
        String uid = new AccountStore(a).getAccounts(a).get(0).getUid();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last window added is taken as the float button. Clicking it and running the main
        // looper 250 ms ahead lets the menu open.
        windows.get(windows.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        MenuDialog m = (MenuDialog) latestDialog();
        WebView w = find(m.getWindow().getDecorView(), WebView.class);
        // The page is fetched directly over HTTP, because Robolectric's WebView does not load
        // content. It must hold the change-password form, the log-out bridge call and the download
        // link.
        String page = read(new URL(shadowOf(w).getLastLoadedUrl()).openConnection());
        assertTrue(page, page.contains("action=\"/user/change_pwd\"") && page.contains("androidUtils.changeAccountBtn()")
                && page.contains("href=\"/files/game.apk\""));
        // The form post is sent by hand with the current token. The server's reply must call
        // changePassword with the new password, and the test then makes that bridge call itself.
        HttpURLConnection post = (HttpURLConnection) new URL(FTHttpClient.serverUrl(a) + "/user/change_pwd").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("token=" + LoginDataConfig.getLoginToken(a) + "&pwd=newPw9").getBytes("UTF-8"));
        assertTrue(read(post).contains("androidUtils.changePassword(\"newPw9\")"));
        MenuDialog.JsBridge js = (MenuDialog.JsBridge) shadowOf(w).getJavascriptInterface("androidUtils");
        js.changePassword("newPw9");
        AccountInfo saved = new AccountStore(a).getAccounts(a).get(0);
        // The saved account keeps its name and uid, and only the password changes.
        assertEquals(name + " " + uid + " newPw9", saved.getUname() + " " + saved.getUid() + " " + saved.getPassword());
        // The first log-out is cancelled and must not reach the listener. The confirmed one must
        // call it exactly once within 20 ms of main-looper time and close the menu.
        fromPage(js::changeAccountBtn);
        click(latestDialog(), "取消");
        assertEquals(0, backToLogin.calls);
        fromPage(js::changeAccountBtn);
        click(latestDialog(), "确定");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(1, backToLogin.calls);
        assertFalse(m.isShowing());
        Result auto = new Result();
        // Auto login must use the saved account with its new password. The main looper is run 3 s
        // ahead so its timed steps can finish before the uid is compared.
        call(() -> sdk.login(a, auto), AutoLoginDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("auto login", auto::done);
        assertEquals(uid, auto.data.getString("uid"));
    }

    // A page calls its bridge on the WebView's own thread, not the main one.
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread t = new Thread(call);
        t.start();
        // join makes sure the bridge call has finished before idle runs whatever it posted to the
        // main looper.
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(URLConnection c) throws Exception {
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // With the \A delimiter, next() returns the whole stream as one token.
            return s.useDelimiter("\\A").next();
        }
    }
}
