/*
 * Runs the phone-binding page. sendSmsCode validates the number and requests a code with type "2";
 * on a 200 reply it disables the send button for a 60-second countdown. submitBindPhone sends the
 * number and code to bindPhone. A 200 reply closes the dialog and sets AppConfig.phoneBound, which
 * the login flow checks to skip binding later. At most one countdown is kept in timer.
 */
package app.account.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import app.login.dialog.LoginDialog;

import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import app.sdk.AppConfig;

public class SmsCodeController {
    private Context context;
    private LoginDialog dialog;
    private CountDownTimer timer;
    private AccountApi client;

    public SmsCodeController(Context context, LoginDialog dialog, AccountApi client) {
        this.context = context;
        this.dialog = dialog;
        this.client = client;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Validates in order: empty number, number format via AppUtils.isMobileNO, then empty code.
     * Each failure shows a toast and sends nothing.
     */
    public void submitBindPhone(EditText edtAccount, EditText edtCode) {
        final String account = edtAccount.getText().toString();
        String smsCode = edtCode.getText().toString();
        if (account.equals("")) {
            ToastUtils.showToast(context, "请输入您的手机号码");
        } else if(!AppUtils.isMobileNO(account)){
            ToastUtils.showToast(context, "请输入正确的手机号码");
        }else {
            if (smsCode.equals("")) {
                ToastUtils.showToast(context, "请输入短信验证码");
            } else {
                client.bindPhone(account, smsCode, new FTHttpClient.RequestCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseData result) {
                        // Shows the server message for every reply that reaches onSuccess,
                        // whatever its code.
                        ToastUtils.showToast(context, result.getMsg());
                        if (result.getCode() == 200) {
                            dialog.dismiss(); // 关闭页面
                            AppConfig.phoneBound=true;
                        }
                    }
                }, true);
            }
        }
    }

    /**
     * Applies the same number checks as submitBindPhone. The countdown starts only on a 200 reply;
     * otherwise the server message is shown.
     */
    public void sendSmsCode(EditText edtAccount,final TextView textView){
        String account = edtAccount.getText().toString();
        if (account.equals("")) {
            ToastUtils.showToast(context, "请输入您的手机号码");
        } else if(!AppUtils.isMobileNO(account)){
            ToastUtils.showToast(context, "请输入正确的手机号码");
        }else {
            client.sendSmsCode(account, "2", new FTHttpClient.RequestCallback() {
                @Override
                public void onFail(int code, String msg) {
                }
                @Override
                public void onSuccess(ResponseData result) {
                    if (result.getCode() == 200) {
                        ToastUtils.showToast(context, "验证码已发送，请耐心等待！");
                        startCountdown(60L, textView);
                    } else {
                        ToastUtils.showToast(context, result.getMsg());
                    } }});
        }
    }
    /**
     * Disables the TextView as soon as it is constructed, before start is called. Each tick shows
     * whole seconds left, and onFinish restores the label and re-enables the view.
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
                // Integer division drops the fraction, so 59800 ms left shows as 59s.
                textView.setText(millis / 1000 + "s");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any running countdown first, so two timers never write to the same TextView. With 60
     * seconds, this runs for 60000 ms and ticks every 1000 ms.
     */
    private void startCountdown( long seconds,TextView textView){
        try {
            if (timer!=null){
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
