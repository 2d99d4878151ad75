/*
 * Shows a translucent prompt with the saved account name and, about three seconds later, dismisses
 * itself and logs in with the stored credentials. A change-account button and the back key cancel
 * that countdown first. The button hands over to the manual login dialog, and the back key reports
 * a cancel. The manual LoginDialog is built once in the constructor and shared by both paths, so
 * every failed or non-200 login falls back to it. On a successful response, the phone-binding
 * settings in AppConfig decide whether that dialog reopens on its bind-phone page.
 */
package app.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.login.result.LoginResultHandler;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.PayDataHelper;
import com.talroto.sdk.msdk.utils.ZipString;
import com.talroto.sdk.msdk.utils.app.AppUtils;
import app.sdk.AppConfig;
import app.sdk.prefs.GameBindStore;

public class AutoLoginDialog extends Dialog {

	private Context context;
	/**
	 * Created in the constructor before initView. Its views are only built on its first show(), so
	 * callers show it before switching its pages.
	 */
	private LoginDialog manualLoginDialog;
	private SDKResultListener listener;
	private LinearLayout loginLayout;
	private WindowManager windowManager;
	/**
	 * The WindowManager is fetched from the given context on the first call and then cached, so
	 * later calls return it even if they pass a different context.
	 */
	protected WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
	private AccountApi httpClient;
	private TextView accountText;
	private Button changeAccountButton;
	/**
	 * Runs 3000 ms with 1000 ms ticks, and onTick is empty, so only onFinish matters. It is
	 * started in initView, so auto-login fires about three seconds after construction unless
	 * cancel() runs first.
	 */
	final CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// The dialog is dismissed before the network login starts, so any later manual dialog
			// opens from the callback with this prompt already gone.
			changeAccountButton.setVisibility(View.GONE);
			dismiss();
			autoLogin();
		}
	};

	public AutoLoginDialog(Context context,
			SDKResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;

		httpClient = new AccountApi(context);
		manualLoginDialog = new LoginDialog(this.context,listener);
		this.initView();
	}
	
	private void initView() {
		// The theme is set on the context before setContentView so the layout inflates with that
		// style.
		getContext().setTheme(
				LayoutUtil.getIdByName("sim_Mdialog", "style", context));
		this.setContentView(LayoutUtil
				.getIdByName("sim_auto_login_view", "layout", context));

		getWindow()
				.setWindowAnimations(
						LayoutUtil.getIdByName("sim_sim_top_animstyle",
								"style", context));

		accountText = findViewById(LayoutUtil.getIdByName(
				"text_account", "id", context));
		changeAccountButton = findViewById(LayoutUtil.getIdByName(
				"btn_changeAccount", "id", context));
		loginLayout = findViewById(LayoutUtil.getIdByName(
				"sim_auto_layout", "id", context));
		// An alpha of 150 out of 255 leaves the background about 59% opaque.
		loginLayout.getBackground().setAlpha(150);
		AppUtils.setButtonColor(context, changeAccountButton);
		accountText.setText(LoginDataConfig.getAccountUname(context));
		countDownTimer.start();

		WindowManager wm = this.getWindowManager(context);
		// The panel width is a share of the display width, for example 1080 px portrait gives 918
		// px and 1920 px landscape gives 960 px.
		int width = wm.getDefaultDisplay().getWidth();
		if( PayDataHelper.isPortrait(context) ) {
			loginLayout.getLayoutParams().width = (int) (width * 0.85);
		} else {
			loginLayout.getLayoutParams().width = (int) (width * 0.5);
		}

		changeAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (countDownTimer != null) {
					// Cancelling the timer keeps onFinish, and so autoLogin, from running after
					// the user has chosen to switch accounts.
					countDownTimer.cancel();
				}
				manualLoginDialog.show();
				dismiss();
			}
		});
	}

	private void autoLogin() {
		String un = LoginDataConfig.getAccountUname(context);
		String pwd = LoginDataConfig
				.getAccountPwd(context);
		// The stored password goes through ZipString.zipString2Json before it is sent, the same
		// conversion LoginManager applies before choosing this dialog.
		pwd = ZipString.zipString2Json(pwd);
		httpClient.login(un, pwd,
				new FTHttpClient.RequestCallback() {

					@Override
					public void onSuccess(ResponseData data) {
						// A null response, context or listener skips to the outer else and shows
						// the manual dialog without notifying the listener.
						if (data != null && context != null && listener != null) {
							if (data.getCode() == 200) {
								LoginResultHandler.handleResult(context, data, null, listener);
								// Binding is only considered when no phone is bound and the manual
								// dialog is not already open. Mode "0" does nothing more, "1"
								// shows the bind page only if GameBindStore has no check recorded,
								// "2" makes the dialog non-cancelable and always shows it, and any
								// other value does nothing.
								if (!AppConfig.phoneBound) {
									if (manualLoginDialog != null && !manualLoginDialog.isShowing()
											&& context != null) {
										if (AppConfig.bindMode
												.equals("0")) {
											return;
										} else if (AppConfig.bindMode
												.equals("1")) {
											// 显示主页面和绑定页面
											if(!GameBindStore.isGameBindChecked(context)) {
												manualLoginDialog.show();
												manualLoginDialog.showBindPhonePage();
											}
										} else if (AppConfig.bindMode
												.equals("2")) {
											// 显示主页面和绑定页面
											manualLoginDialog
													.setCancelable(false);
											manualLoginDialog.show();
											manualLoginDialog
													.showBindPhonePage();
										}
									}
								}
							} else {
								manualLoginDialog.show();
							}
						} else {
							// 自动登录失败跳转到手动登录
							manualLoginDialog.show();
						}
					}

					// The failure code and message are ignored, and the manual dialog opens unless
					// it is already visible.
					@Override
					public void onFail(int code, String msg) {
                        /**
                         * 自动登录失败跳转到手动登录
                         *
                         */

                        if (manualLoginDialog != null) {
                            if (!manualLoginDialog.isShowing() && context != null) {
                                manualLoginDialog.show();
                            }
                        }

					}
				}, true);

	}

	@Override
	public void onBackPressed() {
		// Cancelling before reporting keeps the timer from starting a login after the user has
		// backed out. Code 205 reaches the listener before super dismisses the dialog.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		listener.onFail(205, "取消登陆");
		super.onBackPressed();
	}
}
