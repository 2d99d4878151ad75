package com.talroto.sdk.msdk.api.gamesdk;

import static com.talroto.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import app.login.dialog.AutoLoginDialog;
import app.login.dialog.LoginDialog;
import app.sdk.AppConfig;
import app.sdk.facade.SdkDelegate;
import app.sdk.ui.exit.ExitDialog;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.TalroToGameSDK;
import com.talroto.sdk.msdk.api.BaseGameApi;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import pay.PayDialog;

@RunWith(RobolectricTestRunner.class)
public class OwnPlatformTest {
    Activity a;
    TalroToGameSDK sdk;

    @Before
    public void setUp() {
        reset();
        config("cdata", "1", "0");
        a = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
        sdk = TalroToGameSDK.getInstance();
        Result init = initSdk(a);
        assertNull(init.msg);
        assertTrue(BaseGameApi.sdkapi instanceof GameSDK);
    }

    @After
    public void tearDown() {
        reset();
    }

    private Dialog call(Runnable r, Class<?> type) {
        setField(sdk, "clickTime", 0L);
        r.run();
        await(type.getSimpleName(), () -> type.isInstance(latestDialog()) && latestDialog().isShowing());
        return latestDialog();
    }

    private void login() throws Exception {
        String name = "own" + System.nanoTime() % 100000000;
        AtomicReference<ResponseData> reg = new AtomicReference<>();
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
        assertEquals(new JSONObject(reg.get().getData()).getString("uid"), r.data.getString("uid"));
        assertEquals(LoginDataConfig.getLoginToken(a), r.data.getString("token"));
        assertFalse(r.data.getString("token").isEmpty());
    }

    // Own login reaches the game; with loginMode 1 a logged-in user gets auto login, after logout the dialog again.
    @Test
    public void loginThenLogout() throws Exception {
        login();
        assertTrue(LoginDataConfig.getIsLogin(a));
        await("game config", () -> "1".equals(AppConfig.loginMode));
        Result auto = new Result();
        call(() -> sdk.login(a, auto), AutoLoginDialog.class).onBackPressed();
        assertEquals(Integer.valueOf(205), auto.code);
        Result out = new Result();
        sdk.logout(a, out);
        await("logout", out::done);
        assertNull(out.msg);
        assertFalse(LoginDataConfig.getIsLogin(a));
        call(() -> sdk.login(a, new Result()), LoginDialog.class);
    }

    // Pay makes the server's order and opens its page; the page's success reaches the game; a refused order fails.
    @Test
    public void payOpensServerOrderPage() throws Exception {
        login();
        MPayInfo p = new MPayInfo();
        p.setCpOrderId("cp77");
        p.setProductName("gem");
        p.setAmount(600);
        Result r = new Result();
        Dialog d = call(() -> sdk.pay(a, p, r), PayDialog.class);
        WebView w = (WebView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(w).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/pay/page?m_order_no=" + p.getMoid() + "&") && p.getMoid().startsWith("M"));
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("订单号：cp77"));
        }
        ((PayDialog.PayJsBridge) shadowOf(w).getJavascriptInterface("payUtils")).paySuccess();
        await("paid", r::done);
        assertNull(r.msg);
        p.setAmount(0);
        Result bad = new Result();
        setField(sdk, "clickTime", 0L);
        sdk.pay(a, p, bad);
        await("refused", bad::done);
        assertEquals(Integer.valueOf(208), bad.code);
        assertEquals("金额错误", bad.msg);
    }

    // Exit dialog's exit button reports success and clears the token.
    @Test
    public void exitReportsAndClearsToken() throws Exception {
        login();
        Result r = new Result();
        Dialog d = call(() -> sdk.exit(a, r), ExitDialog.class);
        view(d, "sim_btn_exit_game").performClick();
        await("exit", r::done);
        assertNull(r.msg);
        assertEquals("", LoginDataConfig.getLoginToken(a));
    }

    // The game's back-to-login listener reaches the delegate.
    @Test
    public void backToLoginListenerReachesDelegate() {
        Result g = new Result();
        sdk.setBackToLoginListener(g);
        assertSame(g, SdkDelegate.globalListener);
    }
}
