/*
 * Builds the password-recovery form and hands each action to a SmsRegisterController: requesting
 * an SMS code, toggling password visibility, and submitting phone, new password and code. It keeps
 * no state of its own beyond the widgets. createView must run before initView, and setListener
 * must be called before the first click, since the click handler reads the controller at that
 * moment.
 */
package app.login.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import app.sdk.ui.base.BaseDialogContent;
import app.account.dialog.SmsRegisterController;

public class FindPasswordView extends BaseDialogContent {
    private View contentView;
    /**
     * Set only through setListener; the click handler reads it again on every click.
     */
    private SmsRegisterController listener;

    private EditText phoneInput;  //输入手机号
    private EditText codeInput;  //输入验证码
    private EditText passwordInput;  //输入密码
    private TextView getCodeButton;  //获取验证码按钮
    private ImageView eyeIcon;  //眼睛图标
    private Button submitButton;  //提交按钮

    public FindPasswordView(Context context) {
        super(context);
    }

    public void setListener(SmsRegisterController smsRegisterController) {
        listener = smsRegisterController;
    }

    @Override
    public View createView() {
        contentView = LayoutUtil.inflate(context, "sim_login_find_account");
        //获取控件
        phoneInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_userPhone", "id", context));
        getCodeButton = contentView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_getVerificationCode", "id", context));
        codeInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_verificationCode", "id", context));
        passwordInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_pwd", "id", context));
        eyeIcon = contentView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_eye", "id", context));
        submitButton = contentView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_Btn", "id", context));

        AppUtils.setButtonColor(context, submitButton);
        AppUtils.setTextViewColor(context, getCodeButton);
        return contentView;
    }

    @Override
    public void initView() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == getCodeButton) {
                    // Widgets, not strings, are passed, so the controller reads their current
                    // contents itself.
                    FindPasswordView.this.listener.sendSmsCode(phoneInput, getCodeButton);
                }
                if (view == eyeIcon) {
                    FindPasswordView.this.listener.togglePasswordVisibility(eyeIcon, passwordInput);
                }
                if (view == submitButton) {
                    // The argument order is phone, password, code, which differs from the order
                    // the fields are found in createView.
                    FindPasswordView.this.listener.submitFindPassword(phoneInput, passwordInput, codeInput);
                }
            }
        };
        getCodeButton.setOnClickListener(listener);
        eyeIcon.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
    }
}
