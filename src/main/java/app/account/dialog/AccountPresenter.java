/*
 * Drives the phone-registration and SMS-code screens of a login dialog. Views call its public
 * methods with their input widgets; it checks the inputs, shows a toast for the first failing
 * check, and calls AccountApi. A successful SMS send starts a 60-second CodeCountdownTimer that
 * disables the code button and counts down on it, and only one timer is kept at a time. A
 * successful registration is handed to LoginResultHandler along with the host dialog's listener,
 * while the navigation methods just ask the host LoginDialog to switch pages.
 */
package app.account.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.login.result.LoginResultHandler;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import app.login.dialog.LoginDialog;

public class AccountPresenter {

    private Context context;
    /**
     * Flips on each togglePasswordVisibility call. While it is true the next call reveals the
     * password; while it is false the next call masks it.
     */
    private boolean passwordVisible = true;
    private AccountApi apiClient;
    private LoginDialog host;
    /**
     * The running countdown is kept so a new request can cancel it before starting another;
     * otherwise two timers would write to the same button.
     */
    private CountDownTimer countdownTimer;

    public AccountPresenter(final Context context, LoginDialog host, AccountApi client) {
        this.context = context;
        this.host = host;
        this.apiClient = client;
    }

    /**
     * Converts seconds to milliseconds and ticks once per second, so 60 becomes a 60000 ms timer
     * with a 1000 ms interval.
     */
    private void startCountdown(long seconds, TextView codeButton) {
        try {
            if (null != countdownTimer) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            long second = 1000;
            countdownTimer = new CodeCountdownTimer(seconds * second, second, codeButton);
            countdownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回
     */
    public void openLoginHome() {
        host.showLoginPage();
    }

    /**
     * 提交手机注册
     */
    public void submitPhoneRegister(final EditText phoneInput, final EditText pwdInput,
                            final EditText codeInput, final boolean agreed) {
        final String phone = phoneInput.getText().toString();
        final String pwd = pwdInput.getText().toString();
        final String smsCode = codeInput.getText().toString();
        // Checks run in a fixed order and stop at the first failure, so the user sees one message
        // at a time: empty phone, bad phone format, empty password, empty code, then missing
        // agreement.
        if (phone.equals("")) {
            ToastUtils.showToast(context, "请输入您的手机号码");
            return;
        }

        if (!AppUtils.isMobileNO(phone)) {
            ToastUtils.showToast(context, "请输入正确的手机号码");
            return;
        }
        if (pwd.equals("")) {
            ToastUtils.showToast(context, "请输入密码");
            return;
        }
        if (smsCode.equals("")) {
            ToastUtils.showToast(context, "请输入短信验证码");
            return;
        } else if (!agreed) {
            ToastUtils.showToast(context, "请阅读用户协议后勾选同意");
        } else {
            apiClient.registerByPhone(phone, smsCode, pwd, new FTHttpClient.RequestCallback() {
                @Override
                public void onFail(int code, String errMsg) {

                }

                @Override
                public void onSuccess(ResponseData data) {
                    // The typed password is put on the AccountInfo so LoginResultHandler gets it
                    // along with the server response. The handler runs for every response, but the
                    // dialog closes only on code 200.
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setPassword(pwd);
                    LoginResultHandler.handleResult(context, data, accountInfo, host.getListener());
                    if (data.getCode() == 200) {
                        //登录成功，关闭登录窗口
                        host.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 请求获取验证码
     */
    public void requestSmsCode(EditText phoneInput, final TextView codeButton) {
        final String phone = phoneInput.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(context, "请输入您的手机号码");
            return;
        }
        if (!AppUtils.isMobileNO(phone)) {
            ToastUtils.showToast(context, "请输入正确的手机号码");
            return;
        }

        apiClient.sendSmsCode(phone, "1", new FTHttpClient.RequestCallback() {
            @Override
            public void onFail(int code, String errMsg) {

            }

            @Override
            public void onSuccess(ResponseData data) {
                // Only code 200 starts the countdown; any other code shows the server's message
                // and leaves the button enabled.
                if (data.getCode() == 200) {
                    //设置按钮禁用,开始计数
                    startCountdown(60, codeButton);
                    ToastUtils.showToast(context, "验证码已发送，请耐心等待！");
                } else {
                    ToastUtils.showToast(context, data.getMsg());
                }
            }
        });
    }

    /**
     * Toggle password visibility
     *
     * @param eyeIcon eye button
     * @param pwdInput password text
     */
    public void togglePasswordVisibility(ImageView eyeIcon, EditText pwdInput) {
        // Plain text goes with the open-eye icon and masked text with the closed-eye icon; both
        // drawables are looked up by name at runtime.
        if (passwordVisible) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeIcon.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", context));

        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeIcon.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", context));
        }

        // Swapping the transformation method can move the cursor, so after flipping the flag the
        // cursor is put back after the last character.
        passwordVisible = !passwordVisible;
        //移动光标到最后一位
        pwdInput.setSelection(pwdInput.getText().toString().length());
    }


    /**
     * 返回注册页面
     */
    public void openAccountRegister() {
        host.showQuickRegisterPage();
    }

    /**
     * Disables the button as soon as it is built, shows the remaining whole seconds on each tick,
     * and restores the label and enabled state when time runs out.
     */
    class CodeCountdownTimer extends CountDownTimer {
        TextView codeButton;

        public CodeCountdownTimer(long millisInFuture, long countDownInterval, TextView codeButton) {
            super(millisInFuture, countDownInterval);
            this.codeButton = codeButton;
            this.codeButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            codeButton.setText("获取验证码");
            codeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Integer division drops the fraction, so 59400 ms left shows "59s".
                codeButton.setText((millisUntilFinished / 1000) + "s");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
