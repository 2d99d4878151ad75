/*
 * Builds the quick account-registration form and forwards its actions to a SavePasswordController:
 * the eye toggle, registering with the agreement flag, switching to phone registration, and going
 * back to login. Tapping the agreement text opens the AgreementDialog passed in at construction.
 * setListener has to be called after createView, because it immediately asks the controller to
 * load a saved account into the widgets found there; initView must also follow createView.
 */
package app.login.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.msdk.module.views.AgreementDialog;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import app.sdk.AppConfig;
import app.sdk.ui.base.BaseDialogContent;
import app.account.dialog.SavePasswordController;

public class RegisterView extends BaseDialogContent {
    private View contentView;
    private SavePasswordController listener;

    private LinearLayout phoneRegisterView;  //手机注册
    private LinearLayout loginView;  //登录
    private ImageView eyeIcon;  //密码可见
    private Button registerButton;  //注册按钮
    private EditText accountInput;  //账号输入框
    private EditText passwordInput;  //密码输入框
    private CheckBox agreeCheckBox; //同意协议
    private TextView agreementView;  //用户协议
    /**
     * Kept in step with the checkbox by its change listener and passed to submitRegister, which
     * decides what an unchecked box means.
     */
    private boolean agreed =false;

    private AgreementDialog agreementDialog; //协议展示

    public RegisterView(Context context, AgreementDialog dialog) {
        super(context);
        agreementDialog = dialog;
    }

    public void setListener(SavePasswordController savePasswordController) {
        listener = savePasswordController;
        // Runs at once with the current fields; before createView they are still null.
        listener.loadSavedAccount(accountInput, passwordInput, eyeIcon);
    }

    @Override
    public View createView() {
        contentView = LayoutUtil.inflate(context, "sim_login_reg");
        /*----------获取控件---------*/
        accountInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_reg_accountCod", "id", context));
        passwordInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_reg_pwd", "id", context));
        eyeIcon = contentView.findViewById(LayoutUtil.getIdByName("sim_login_reg_eye", "id", context));
        registerButton = contentView.findViewById(LayoutUtil.getIdByName("sim_login_reg_registerBtn", "id", context));
        phoneRegisterView = contentView.findViewById(LayoutUtil.getIdByName("sim_login_reg_phoneRegister", "id", context));
        loginView = contentView.findViewById(LayoutUtil.getIdByName("sim_login_home", "id", context));
        agreeCheckBox = contentView.findViewById(LayoutUtil.getIdByName("sim_login_user_agree", "id", context));
        agreementView = contentView.findViewById(LayoutUtil.getIdByName("sim_login_user_agreement", "id", context));

        //手动移到光标到最后一位
        accountInput.setSelection(accountInput.getText().toString().length());
        AppUtils.setButtonColor(context, registerButton);
        String agreeStyle = AppConfig.agreementStyle;
        // Only agreement style "1" changes the label, and the "1".equals form also handles a null
        // style without throwing.
        if ("1".equals(agreeStyle)) {
            agreementView.setText("同意用户协议");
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
                if (view == eyeIcon) {
                    RegisterView.this.listener.togglePasswordVisibility(eyeIcon, passwordInput);
                }
                if (view == registerButton) {
                    // The flag comes from the change listener rather than from reading the box, so
                    // it reflects the last change event.
                    RegisterView.this.listener.submitRegister(accountInput, passwordInput,agreed);
                }
                if (view == phoneRegisterView) {
                    RegisterView.this.listener.openPhoneRegister();
                }
                if (view == loginView) {
                    RegisterView.this.listener.openLoginHome();
                }
                if (view == agreementView) {
                    RegisterView.this.agreementDialog.show();
                }
            }
        };
        eyeIcon.setOnClickListener(listener);
        registerButton.setOnClickListener(listener);
        phoneRegisterView.setOnClickListener(listener);
        loginView.setOnClickListener(listener);
        // The checkbox shares the click listener but matches no branch; its state reaches agreed
        // through the change listener instead.
        agreeCheckBox.setOnClickListener(listener);
        agreementView.setOnClickListener(listener);

    }
}
