/*
 * Tests the pay dialog and the exit dialog directly through PaymentManager and ExitManager, with
 * no SDK init or login: setUp sets AppConfig.isLogin itself. pay opens the dialog for a fixed
 * order, hands its WebView to the given action, then idles the main looper so posted callbacks
 * reach the Result. tearDown also clears the exit ad fields that a test sets on AppConfig.
 */
package pay;

import static android.os.Looper.getMainLooper;
import static com.talroto.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import app.floatview.FloatManager;
import app.sdk.AppConfig;
import app.sdk.ui.exit.ExitManager;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.gamesdk.module.common.web.PayJsInterface;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.module.init.MSDKInitManager;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPayAndExitTest {
    Activity a;
    Dialog d;

    @Before
    public void setUp() {
        reset();
        server();
        a = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
        // Set directly so that startPay treats the user as logged in.
        AppConfig.isLogin = true;
    }

    @After
    public void tearDown() {
        reset();
        AppConfig.exitImageUrl = AppConfig.exitLink = "";
    }

    Result pay(Consumer<WebView> act) {
        Result r = new Result();
        MPayInfo p = new MPayInfo();
        // The order number contains a space, which the URL check expects to be encoded as +.
        p.setMoid("M 1");
        PaymentManager.getInstance().startPay(a, p, r);
        // The dialog is read straight after startPay, so startPay must show it before returning.
        d = latestDialog();
        act.accept(find(d.getWindow().getDecorView(), WebView.class));
        shadowOf(getMainLooper()).idle();
        return r;
    }

    static PayJsInterface js(WebView w) {
        return (PayJsInterface) shadowOf(w).getJavascriptInterface("payUtils");
    }

    // The order's pay page opens; paySuccess reports success, closes it and restores the float; a later
    // page call reports nothing more.
    @Test
    public void payPageSuccessClosesAndRestoresFloat() {
        FloatManager f = FloatManager.getInstance();
        f.showFloat(a);
        Result r = pay(w -> {
            assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(
                    FTHttpClient.serverUrl(a) + "/pay/page?m_order_no=M+1&token="));
            assertTrue(d.isShowing());
            // The float is detached while the pay page shows. The payClose that follows paySuccess
            // must not report again, so calls stays 1.
            assertFalse(f.isAttached);
            js(w).paySuccess();
            js(w).payClose();
        });
        assertNotNull(r.data);
        assertNull(r.code);
        assertEquals(1, r.calls);
        assertFalse(d.isShowing());
        assertTrue(f.isAttached);
    }

    // payFail/payClose/back-confirm/main-frame load error give 208/206/206/208 once each.
    @Test
    public void payFailCancelBackAndLoadErrorCodes() {
        assertEquals(208, (int) pay(w -> js(w).payFail()).code);
        Result r = pay(w -> js(w).payClose());
        assertEquals(206, (int) r.code);
        assertEquals(1, r.calls);
        // Back on the pay dialog is consumed and only asks for confirmation. Nothing is reported
        // until the positive button is clicked.
        r = pay(w -> assertTrue(d.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        AlertDialog q = (AlertDialog) latestDialog();
        assertNotNull(findText(q.getWindow().getDecorView(), "您确定要退出支付吗？"));
        assertEquals(0, r.calls);
        q.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(206, (int) r.code);
        assertFalse(d.isShowing());
        // A main-frame load error through the four-argument onReceivedError closes the dialog,
        // restores the float and shows a toast with its description.
        r = pay(w -> shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net", "u"));
        assertEquals(208, (int) r.code);
        assertEquals(1, r.calls);
        assertFalse(d.isShowing());
        assertTrue(FloatManager.getInstance().isAttached);
        assertEquals("页面加载失败：net", ShadowToast.getTextOfLatestToast());
    }

    // Exit dialog loads the configured ad, opens the configured link, exit reports success.
    @Test
    public void exitDialogShowsAdOpensLinkAndExits() {
        config("exitLink", "http://example.com/ad", "");
        // getGameConfig loads the exit link from the server. The exit image URL comes from the
        // same server's /exit/ad.png.
        MSDKInitManager.getInstance().getGameConfig(a);
        await("game config", () -> !AppConfig.exitLink.isEmpty());
        assertEquals(FTHttpClient.serverUrl(a) + "/exit/ad.png", AppConfig.exitImageUrl);
        Result r = new Result();
        ExitManager.getInstance().showExitDialog(a, r);
        shadowOf(getMainLooper()).idle();
        Dialog e = latestDialog();
        ImageView img = view(e, "sim_img_exit_res");
        // The ad image is fetched in the background, so the test waits for it before clicking. The
        // click opens the link with a VIEW intent.
        await("ad image", () -> img.getDrawable() != null);
        img.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://example.com/ad", i.getDataString());
        // The stay button closes the dialog without reporting anything.
        click(e, "继续游戏");
        assertFalse(e.isShowing());
        assertEquals(0, r.calls);
        AppConfig.exitLink = "";
        ExitManager.getInstance().showExitDialog(a, r);
        shadowOf(getMainLooper()).idle();
        e = latestDialog();
        ImageView img2 = view(e, "sim_img_exit_res");
        // The second dialog must have its image right after idle, with no wait. With the link
        // empty, clicking the image starts nothing.
        assertNotNull(img2.getDrawable());
        img2.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // The exit button reports data and closes the dialog.
        view(e, "sim_btn_exit_game").performClick();
        assertNotNull(r.data);
        assertFalse(e.isShowing());
    }
}
