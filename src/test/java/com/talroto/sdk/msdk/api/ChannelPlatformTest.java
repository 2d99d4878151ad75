/*
 * Runs the SDK along the channel platform path under Robolectric. Each test starts from
 * TestSupport.reset and a stub server, builds the game activity, then drives TalroToGameSDK calls
 * and checks the code, msg and data of the Result each call fills, the token LoginDataConfig
 * keeps, and what the MiCommplatform stub recorded. MiCommplatform.setNextLoginResult and
 * setNextPayResult choose the outcome of the next channel call, so each must be set before the SDK
 * call it governs. Most tests call init first, so that BaseGameApi.sdkapi is an XmChannelSDK
 * before login, pay or exit run.
 */
package com.talroto.sdk.msdk.api;

import static com.talroto.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.sdk.ui.exit.ExitDialog;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.TestSupport;
import com.talroto.sdk.msdk.TalroToGameSDK;
import com.talroto.sdk.msdk.api.gamesdk.XmChannelSDK;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import pay.PayDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelPlatformTest {
    private Activity a;

    @Before
    public void setUp() {
        TestSupport.reset();
        server();
        // setup() takes the activity through create, start and resume, so it is live before any
        // SDK call uses it.
        a = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Static SDK state that a test changes, such as the stored token or
        // BaseGameApi.initParams, is reset again here so it does not reach the next test.
        TestSupport.reset();
    }

    private static TalroToGameSDK sdk() {
        // clickTime is zeroed on every call, so the time kept by the previous SDK call cannot
        // affect this one and tests can call the SDK back to back.
        setField(TalroToGameSDK.getInstance(), "clickTime", 0L);
        return TalroToGameSDK.getInstance();
    }

    private void init() {
        // A null code means init succeeded. The platform it picked must be XmChannelSDK, because
        // later tests cast to it and rely on the MiCommplatform stub.
        assertNull(initSdk(a, new Result()).code);
        assertTrue(BaseGameApi.sdkapi instanceof XmChannelSDK);
    }

    private Result login(int miCode) {
        // The stub's login result must be set before login runs. await then blocks until r.done()
        // is true, because the Result may be filled after login returns.
        MiCommplatform.setNextLoginResult(miCode);
        Result r = new Result();
        sdk().login(a, r);
        await("login", r::done);
        return r;
    }

    private Result pay(String cpOrder) {
        Result r = new Result();
        sdk().pay(a, order(cpOrder), r);
        await("pay", r::done);
        return r;
    }

    private static MPayInfo order(String cpOrder) {
        // Amount 600 and dext x1 are checked later against MiBuyInfo's amount and cpUserInfo,
        // which shows that the values reach the channel unchanged.
        MPayInfo p = new MPayInfo();
        p.setCpOrderId(cpOrder);
        p.setAmount(600);
        p.setProductName("gems");
        p.setDext("x1");
        return p;
    }

    @Test
    public void loginVerifiesWithServerAndLogoutClearsToken() {
        // Login before init gives 207. After init, stub result -12 gives 205, -102 gives 207, and
        // 0 gives success with no code.
        assertEquals(Integer.valueOf(207), login(0).code);
        init();
        assertEquals(Integer.valueOf(205), login(-12).code);
        assertEquals(Integer.valueOf(207), login(-102).code);
        Result ok = login(0);
        assertNull(ok.code);
        assertFalse(ok.data.getString("uid").isEmpty());
        // The token handed to the game must be the same one LoginDataConfig stored, and it must
        // not be empty.
        assertEquals(LoginDataConfig.getLoginToken(a), ok.data.getString("token"));
        assertFalse(ok.data.getString("token").isEmpty());
        Result out = new Result();
        sdk().logout(a, out);
        await("logout", out::done);
        assertNull(out.code);
        // Logout must empty the stored token, not only report success.
        assertEquals("", LoginDataConfig.getLoginToken(a));
    }

    // The game's usual pattern: login from inside init's onSuccess finds the platform already set.
    @Test
    public void loginFromInitSuccessReachesPlatform() {
        // Login is started from inside init's own onSuccess, so the platform must already be in
        // place when that callback runs. assertNull prints login.msg as its failure message if a
        // code comes back.
        Result login = new Result();
        initSdk(a, new Result() {
            @Override
            public void onSuccess(Bundle args) {
                super.onSuccess(args);
                sdk().login(a, login);
            }
        });
        await("login", login::done);
        assertNull(login.msg, login.code);
        assertFalse(login.data.getString("uid").isEmpty());
    }

    @Test
    public void serverRefusingOrUnreachableChannelLoginGives211() {
        init();
        // The login callback is called directly with an empty uid and session, which the stub
        // server refuses with 211, leaving no token. The lambda ignores the success hand-off.
        Result r = new Result();
        ((XmChannelSDK) BaseGameApi.sdkapi).loginSuccessCallback(a, "{\"uid\":\"\",\"session\":\"\"}", r, (d, u) -> { });
        await("refusal", r::done);
        assertEquals(Integer.valueOf(211), r.code);
        assertEquals("", LoginDataConfig.getLoginToken(a));
        // With the server stopped the same check cannot be reached, and a normal login must still
        // give 211 and store nothing. The finally block calls server() again, as setUp does, so
        // later tests are not left without it.
        server().stop();
        try {
            assertEquals(Integer.valueOf(211), login(0).code);
            assertEquals("", LoginDataConfig.getLoginToken(a));
        } finally {
            server();
        }
    }

    @Test
    public void channelPayUnpaidPaidAndRefusedOrder() {
        init();
        // Pay before login is refused with 208 and a toast, before anything reaches the channel.
        Result noLogin = pay("c0");
        assertEquals(Integer.valueOf(208), noLogin.code);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login(0);
        // After login, pay still gives 208 because no pay result was set on the stub. The order
        // has reached MiCommplatform all the same, with cpOrderId, amount and dext mapped to its
        // fields.
        assertEquals(Integer.valueOf(208), pay("c1").code);
        MiBuyInfo buy = MiCommplatform.getLastBuyInfo();
        assertEquals("c1", buy.getCpOrderId());
        assertEquals(600, buy.getAmount());
        assertEquals("x1", buy.getCpUserInfo());
        // Pay succeeds only once the next pay result is set to 0.
        MiCommplatform.setNextPayResult(0);
        Result paid = pay("c2");
        assertNull(paid.code);
        assertEquals("c2", MiCommplatform.getLastBuyInfo().getCpOrderId());
    }

    @Test
    public void secondPayWhileOrderInFlightIsIgnored() {
        init();
        login(0);
        // The two pays are sent back to back, so f2 arrives while f1 is still in flight.
        Result r1 = new Result(), r2 = new Result();
        sdk().pay(a, order("f1"), r1);
        sdk().pay(a, order("f2"), r2);
        await("pay", r1::done);
        // settle gives any late callback for f2 a chance to run. r2 must stay undone and the stub
        // must have seen only f1, so the second order was dropped.
        settle();
        assertFalse(r2.done());
        assertEquals("f1", MiCommplatform.getLastBuyInfo().getCpOrderId());
        // Once f1 has finished, a new order is accepted again and reaches the stub, giving 208 as
        // c1 did. This shows the in-flight guard was released.
        assertEquals(Integer.valueOf(208), pay("f3").code);
    }

    @Test
    public void webPayRouteShowsPayPageAndReportsResult() {
        // payRoute 1 sends pay to the server's web page instead of the channel.
        config("payRoute", "1", "0");
        init();
        login(0);
        Result r = new Result();
        sdk().pay(a, order("w1"), r);
        await("pay dialog", () -> latestDialog() instanceof PayDialog);
        WebView web = findWeb(latestDialog().getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the server's order number, which starts with M.
        assertTrue(url, url.contains("/pay/page?m_order_no=M"));
        ((PayDialog.PayJsBridge) shadowOf(web).getJavascriptInterface("payUtils")).paySuccess();
        // paySuccess on the page's payUtils bridge completes the pay. The stub must not have seen
        // w1, which shows the web route skipped the channel.
        await("paid", r::done);
        assertNull(r.code);
        MiBuyInfo b = MiCommplatform.getLastBuyInfo();
        assertTrue(b == null || !"w1".equals(b.getCpOrderId()));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWeb(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void exitUsesXiaomiOnlyWhenConfigured() {
        init();
        sdk().exit(a, new Result());
        // Without usePlatformExit, exit shows the SDK's own ExitDialog.
        await("exit dialog", () -> latestDialog() instanceof ExitDialog);
        login(0);
        // With usePlatformExit set to 1 on the init params, exit goes to the channel, which
        // reports success and clears the stored token.
        setField(BaseGameApi.initParams, "usePlatformExit", 1);
        Result r = new Result();
        sdk().exit(a, r);
        await("mi exit", r::done);
        assertNull(r.code);
        assertEquals("", LoginDataConfig.getLoginToken(a));
    }

    @Test
    public void roleReportsReachServerAndUnknownActionIsRefused() {
        init();
        // The reports already on the server are counted first, so the test checks only the four it
        // sends.
        List<String> before = server().roleReports();
        HashMap<String, String> p = new HashMap<>();
        p.put("role_id", "r9");
        sdk().enterGameInfo(a, p);
        sdk().createRoleInfo(a, p);
        sdk().upgradeRoleInfo(a, p);
        p.put("action", "create");
        sdk().subMitRoleInfo(a, p);
        // enter, create and upgrade send one report each, and subMitRoleInfo with action create
        // sends a fourth.
        await("reports", () -> server().roleReports().size() == before.size() + 4);
        List<String> now = server().roleReports().subList(before.size(), before.size() + 4);
        // Each report is cut to its first word and tagged with whether it carries role_id=r9, then
        // sorted. The sort is needed because the four are sent separately and their arrival order
        // is not fixed.
        now.replaceAll(s -> s.substring(0, s.indexOf(' ')) + s.contains("role_id=r9"));
        now.sort(null);
        assertEquals("[createtrue, createtrue, entertrue, up_leveltrue]", now.toString());
        // An action outside the accepted ones shows the refusal toast and sends nothing, so the
        // count stays at four more than before.
        p.put("action", "delete");
        sdk().subMitRoleInfo(a, p);
        settle();
        assertEquals("角色上报类型不正确，请联系CP检查！！", ShadowToast.getTextOfLatestToast());
        assertEquals(before.size() + 4, server().roleReports().size());
    }
}
