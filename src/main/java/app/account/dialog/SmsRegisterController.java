/*
 * Runs phone-number registration. sendSmsCode validates the number and requests a code with type
 * "3"; on a 200 reply it locks the send button for a 60-second countdown. submitFindPassword sends
 * the number, code and password to registerByPhone. It shows the server message, passes the reply
 * to LoginResultHandler, and closes the dialog on 200. Each instance keeps its own countdown and
 * its own masking flag.
 */
package app.account.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.dialog.LoginDialog;

import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.login.result.LoginResultHandler;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class SmsRegisterController {
    private Context context;
    private LoginDialog dialog;
    private CountDownTimer timer;
    /**
     * True means the next toggle reveals the password. It is flipped after each toggle.
     */
    private boolean passwordVisible = true;
    private AccountApi client;


    public SmsRegisterController(Context context, LoginDialog dialog, AccountApi client) {
        this.context = context;
        this.dialog = dialog;
        this.client = client;

    }
    /**
     * Validates in order: empty number, number format, empty password, then empty code. Each
     * failure shows a toast and sends nothing.
     */
    public void submitFindPassword(final EditText edtAccount, final EditText edtPwd, EditText edtCode) {
        final String account = edtAccount.getText().toString();
        final String pwd = edtPwd.getText().toString();
        String code = edtCode.getText().toString();
        if (account.equals("")) {
            ToastUtils.showToast(context, "请输入您的手机号码");
        } else if (!AppUtils.isMobileNO(account)) {
            ToastUtils.showToast(context, "请输入正确的手机号码");
        } else {
            if (pwd.equals("")) {
                ToastUtils.showToast(context, "请输入密码");
            } else {
                if (code.equals("")) {
                    ToastUtils.showToast(context, "请输入短信验证码");
                } else {
                    // The arguments go in the order number, code, password, which differs from
                    // this method's parameter order.
                    client.registerByPhone(account, code, pwd, new FTHttpClient.RequestCallback() {
                        @Override
                        public void onFail(int code, String msg) {
                        }
                        @Override
                        public void onSuccess(ResponseData result) {
                            // The server message is shown before the result is handled, for every
                            // code that reaches onSuccess.
                            ToastUtils.showToast(context, result.getMsg());
                            AccountInfo info = new AccountInfo();
                            info.setPassword(pwd);
                            // Only the typed password is set on the AccountInfo passed along with
                            // the reply.
                            LoginResultHandler.handleResult(context, result,info,dialog.getListener());
                            if (result.getCode() == 200){
                                dialog.dismiss();
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Uses the same number checks as submitFindPassword. On a 200 reply the countdown starts
     * before the toast; otherwise the server message is shown.
     */
    public void sendSmsCode(EditText edtAccount, final TextView textView) {
        String account = edtAccount.getText().toString();
        if (account.equals("")) {
            ToastUtils.showToast(context, "请输入您的手机号码");
        }else if(!AppUtils.isMobileNO(account)){
            ToastUtils.showToast(context, "请输入正确的手机号码");
        }else {

            client.sendSmsCode(account, "3", new FTHttpClient.RequestCallback() {
                @Override
                public void onFail(int code, String msg) {
                }
                @Override
                public void onSuccess(ResponseData result) {
                    if (result.getCode() == 200) {
                        startCountdown(60L, textView);
                        ToastUtils.showToast(context, "验证码已发送，请耐心等待！");
                    } else {
                        ToastUtils.showToast(context, result.getMsg());
                    }
                }});
        }
    }

    /**
     * Swaps masking and the eye icon, then flips the flag so the next call does the opposite.
     */
    public void togglePasswordVisibility(ImageView eyeIcon, EditText edtPwd) {
        if (passwordVisible) {
            edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeIcon.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", context));
        } else {
            edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeIcon.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", context));
        }
        passwordVisible = !passwordVisible;
    }

    /**
     * Disables the TextView when constructed. It shows remaining whole seconds on each tick, and
     * restores the label and enables it at the end.
     */
    class CodeCountdown extends CountDownTimer {

        TextView textView;

        public CodeCountdown(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval); //millisInFuture总计时长  countDownInterval时间间隔
            this.textView = textView;
            this.textView.setEnabled(false);
        }

        @Override
        public void onFinish() {
            textView.setText("获取验证码");
            this.textView.setEnabled(true);

        }

        @Override
        public void onTick(long millis) {
            try {
                // Integer division truncates, so 45999 ms left shows as 45s.
                textView.setText(millis / 1000 + "s");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier timer before starting a new one, so repeated sends never leave two
     * countdowns updating the button. The seconds are converted to milliseconds, and it ticks once
     * a second.
     */
    private void startCountdown(long seconds, TextView textView) {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new CodeCountdown(seconds * 1000L, 1000L, textView);
            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
