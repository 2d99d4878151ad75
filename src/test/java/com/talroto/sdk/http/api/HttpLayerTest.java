package com.talroto.sdk.http.api;

import static com.talroto.sdk.TestSupport.await;
import static com.talroto.sdk.TestSupport.latestDialog;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import app.account.dialog.AccountLoginController;
import app.account.dialog.AccountPresenter;
import app.login.dialog.LoginDialog;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.TestSupport;
import com.talroto.sdk.TestSupport.Result;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.utils.LoadingDialog;
import com.talroto.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private Activity a;
    private Result game = new Result();
    private LoginDialog dialog;

    /** Records one FTHttpClient answer. */
    static class Cb implements FTHttpClient.RequestCallback {
        ResponseData data;
        Integer code;
        String msg;

        public void onFail(int c, String m) {
            code = c;
            msg = m;
        }

        public void onSuccess(ResponseData d) {
            data = d;
        }

        boolean done() {
            return data != null || code != null;
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.server();
        a = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
        dialog = new LoginDialog(a, game);
        dialog.show();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private EditText et(String s) {
        EditText e = new EditText(a);
        e.setText(s);
        return e;
    }

    private void refused(String msg) {
        await(msg, () -> msg.equals(getTextOfLatestToast()));
        assertEquals(0, game.calls);
        assertTrue(dialog.isShowing());
    }

    private void accepted() {
        await("login", game::done);
        assertNotNull(game.data.getString("uid"));
        assertNotNull(game.data.getString("token"));
        assertFalse(dialog.isShowing());
    }

    // Account login from the login dialog's controller: wrong password refused, right one accepted; the token then goes with requests.
    @Test
    public void passwordLogin() {
        String name = "h" + System.nanoTime();
        Cb reg = new Cb();
        new AccountApi(a).register(name, "pw123456", reg);
        await("register", reg::done);
        assertEquals(200, reg.data.getCode());
        AccountLoginController c = new AccountLoginController(a, dialog, new AccountApi(a));
        c.submitLogin(et(name), et("wrong1"));
        refused("密码错误");
        c.submitLogin(et(name), et("pw123456"));
        assertTrue(latestDialog() instanceof LoadingDialog && latestDialog().isShowing());
        accepted();
        Cb cert = new Cb();
        new AccountApi(a).certify("123", "张三", cert, false);
        await("certify", cert::done);
        assertEquals("身份证号码格式错误", cert.data.getMsg());
    }

    // Phone register: only the SMS code the server made is accepted.
    @Test
    public void smsCode() {
        String phone = "139" + (10000000 + Math.floorMod(System.nanoTime(), 90000000));
        AccountPresenter p = new AccountPresenter(a, dialog, new AccountApi(a));
        p.requestSmsCode(et(phone), new TextView(a));
        await("sms", () -> "验证码已发送，请耐心等待！".equals(getTextOfLatestToast()));
        String code = TestSupport.server().smsCode(phone);
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        p.submitLogin(et(phone), et("pw123456"), et(wrong), true);
        refused("验证码错误");
        p.submitLogin(et(phone), et("pw123456"), et(code), true);
        accepted();
    }

    // A connection failure reaches onFail(-1, message); the loading dialog shows while the request runs.
    @Test
    public void connectionFailure() throws Exception {
        StubServer.start(StubServer.assetsPort()).stop();
        try {
            Cb cb = new Cb();
            new FTHttpClient(a).post(ApiPaths.LOGIN, null, cb, true);
            LoadingDialog l = (LoadingDialog) latestDialog();
            assertTrue(l.isShowing());
            await("failure", cb::done);
            assertEquals(Integer.valueOf(-1), cb.code);
            assertNotNull(cb.msg);
            assertNull(cb.data);
            assertFalse(l.isShowing());
        } finally {
            TestSupport.server();
        }
    }
}
