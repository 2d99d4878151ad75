/*
 * Hosts several account pages in one dialog, namely home login, quick register, phone register,
 * password reset and phone binding, and swaps the active one into a single FrameLayout. All views
 * and pages are built in onCreate, so the page methods only work after the dialog has been shown
 * once. Each page gets a controller or presenter built with this dialog and the shared AccountApi,
 * which lets them switch pages or reach the listener. The first page shown depends on the saved
 * accounts and the stored user name. The back key reports a cancel unless the bind-phone page has
 * been shown.
 */
package app.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.dialog.AccountLoginController;
import app.account.dialog.AccountPresenter;
import app.account.dialog.SavePasswordController;
import app.account.dialog.SmsCodeController;
import app.account.dialog.SmsRegisterController;
import app.login.view.BindPhoneView;
import app.login.view.FindPasswordView;
import app.login.view.HomeLoginView;
import app.login.view.PhoneRegisterView;
import app.login.view.RegisterView;
import app.sdk.AppConfig;

import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ApiConstants;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.module.views.AgreementDialog;
import com.talroto.sdk.msdk.utils.AccountStore;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;

import java.util.List;

public class LoginDialog extends Dialog {

  private Context context;
  private AccountApi httpClient;
  private SDKResultListener listener;
  private HomeLoginView loginPage;
  private RegisterView quickRegisterPage;
  private PhoneRegisterView phoneRegisterPage;
  private AgreementDialog agreementDialog;
  private FindPasswordView resetPasswordPage;
  private BindPhoneView bindPhonePage;

  private FrameLayout contentLayout;
  private RelativeLayout backgroundLayout;
  private TextView versionText;
  private TextView titleText;
  private ImageView closeButton;
  // 显示绑定手机页面后为true，返回时不回调取消登陆
  private boolean isBindingPhone = false;
  /**
   * Loaded in setupPages and only used there to pick the first page.
   */
  private List<AccountInfo> accountList;

  /**
   * Only stores the collaborators. Views and pages wait for onCreate, which runs on the first
   * show().
   */
  public LoginDialog(Context context, SDKResultListener listener) {
    super(context);
    this.context = context;
    this.listener = listener;
    this.httpClient = new AccountApi(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.initView();
  }

  private void setupPages(){
    this.loginPage = new HomeLoginView(context);
    this.loginPage.setListener(new AccountLoginController(context, this, httpClient));
    // agreementDialog must already exist here. initView creates it before calling setupPages, so
    // that order has to be kept.
    this.quickRegisterPage = new RegisterView(context,agreementDialog);
    this.quickRegisterPage.setListener(new SavePasswordController(context, this, httpClient));
    this.phoneRegisterPage = new PhoneRegisterView(context, agreementDialog);
    this.phoneRegisterPage.setPresenter(new AccountPresenter(context, this, httpClient));
    this.resetPasswordPage = new FindPasswordView(context);
    this.resetPasswordPage.setListener(new SmsRegisterController(context, this, httpClient));
    this.bindPhonePage = new BindPhoneView(context);
    this.bindPhonePage.setListener(new SmsCodeController(context,this,httpClient));

    // Used only to decide whether to open on the login page or the register page.
    String un = LoginDataConfig.getAccountUname(context);

     accountList = new AccountStore(context).getAccounts(context);
    if (accountList != null)
    {
      LogUtil.w("L accountList != NULL");
      // The login page opens when any account is saved or the stored name is non-empty, otherwise
      // the phone register page does. For example, an empty list with name "" opens register,
      // while an empty list with name "abc" opens login.
      if (accountList.size() > 0 || !"".equals(un)) {
        this.showLoginPage();
      } else {
        this.showRegisterPage();
      }
    } else {
      // A null list falls back to the stored name alone. A null name is not equal to "", so it
      // also opens the login page.
      LogUtil.w("L accountList == NULL");
      if("".equals(un)) {
        this.showRegisterPage();
      } else {
        this.showLoginPage();
      }

    }

  }

  private void initView() {
    // The theme is applied before setContentView so the layout inflates with that style.
    getContext().setTheme(
            LayoutUtil.getIdByName("sim_common_Mdialog", "style", context));

    this.setContentView(LayoutUtil.getIdByName("sim_login_dialog", "layout", context));
    this.contentLayout = this.findViewById(LayoutUtil.getIdByName("content", "id", context));
    this.backgroundLayout = this.findViewById(LayoutUtil.getIdByName("dialog_bg", "id", context));
    this.versionText = this.findViewById(LayoutUtil.getIdByName("sdkVersion", "id", context));
    this.titleText = this.findViewById(LayoutUtil.getIdByName("sim_login_title", "id", context));
    this.closeButton = this.findViewById(LayoutUtil.getIdByName("sim_login_close", "id", context));

    closeButton.setVisibility(View.GONE);
    versionText.setText("v1.1.0");
    backgroundLayout.getBackground().setAlpha(150);
    // Mode "1" hides the version label. Any other mode leaves it visible.
    if ("1".equals(AppConfig.mode)) {
      // 隐藏版本号
      versionText.setVisibility(View.GONE);
    }

    // Guarded so only one AgreementDialog exists per instance. It is shared by both register
    // pages.
    if (agreementDialog == null) {
      agreementDialog = new AgreementDialog(
              context,false);
      agreementDialog.setType(ApiConstants.LOGIN_TYPE);
    }

    // Checks the clicked view's identity. The close button returns to the login page, and only the
    // reset-password page makes that button visible.
    View.OnClickListener closeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(view == closeButton){
          showLoginPage();
        }
      }
    };

    this.closeButton.setOnClickListener(closeClickListener);

    this.setupPages();

  }

  public SDKResultListener getListener() {
    return listener;
  }

  /**
   * Removing all children first keeps exactly one page in the container at a time.
   */
  public void showPage(View view){
    this.contentLayout.removeAllViews();
    this.contentLayout.addView(view);
  }

  /*
   *
   * 显示绑定手机号页面
   *
   */
  public void showBindPhonePage() {
    this.showPage(this.bindPhonePage.getView());
    titleText.setText("绑定手机");
    closeButton.setVisibility(View.GONE);
    // Nothing in this class sets the flag back to true-to-false on another page, so once the bind
    // page has appeared, later back presses on any page do not report a cancel.
    this.isBindingPhone = true;
  }

  public void showResetPasswordPage() {
    this.showPage(this.resetPasswordPage.getView());
    titleText.setText("找回密码");
    // Unlike the other pages, this one shows the close button so the user can return to login.
    closeButton.setVisibility(View.VISIBLE);
  }

  public void showLoginPage(){
    this.showPage(this.loginPage.getView());
    titleText.setText("用户登陆");
    closeButton.setVisibility(View.GONE);
  }

  public void showQuickRegisterPage(){
    this.showPage(this.quickRegisterPage.getView());
    titleText.setText("快速注册");
    closeButton.setVisibility(View.GONE);
  }

  public void showRegisterPage(){
    this.showPage(this.phoneRegisterPage.getView());
    titleText.setText("手机注册");
    closeButton.setVisibility(View.GONE);
  }
  @Override
  public void onBackPressed() {
    // super dismisses first, then code 205 is reported only if the bind page was never shown.
    super.onBackPressed();
    if (!this.isBindingPhone) {
      listener.onFail(205, "取消登陆");
      this.isBindingPhone = false;
    }
  }
}
