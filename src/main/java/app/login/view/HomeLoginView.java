/*
 * Builds the main login form. It fills the account and password fields from stored data, then
 * forwards each click (forgot password, phone registration, quick registration, login,
 * account-list arrow and password eye) to an AccountLoginController. Stored credentials come first
 * from LoginDataConfig; only when either value is empty does it fall back to the last saved
 * account in AccountStore. createView fills the fields, initView wires the clicks and must follow
 * it, and setListener must be called before the first click.
 */
package app.login.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.AccountStore;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ZipString;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import java.util.List;

import app.sdk.ui.base.BaseDialogContent;
import app.account.dialog.AccountLoginController;

public class HomeLoginView extends BaseDialogContent {
    private View contentView;
    private AccountLoginController listener;

    private LinearLayout forgetPasswordView; //忘记密码
    private LinearLayout phoneRegisterView; //手机快捷注册
    private LinearLayout fastRegisterView; //快速注册
    private Button loginButton;  //登录按钮
    private ImageView eyeIcon;  //密码眼睛图标
    private EditText usernameInput; //账号名称输入
    private EditText passwordInput; //密码输入
    private RelativeLayout arrowView;  //账号选择箭头
    private LinearLayout unameLayout;  //账号布局
    /**
     * Filled only when the fallback path in fillSavedAccount runs; otherwise it stays null.
     */
    private List<AccountInfo> savedAccounts;  //保存了的账号

    public HomeLoginView(Context context) {
        super(context);
    }

    /**
     * 填充储存的账号密码
     */
    private void fillSavedAccount() {
        String uname = LoginDataConfig.getAccountUname(context);
        // The stored password passes through ZipString.zipString2Json before use, so the field
        // shows that result rather than the raw stored string.
        String pwd = ZipString.zipString2Json(LoginDataConfig.getAccountPwd(context));
        // Both values must be non-empty to be used; a stored name with an empty password falls
        // back to the account list.
        if (uname.equals("") || pwd.equals("")) {
            //读取登录过的账号信息
            savedAccounts = new AccountStore(context).getAccounts(context);
            // The last entry of the list is used, so with three saved accounts index 2 fills both
            // fields. A null or empty list leaves the fields as inflated.
            if (null != savedAccounts && savedAccounts.size() > 0) {
                usernameInput.setText(savedAccounts.get(savedAccounts.size() - 1).getUname());
                passwordInput.setText(savedAccounts.get(savedAccounts.size() - 1).getPassword());
            }
        } else {
            usernameInput.setText(uname);
            passwordInput.setText(pwd);
        }

        // Runs on both paths so the cursor lands after the name; a 6-character name puts it at
        // position 6.
        int textLength = usernameInput.getText().toString().length();
        //手动移到光标到最后一位
        usernameInput.setSelection(textLength);
    }


    public void setListener(AccountLoginController accountLoginController) {
        this.listener = accountLoginController;
    }

    @Override
    public View createView() {
        contentView = LayoutUtil.inflate(context, "sim_login_home_view");

        /*获取控件*/
        usernameInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_home_username", "id", context));
        passwordInput = contentView.findViewById(LayoutUtil.getIdByName("sim_login_home_pwd", "id", context));
        forgetPasswordView = contentView.findViewById(LayoutUtil.getIdByName("sim_login_home_forgetPwd", "id", context));
        loginButton = contentView.findViewById(LayoutUtil.getIdByName("sim_login_home_loginBtn", "id", context));
        phoneRegisterView = contentView.findViewById(LayoutUtil.getIdByName("sim_login_home_phoneReg", "id", context));
        fastRegisterView = contentView.findViewById(LayoutUtil.getIdByName("sim_login_home_fastRegister", "id", context));
        arrowView = contentView.findViewById(LayoutUtil.getIdByName("sim_login_home_arrowR1", "id", context));
        unameLayout = contentView.findViewById(LayoutUtil.getIdByName("sim_login_uname_layout", "id", context));
        eyeIcon = contentView.findViewById(LayoutUtil.getIdByName("sim_login_pwd_eye", "id", context));

        AppUtils.setButtonColor(context, loginButton);  //设置按钮样式

        // Called only after every widget is found, since it writes to both inputs.
        fillSavedAccount();   //填充密码
        return contentView;
    }

    @Override
    public void initView() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == forgetPasswordView) {
                    HomeLoginView.this.listener.openFindPassword();
                }
                if (view == phoneRegisterView) {
                    HomeLoginView.this.listener.openPhoneRegister();
                }
                if (view == fastRegisterView) {
                    HomeLoginView.this.listener.openAccountRegister();
                }
                if (view == loginButton) {
                    HomeLoginView.this.listener.submitLogin(usernameInput, passwordInput);
                }
                if (view == arrowView) {
                    HomeLoginView.this.listener.toggleAccountPopup(usernameInput, passwordInput, unameLayout);
                }
                if (view == eyeIcon) {
                    HomeLoginView.this.listener.togglePasswordVisibility(eyeIcon, passwordInput);
                }
            }
        };
        // Each clickable view gets the same listener, which compares the clicked view against the
        // stored fields to pick the controller call.
        forgetPasswordView.setOnClickListener(listener);
        phoneRegisterView.setOnClickListener(listener);
        fastRegisterView.setOnClickListener(listener);
        loginButton.setOnClickListener(listener);
        arrowView.setOnClickListener(listener);
        eyeIcon.setOnClickListener(listener);
    }
}
