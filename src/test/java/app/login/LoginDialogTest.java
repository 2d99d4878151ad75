/*
 * Drives the SDK login dialog in Robolectric against the stub server. Each test opens the dialog
 * through LoginManager on a NirvanaPlayerActivity, types into views found by resource-id name,
 * taps buttons and then waits on toasts or on the Result listener. The field d holds the dialog
 * captured by the last open(), and the helpers v, text, tap and type act on it, so a test that
 * expects a new dialog must reassign d from latestDialog(). Account names and phone numbers are
 * made unique from System.nanoTime() so that tests can share one server's data.
 */
package app.login;

import static com.talroto.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.login.dialog.AutoLoginDialog;
import app.login.dialog.LoginDialog;
import app.login.dialog.LoginManager;
import app.sdk.AppConfig;
import app.sdk.ui.realname.RealNameDialog;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.module.views.AgreementDialog;
import com.talroto.sdk.msdk.utils.AccountStore;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login dialog's pages against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Host activity the SDK shows its dialogs on, built through create, start and resume for every
     * test.
     */
    private Activity act;
    /**
     * Dialog the view helpers search. open() sets it, and tests reassign it when another dialog
     * takes over.
     */
    private Dialog d;

    @Before
    public void setUp() {
        // Clears the SDK singletons and server config left by the previous test before the
        // activity is built, so its startup sees fresh state.
        reset();
        server();
        act = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        reset();
        // reset() does not touch certificationPassed, which realName sets, so it is cleared here.
        AppConfig.certificationPassed = false;
    }

    private Result open() {
        Result r = new Result();
        // open() relies on login having shown its dialog by the time it returns, so the latest
        // dialog is the one this call opened.
        LoginManager.getInstance().login(act, r);
        d = latestDialog();
        return r;
    }

    /**
     * Resolves the view by id name within d and returns null when the current page lacks it;
     * login() relies on that null to tell pages apart.
     */
    private View v(String id) {
        return view(d, id);
    }

    private String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void tap(String id) {
        v(id).performClick();
        // Idling runs the work the click posted, such as page switches and local validation
        // toasts. Server replies still need await().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets text without idling, because the dialog reads its fields only when a button is tapped.
     */
    private void type(String id, String text) {
        ((TextView) v(id)).setText(text);
    }

    private void toast(String text) {
        // Waits instead of reading once, because these toasts appear only after a server reply.
        await(text, () -> text.equals(getTextOfLatestToast()));
    }

    /** Registers a fresh account on the server; returns its name (password "pw1234"). */
    private String account() {
        // A nanoTime suffix keeps the name unique among accounts already on the shared stub
        // server.
        String name = "u" + System.nanoTime();
        ResponseData[] got = new ResponseData[1];
        // onFail is empty, so a refused registration shows up as the 10 s timeout in await below
        // rather than as an immediate failure.
        new AccountApi(act).register(name, "pw1234", new FTHttpClient.RequestCallback() {
            public void onFail(int code, String msg) {
            }

            public void onSuccess(ResponseData data) {
                got[0] = data;
            }
        });
        await("register", () -> got[0] != null);
        assertEquals(200, got[0].getCode());
        return name;
    }

    /** Logs name in on the login dialog's home page. */
    private Result login(String name) {
        Result r = open();
        // open() can land on another page first; the phone register test types into that page's
        // fields right after open. So the test switches to the account page when its username
        // field is missing.
        if (v("sim_login_home_username") == null) {
            tap("sim_login_home");
        }
        type("sim_login_home_username", name);
        type("sim_login_home_pwd", "pw1234");
        tap("sim_login_home_loginBtn");
        await("login", r::done);
        return r;
    }

    /** Asks for an SMS code with the get-code view id; checks the countdown; returns the code. */
    private String code(String phone, String getCode) {
        tap(getCode);
        // Accepts 59s as well as 60s in case one countdown tick has already run. The button stays
        // disabled while it counts.
        await("countdown", () -> text(getCode).matches("60s|59s"));
        assertFalse(v(getCode).isEnabled());
        // Takes the code the stub server issued for this phone.
        return server().smsCode(phone);
    }

    private static String phone() {
        // Builds 139 plus eight digits. nanoTime modulo 10^8, plus 10^8, is always nine digits
        // starting with 1, and substring(1) drops that 1 while keeping leading zeros. For example,
        // a remainder of 1234 gives 100001234, then 00001234, then 13900001234.
        return "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
    }

    /** Home page login: empty fields and a wrong password are refused, the right one logs in and saves the account. */
    @Test
    public void accountLogin() {
        String name = account();
        Result r = open();
        tap("sim_login_home");
        tap("sim_login_home_loginBtn");
        // Empty fields are refused inside the dialog without a server call, so the toast can be
        // read right after the tap.
        assertEquals("请输入您的账号", getTextOfLatestToast());
        type("sim_login_home_username", name);
        tap("sim_login_home_loginBtn");
        assertEquals("请输入您的密码", getTextOfLatestToast());
        type("sim_login_home_pwd", "bad");
        tap("sim_login_home_loginBtn");
        // Only the server detects a wrong password, so the test waits for the toast. The listener
        // must not have run, and the dialog stays open.
        toast("密码错误");
        assertFalse(r.done());
        assertTrue(d.isShowing());
        type("sim_login_home_pwd", "pw1234");
        tap("sim_login_home_loginBtn");
        await("login", r::done);
        assertNotNull(r.data.getString("uid"));
        assertNotNull(r.data.getString("token"));
        assertFalse(d.isShowing());
        // A successful login stores the account in AccountStore and sets the login flags in both
        // AppConfig and LoginDataConfig.
        assertEquals(name, new AccountStore(act).getAccounts(act).get(0).getUname());
        assertEquals(name, LoginDataConfig.getAccountUname(act));
        assertTrue(AppConfig.isLogin && LoginDataConfig.getIsLogin(act));
    }

    /** The arrow's popup lists saved accounts, fills the fields with one and deletes another. */
    @Test
    public void savedAccountsPopup() {
        String a = account(), b = account();
        login(a);
        // Logging in b last makes b the name prefilled when the dialog opens again.
        login(b);
        open();
        assertEquals(b, text("sim_login_home_username"));
        tap("sim_login_home_arrowR1");
        // The arrow shows a PopupWindow whose content view is the account list; the application
        // shadow keeps the latest popup.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds account a, so tapping it fills both the name and the saved password.
        list.performItemClick(null, 0, 0);
        assertEquals(a, text("sim_login_home_username"));
        assertEquals("pw1234", text("sim_login_home_pwd"));
        // getView(1, null, list) builds a fresh view for row 1, which is b, so that its delete
        // button can be clicked. After the delete, the store keeps only a and the adapter drops to
        // one row.
        view(list.getAdapter().getView(1, null, list), "delete").performClick();
        List<AccountInfo> left = new AccountStore(act).getAccounts(act);
        assertEquals(1, left.size());
        assertEquals(a, left.get(0).getUname());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Quick register fills a server-made account, needs the agreement tick, registers and saves the account image. */
    @Test
    public void quickRegister() {
        Result r = open();
        tap("sim_login_home");
        tap("sim_login_home_fastRegister");
        // The server supplies the account name asynchronously, so the test waits until the field
        // is filled.
        await("quick account", () -> text("sim_login_reg_accountCod").length() > 0);
        String name = text("sim_login_reg_accountCod");
        assertTrue(text("sim_login_reg_pwd").length() > 0);
        tap("sim_login_reg_registerBtn");
        assertEquals("请阅读用户协议后勾选同意", getTextOfLatestToast());
        tap("sim_login_user_agreement");
        // The agreement link opens a separate AgreementDialog, while d still points at the login
        // dialog.
        Dialog agreement = latestDialog();
        assertTrue(agreement instanceof AgreementDialog && agreement.isShowing());
        view(agreement, "sim_login_close").performClick();
        assertFalse(agreement.isShowing());
        tap("sim_login_user_agree");
        tap("sim_login_reg_registerBtn");
        await("register", r::done);
        assertNotNull(r.data.getString("token"));
        assertFalse(d.isShowing());
        assertEquals(name, LoginDataConfig.getAccountUname(act));
        File dir = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Looks in the app's external pictures directory, or in the internal files directory when
        // that is null; exactly one account_*.png must be there.
        File[] files = (dir != null ? dir : act.getFilesDir()).listFiles((f, n) -> n.matches("account_.*\\.png"));
        assertEquals(1, files.length);
    }

    /** Phone register and find password use the server's SMS code and start the 60 s countdown. */
    @Test
    public void phoneRegisterAndFindPassword() {
        String phone = phone();
        Result r = open();
        // The dialog opens on the phone register page, so its fields can be used without switching
        // pages.
        type("sim_login_phonereg_userPhone", phone);
        String code = code(phone, "sim_login_phonereg_getVerificationCode");
        type("sim_login_phonereg_verificationCode", code);
        type("sim_login_phonereg_pwd", "first1");
        tap("sim_login_phonereg_loginBtn");
        assertEquals("请阅读用户协议后勾选同意", getTextOfLatestToast());
        tap("sim_login_user_agree");
        tap("sim_login_phonereg_loginBtn");
        await("phone register", r::done);
        assertNotNull(r.data.getString("uid"));
        assertFalse(d.isShowing());

        // The second part resets the password of the phone just registered.
        r = open();
        tap("sim_login_home_forgetPwd");
        type("sim_login_find_pwd_userPhone", phone);
        code = code(phone, "sim_login_find_pwd_getVerificationCode");
        type("sim_login_find_pwd_pwd", "second2");
        // The x prefix makes the code wrong, so the server refuses it before the right code is
        // sent.
        type("sim_login_find_pwd_verificationCode", "x" + code);
        tap("sim_login_find_pwd_Btn");
        toast("验证码错误");
        type("sim_login_find_pwd_verificationCode", code);
        tap("sim_login_find_pwd_Btn");
        await("reset", r::done);
        assertEquals("密码重置成功", getTextOfLatestToast());
        assertFalse(d.isShowing());
        // The reset also rewrites the password of the saved account.
        assertEquals("second2", new AccountStore(act).getAccounts(act).get(0).getPassword());
    }

    /** Bind page after login: forced ("2") binds with a code; "1" remembers the tick on close and is not shown again. */
    @Test
    public void bindPhone() {
        AppConfig.bindMode = "2";
        Result r = login(account());
        // Back press must not close the forced bind page. The login itself was already reported
        // once to the listener.
        d.onBackPressed();
        assertTrue(d.isShowing() && r.calls == 1);
        String phone = phone();
        type("sim_login_pb_userPhone", phone);
        type("sim_login_pb_verificationCode", code(phone, "sim_login_pb_getVerificationCode"));
        tap("sim_login_pb_btn");
        toast("绑定成功");
        assertFalse(d.isShowing());
        assertTrue(AppConfig.phoneBound);

        AppConfig.bindMode = "1";
        String name = account();
        // In mode 1 the bind page is optional: ticking the tips box and closing the page stores
        // the choice in GameBindStore. The next login of the same account therefore leaves no
        // dialog showing.
        login(name);
        assertTrue(d.isShowing());
        tap("sim_bindphone_tips");
        tap("sim_login_close_btn");
        assertFalse(d.isShowing());
        assertTrue(app.sdk.prefs.GameBindStore.isGameBindChecked(act));
        login(name);
        assertFalse(d.isShowing());
    }

    /** Auto login after its countdown (then the forced bind page); switch account opens the login dialog; logged out: no auto login. */
    @Test
    public void autoLogin() {
        String name = account();
        login(name);
        // With a saved logged-in account, loginMode 1 makes open() show AutoLoginDialog instead of
        // the login dialog.
        AppConfig.loginMode = "1";
        Result r = open();
        assertTrue(d instanceof AutoLoginDialog);
        assertEquals(name, text("text_account"));
        // Set before the countdown ends, so that the forced bind page follows the auto login.
        AppConfig.bindMode = "2";
        // idleFor advances the paused looper's clock by 3 s, which lets the auto-login countdown
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("auto login", r::done);
        assertNotNull(r.data.getString("token"));
        assertFalse(d.isShowing());
        // The bind page comes up as a new LoginDialog, so d is captured again.
        d = latestDialog();
        assertTrue(d instanceof LoginDialog && d.isShowing() && v("sim_login_pb_btn") != null);

        r = open();
        tap("btn_changeAccount");
        assertFalse(d.isShowing());
        assertTrue(latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        assertFalse(r.done());
        // Backing out of the login dialog opened by switch account ends the pending call with code
        // 205.
        latestDialog().onBackPressed();
        assertEquals(205, (int) r.code);

        // After logout, loginMode is still 1, yet open() no longer auto-logs in.
        LoginManager.getInstance().logout(act, new Result());
        open();
        assertTrue(d instanceof LoginDialog);
    }

    /** Certification after login of an uncertified account: short name / ID refused, a valid ID accepted. */
    @Test
    public void realName() {
        AppConfig.certificationStyle = "1";
        login(account());
        d = latestDialog();
        assertTrue(d instanceof RealNameDialog);
        // A one-character name and a 10-character ID are refused with toasts that are read right
        // after the tap, without waiting.
        type("sim_cert_name", "张");
        type("sim_cert_userId", "11010519491231002X");
        tap("sim_cert_completeBtn");
        assertEquals("姓名最少2个字", getTextOfLatestToast());
        type("sim_cert_name", "张三");
        type("sim_cert_userId", "1101051949");
        tap("sim_cert_completeBtn");
        assertEquals("身份证号错误", getTextOfLatestToast());
        type("sim_cert_userId", "11010519491231002X");
        tap("sim_cert_completeBtn");
        toast("认证成功");
        assertFalse(d.isShowing());
        assertTrue(AppConfig.certificationPassed);
    }
}
