/*
 * Builds the phone-binding form and forwards its clicks to a SmsCodeController, which does the SMS
 * request, the binding submit and the dialog dismissal. createView finds the widgets and tracks
 * the agreement checkbox, and initView, which must follow it, wires the buttons. setListener must
 * be called before the first click, since the handler dereferences the controller at click time.
 */
package app.login.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import app.sdk.AppConfig;
import app.sdk.prefs.GameBindStore;
import app.sdk.ui.base.BaseDialogContent;
import app.account.dialog.SmsCodeController;

public class BindPhoneView extends BaseDialogContent {
    private View contentView;

    private TextView getCodeButton;  //获取验证码btn
    private EditText phoneInput;  //输入手机号
    private EditText codeInput;  //输入验证码
    private Button submitButton;  //提交
    private Button closeButton; //关闭
    private CheckBox agreeCheckBox;  //绑定提示勾选框
    /**
     * Mirrors the checkbox state; it starts false and is updated only by the change listener set
     * in createView.
     */
    private boolean agreed;
    private SmsCodeController listener;  //点击事件

    public BindPhoneView(Context context) {
        super(context);
    }

    public void setListener(SmsCodeController smsCodeController) {
        listener = smsCodeController;
    }

    @Override
    public View createView() {
        contentView = LayoutUtil.inflate(context, "sim_phone_binding");
        /*----------获取控件---------*/
        phoneInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_pb_userPhone", "id", context));
        codeInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_pb_verificationCode", "id", context));
        getCodeButton = contentView.findViewById(LayoutUtil.getIdByName("sim_login_pb_getVerificationCode", "id", context));
        submitButton = contentView.findViewById(LayoutUtil.getIdByName("sim_login_pb_btn", "id", context));
        closeButton = contentView.findViewById(LayoutUtil.getIdByName("sim_login_close_btn", "id", context));
        agreeCheckBox = contentView.findViewById(LayoutUtil.getIdByName("sim_bindphone_tips","id",context));

        /*-------设置样式--------*/
        AppUtils.setButtonColor(context, submitButton);
        AppUtils.setTextViewColor(context, getCodeButton);
        // With bind mode "2" the close button is hidden, so the form offers no close action of its
        // own. bindMode must be non-null here, since equals is called on it.
        if (AppConfig.bindMode.equals("2")) {
            //强制绑定
            closeButton.setVisibility(View.GONE);
        }

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
            }
        });
        return contentView;
    }

    @Override
    public void initView() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == closeButton) {
                    BindPhoneView.this.listener.dismissDialog();
                    // The checkbox state is saved only when the user closes the form, and the
                    // controller's dismissal runs first.
                    GameBindStore.setGameBindChecked(context,agreed);
                }
                if (view == getCodeButton) {
                    BindPhoneView.this.listener.sendSmsCode(phoneInput, getCodeButton);
                }
                if (view == submitButton) {
                    BindPhoneView.this.listener.submitBindPhone(phoneInput, codeInput);
                }
            }
        };
        closeButton.setOnClickListener(listener);
        // The two inputs share the listener but match none of its branches, so a click on them
        // runs no controller call.
        phoneInput.setOnClickListener(listener);
        codeInput.setOnClickListener(listener);
        getCodeButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
    }

}
