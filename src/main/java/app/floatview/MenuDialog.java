/*
 * Full-screen dialog opened from the floating button that shows web pages under four tabs.
 * onCreate finds every view by resource name, sizes the panel from the screen width and
 * orientation, builds one WebView inside webContainer and loads the account page. Each tab reloads
 * that same WebView with its own URL from ApiUrls, and tabs whose URL is empty are hidden.
 * webCallback shows and hides the progress layer as pages load, and JsBridge lets page scripts
 * store a new password or start a logout that finishes in messageHandler. Closing by back press or
 * by tapping the outer layer brings the floating button back through FloatManager.
 */
package app.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sdk.AppConfig;
import app.sdk.facade.SdkDelegate;

import com.talroto.sdk.gamesdk.module.common.web.BaseJsInterface;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebChromeClient;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebViewClient;
import com.talroto.sdk.gamesdk.module.common.web.WebLoadCallback;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.http.api.ApiClient;
import com.talroto.sdk.http.api.ApiUrls;
import com.talroto.sdk.http.api.UrlHelper;
import com.talroto.sdk.msdk.model.download.ApkDownloadHelper;
import com.talroto.sdk.msdk.model.download.DownloadCallback;
import com.talroto.sdk.msdk.model.download.DownloadFileBean;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.module.views.TipDialog;
import com.talroto.sdk.msdk.utils.AccountStore;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.PayDataHelper;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;

import java.io.IOException;

/**
 * 浮窗下的主界面dialog
 */
public class MenuDialog extends Dialog {
    // 主内容布局，宽度随屏幕方向调整
    private RelativeLayout contentRl;
    // 加载进度布局
    private LinearLayout progressLayout;
    // 判断webview是否已经加载过
    private boolean webLoaded = false;
    // 中间内容布局
    private FrameLayout contentLayout;
    /**
     * Created in changeAccountBtn on the UI thread; message 0 dismisses it, so that message must
     * only follow the confirm of this dialog.
     */
    private TipDialog tipDialog;
    /**
     * Message 0 arrives 10 ms after the logout confirm. It closes both dialogs and clears
     * AppConfig.isLogin, so FloatManager's addFloatView stops attaching the button. It then
     * reports to SdkDelegate.globalListener with an empty Bundle.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    tipDialog.dismiss();
                    if (isShowing()) {
                        dismiss();
                    }
                    AppConfig.isLogin = false;
                    SdkDelegate.globalListener.onSuccess(new Bundle());
                    break;
            }
        }
    };

    /**
     * Filled on first use by getWindowManager and reused afterwards.
     */
    private WindowManager windowManager;
    // 需要的不同的容器界面
    private LinearLayout webContainer;
    private RelativeLayout overLayout;
    // 按钮背景布局
    private LinearLayout accountButton;
    private LinearLayout giftButton;
    private LinearLayout serviceButton;
    private LinearLayout moreButton;
    // 按钮图标
    private ImageView accountIcon;
    private ImageView giftIcon;
    private ImageView serviceIcon;
    private ImageView moreIcon;
    // 文字描述
    private TextView accountText;
    private TextView giftText;
    private TextView serviceText;
    private TextView moreText;
    // 不同界面
    private WebViewBase webView;
    /**
     * Both clients are built in onCreate around webCallback, which is how page start and finish
     * reach the progress layer.
     */
    private SdkWebViewClient webClient = null;
    private SdkWebChromeClient chromeClient = null;
    private ApiClient apiClient;
    private Context context;
    /**
     * Set up by initLoader in onCreate and handed every URL the WebView offers for download.
     */
    private ApkDownloadHelper loader;

    /**
     * Stores the context and creates the API client. The views are only found in onCreate, which
     * Dialog runs when the dialog is first created or shown, so methods that touch views must not
     * be called earlier.
     */
    public MenuDialog(Context context) {
        super(context);
        this.context = context;
        apiClient = new ApiClient(context);
    }

    /**
     * Looks up the system window manager once and keeps it for later calls.
     */
    protected WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Each call sets icon, text and background of a tab together; the listener and onCreate pass
     * exactly one true flag, so one tab is highlighted.
     */
    private void setTabSelected(boolean isAcc, boolean isGift,
                                boolean isService, boolean isMore) {
        accountIcon.setSelected(isAcc);
        accountText.setSelected(isAcc);
        accountButton.setSelected(isAcc);
        giftIcon.setSelected(isGift);
        giftText.setSelected(isGift);
        giftButton.setSelected(isGift);
        serviceIcon.setSelected(isService);
        serviceText.setSelected(isService);
        serviceButton.setSelected(isService);
        moreIcon.setSelected(isMore);
        moreText.setSelected(isMore);
        moreButton.setSelected(isMore);

    }

    /**
     * Both callbacks are empty, so a finished or failed download shows nothing in this dialog.
     */
    private void initLoader() {
        loader = new ApkDownloadHelper();
        loader.init(context);
        loader.setCallback(new DownloadCallback<DownloadFileBean>() {
            @Override
            public void onSuccess(DownloadFileBean result) {
            }

            @Override
            public void onFail(String errorMsg) {
            }
        });
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        // Turning off clickable lets taps pass through the layer to the page below.
        progressLayout.setClickable(false);
    }

    public void showView(View view) {
        // Clears the content area first so only one view is shown; before onCreate has found
        // contentLayout it does nothing.
        if (contentLayout != null && context != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(view);
        }
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        // The layer only becomes click-blocking before any tab has been chosen; once webLoaded is
        // set it keeps the clickable state left by hideProgress.
        if (!webLoaded) {
            // 在还未获取到网页布局数据的时候，不允许突破屏蔽
            progressLayout.setClickable(true);
        }
    }

    /**
     * One listener serves the four tabs and the outer layer, told apart by identity. Every tab
     * sets webLoaded, so later page starts show the progress layer; account and service also hide
     * the layer before loading, while gift and more leave it as it is.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == overLayout) {
                // Closing through the outer layer also brings the floating button back, as
                // onBackPressed does.
                dismiss();
                FloatManager.getInstance().showFloat(context);
            }
            // 如果切换到账户界面
            if (v == accountButton) {
                // 设置账户选项卡被选中
                setTabSelected(true, false, false, false);
                // 标志已经获取过布局数据
                webLoaded = true;
                // 隐藏加载效果
                hideProgress();
                // If buildUrl throws IOException the WebView keeps its current page, while the tab
                // is still marked and the container still shown.
                try {
                    // 加载账户界面网页
                    webView.loadUrl(UrlHelper.buildUrl(context,
                            ApiUrls.accountUrl));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 把web容器显示到中间内容布局
                showView(webContainer);
            }
            // 如果切换到礼包界面
            if (v == giftButton) {
                // 设置礼包选项卡被选中
                setTabSelected(false, true, false, false);
                // 标志已经获取过布局数据
                webLoaded = true;
                try {
                    webView.loadUrl(UrlHelper.buildUrl(context,
                            ApiUrls.giftUrl));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                showView(webContainer);
            }
            // 如果切换到客服界面
            if (v == serviceButton) {
                // 设置客服选项卡被选中
                setTabSelected(false, false, true, false);
                // 标志已经获取过布局数据
                webLoaded = true;
                // 隐藏加载效果
                hideProgress();

                try {
                    // 加载客服网页
                    webView.loadUrl(UrlHelper.buildUrl(context,
                            ApiUrls.serviceUrl));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                showView(webContainer);
            }
            // 如果切换到更多界面
            if (v == moreButton) {
                // 设置更多选项卡被选中
                setTabSelected(false, false, false, true);
                // 标志已经获取过布局数据
                webLoaded = true;
                try {
                    // 加载更多网页
                    webView.loadUrl(UrlHelper.buildUrl(context,
                            ApiUrls.moreUrl));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                showView(webContainer);
            }

        }
    };
    /**
     * Webview界面数据的回调接口
     */
    private WebLoadCallback webCallback = new WebLoadCallback() {

        // Any exception while hiding is caught, so it does not propagate into the client that
        // reports page finish.
        @Override
        public void onPageFinished() {
            // 当网页加载结束时，隐藏屏蔽层以及加载效果
            try {
                hideProgress();
            } catch (Exception e) {// 捕捉其他未监听到的异常
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(String url) {
            // 页面开始加载时展示加载效果和屏蔽层
            if (webLoaded) {
                // The first page, started from onCreate, shows no progress here because webLoaded
                // is still false then.
                showProgress();
            }
        }

        @Override
        public void onProgressChanged(int progress) {

        }

        @Override
        public void onShowToast(String title) {
            // Lets page code raise a toast on the dialog's context.
            ToastUtils.showToast(context, title);
        }
    };

    @Override
    public void onBackPressed() {
        // super closes the dialog, then the floating button is shown again with the stored
        // context.
        super.onBackPressed();
        FloatManager.getInstance().showFloat(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Theme, layout, views and animation are all looked up by name through LayoutUtil rather
        // than through R constants.
        getContext().setTheme(
                LayoutUtil.getIdByName("sim_Mdialog", "style", context));
        setContentView(LayoutUtil.getIdByName("sim_float_main_layout", "layout",
                context));
        contentRl = findViewById(LayoutUtil.getIdByName(
                "sim_fw_ml_content_rl", "id", context));
        accountButton = findViewById(LayoutUtil.getIdByName(
                "sim_float_account_bt", "id", context));
        giftButton = findViewById(LayoutUtil.getIdByName(
                "sim_float_gift_bt", "id", context));
        serviceButton = findViewById(LayoutUtil.getIdByName(
                "sim_float_service_bt", "id", context));
        moreButton = findViewById(LayoutUtil.getIdByName(
                "sim_float_more_bt", "id", context));
        accountButton.setOnClickListener(buttonListener);
        giftButton.setOnClickListener(buttonListener);
        serviceButton.setOnClickListener(buttonListener);
        moreButton.setOnClickListener(buttonListener);

        accountIcon = findViewById(LayoutUtil.getIdByName(
                "sim_float_account_img", "id", context));
        giftIcon = findViewById(LayoutUtil.getIdByName(
                "sim_float_gift_img", "id", context));
        serviceIcon = findViewById(LayoutUtil.getIdByName(
                "sim_float_service_img", "id", context));
        moreIcon = findViewById(LayoutUtil.getIdByName(
                "sim_float_more_img", "id", context));

        accountText = findViewById(LayoutUtil.getIdByName(
                "sim_float_account_txt", "id", context));
        giftText = findViewById(LayoutUtil.getIdByName(
                "sim_float_gift_txt", "id", context));
        serviceText = findViewById(LayoutUtil.getIdByName(
                "sim_float_service_txt", "id", context));
        moreText = findViewById(LayoutUtil.getIdByName(
                "sim_float_more_txt", "id", context));

        progressLayout = findViewById(LayoutUtil.getIdByName(
                "sim_float_main_progress", "id", context));// 加载进度
        // Both backgrounds get alpha 250 of 255, nearly opaque; the layout must give these views a
        // background or getBackground returns null here.
        contentRl.getBackground().setAlpha(250);

        progressLayout.getBackground().setAlpha(250);// 加载布局背景透明度
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(
                LayoutUtil.getIdByName("sim_main_menu_animstyle", "style",
                        context)); // 添加动画
        // A tap outside the dialog's window cancels it.
        this.setCanceledOnTouchOutside(true);

        // 改变不同方向浮窗下大小
        Display display = getWindowManager(context).getDefaultDisplay();
        // Example: a 1000 px wide portrait screen gives a panel of (int)(1000 * 0.7) = 700 px, a
        // 2000 px wide landscape screen (int)(2000 * 0.42) = 840 px.
        @SuppressWarnings("deprecation")
        int screenWidth = display.getWidth(); // 得到屏幕宽度
        boolean isPortrait = PayDataHelper
                .isPortrait(context);

        if (isPortrait) {
            ((RelativeLayout.LayoutParams) contentRl.getLayoutParams()).width = (int) (screenWidth * 0.7);
        } else {
            ((RelativeLayout.LayoutParams) contentRl.getLayoutParams()).width = (int) (screenWidth * 0.42);
        }

        // The loader must exist before the download listener below can call it.
        initLoader();

        // 获取对外容器
        contentLayout = findViewById(LayoutUtil.getIdByName(
                "fw_content", "id", context));
        // 外围蒙版布局
        overLayout = findViewById(LayoutUtil.getIdByName(
                "sim_fw_over_layout", "id", context));
        // The outer layer shares buttonListener, which closes the dialog on its tap.
        overLayout.setOnClickListener(buttonListener);

        // 初始化webview键级控制容器父布局
        webContainer = new LinearLayout(context);
        // The container fills the content area and holds the single WebView that every tab reuses.
        webContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // 创建webview界面
        webView = new WebViewBase(context);

        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        /**
         * 初始化webview相关
         */
        chromeClient = new SdkWebChromeClient(context,
                webCallback);
        webClient = new SdkWebViewClient(context,
                webCallback);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
        // Page scripts reach JsBridge through the global name androidUtils.
        webView.addJavascriptInterface(new JsBridge(context), "androidUtils");
        String ua = webView.getSettings().getUserAgentString();
        // String.replace swaps every "Android" in the default user agent for "androidWebView", so
        // pages receive the changed string.
        webView.getSettings().setUserAgentString(ua.replace("Android", "androidWebView"));
        // 监听下载事件
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                LogUtil.w("捕抓到下载链接：" + url);
                // Every download a page starts is passed to loader by URL alone; the other
                // arguments are not used.
                loader.download(url);
            }
        });

        // 默认展示账户界面,显示到中间内容界面
        try {
            // The account page loads first, while webLoaded is false, so no progress layer is
            // shown for it.
            webView.loadUrl(UrlHelper.buildUrl(context,
                    ApiUrls.accountUrl));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The WebView is added to the container only once, here, and tabs just change its URL.
        webContainer.addView(webView);

        showView(webContainer);
        // 设置账户选项卡被选中
        setTabSelected(true, false, false, false);

        // 如果为空，后续同理
        if (ApiUrls.accountUrl.equals("")) {
            accountButton.setVisibility(View.GONE);
        }

        // Each tab whose URL in ApiUrls is empty is hidden; the account tab is still marked
        // selected even if hidden.
        if (ApiUrls.giftUrl.equals("")) {
            giftButton.setVisibility(View.GONE);
        }
        if (ApiUrls.serviceUrl.equals("")) {
            serviceButton.setVisibility(View.GONE);
        }
        if (ApiUrls.moreUrl.equals("")) {
            moreButton.setVisibility(View.GONE);
        }


    }

    /**
     * webview插入接口
     */
    public class JsBridge extends BaseJsInterface {

        /**
         * The cast needs the dialog's context to be an Activity; any other kind of context throws
         * ClassCastException when onCreate builds this bridge.
         */
        public JsBridge(Context context) {
            super((Activity) context, webView);
        }

        @JavascriptInterface
        public void changePassword(String jsonResp) {
            if (context == null) {
                return;
            }
            AccountInfo loginUserInfo = new AccountInfo();
            loginUserInfo.setAccountUname(LoginDataConfig.getAccountUname(context));
            loginUserInfo.setLoginUname(LoginDataConfig.getLoginUname(context));
            loginUserInfo.setPassword(jsonResp);
            LoginDataConfig.setAccountPwd(context,
                    ZipString.json2ZipString(loginUserInfo.getPassword()));
            new AccountStore(context).save(context, loginUserInfo);
        }

        /**
         * 注销当前账号
         */
        @JavascriptInterface
        public void changeAccountBtn() {
            // Without a global listener the logout could not be reported, so only a toast is shown
            // and nothing changes.
            if (SdkDelegate.globalListener == null) {
                ToastUtils.showToast(context, "请设置backToGameLoginListener监听");
                return;
            }
            if (context == null) {
                return;
            }
            // The page calls this on the WebView's thread: the dialog is built and shown on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Confirm queues message 0 on messageHandler 10 ms later, which finishes the
                    // logout; cancel only closes the tip dialog.
                    int dialogId = LayoutUtil.getIdByName("sim_Mdialog", "style",
                            context.getPackageName(), context);
                    tipDialog = new TipDialog(context,
                            dialogId, "是否注销当前账号");
                    tipDialog.setConfirmText("确定");
                    tipDialog.setCancelText("取消");
                    tipDialog
                            .setOnButtonClickListener(new TipDialog.OnButtonClickListener() {

                                @Override
                                public void onConfirm() {
                                    messageHandler.sendEmptyMessageDelayed(0, 10);
                                }

                                @Override
                                public void onCancel() {
                                    tipDialog.dismiss();
                                }
                            });
                    tipDialog.show();
                }
            });

        }
    }
}
