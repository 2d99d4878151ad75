/*
 * Shows a payment web page inside a full-screen dialog and turns the page's outcome into a single
 * callback. While the dialog is open the floating view is hidden. The page reports its result
 * through the "payUtils" JavaScript bridge, and the user can also cancel with the back key after a
 * confirmation. Either way sendResult posts a code to a Handler, which stops loading, closes the
 * dialog, shows the float again and maps the code to a success, cancel or failure callback. When
 * no listener is given, a toast is shown instead. Page load events from the web clients drive a
 * loading dialog, and load errors close the page directly.
 */
package pay;

import app.floatview.FloatManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.talroto.sdk.gamesdk.module.common.web.PayJsInterface;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebChromeClient;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebViewClient;
import com.talroto.sdk.gamesdk.module.common.web.WebLoadCallback;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LoadingDialog;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.List;

/***********************************************************************************************************************
 *
 * WebView弹出支付界面
 *
 *
 **********************************************************************************************************************/
public class PayDialog extends Dialog {

    private Context context;
    private String url;
    private WebViewBase webView;

    private SdkWebChromeClient chromeClient = null;
    private SdkWebViewClient webClient = null;

    private LoadingDialog progressDialog;
    /**
     * May be null; in that case each outcome below becomes a toast instead of a callback.
     */
    private SDKResultListener listener;

    public PayDialog(Context context,String url,SDKResultListener listener) {
        super(context);
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    private void onPaySuccess() {
        // A success carries an empty Bundle, so no payment details reach the listener.
        if(listener!=null) listener.onSuccess(new Bundle());
        else
            ToastUtils.showToast(context, "支付成功");
    }

    private void onPayCancel(String msg) {
        // Cancel is reported as code 206 and failure as 208, so a listener can tell them apart
        // only by that code.
        if(listener!=null) listener.onFail(206,msg);
        else
            ToastUtils.showToast(context, msg);
    }

    private void onPayFail(String msg) {
        if(listener!=null) listener.onFail(208,msg);
        else
            ToastUtils.showToast(context, msg);
    }

    /**
     * A Handler made with no arguments is bound to the looper of the thread that builds the
     * dialog. Bridge methods called from JavaScript run on a WebView background thread, so posting
     * here moves the dismissal and the callbacks back onto the dialog's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // stopLoading is wrapped so that an exception there cannot stop the dialog from
            // closing and reporting.
            try {
                if(webView!=null) {
                    webView.stopLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first result, even 3, closes the page and restores the float before the listener
            // runs. A result that comes once the page is closed is not reported.
            if(isShowing()) {
                dismiss();
                FloatManager.getInstance().showFloat(context);
            } else {
                return;
            }


            // For example, payClose calls sendResult(2), which ends here as onPayCancel and
            // listener.onFail(206, cancel message). Codes other than 0, 1 and 2 reach no listener.
            switch (msg.what) {
                case 0:
                    onPayFail("支付失败");
                    break;
                case 1:
                    onPaySuccess();
                    break;
                case 2:
                    onPayCancel("支付取消");
                    break;
                case 3:
                    LogUtil.w( "支付跳转");
                    break;
            }
        }
    };


    /**
     * Receives the web clients' page events: it shows the loading dialog when a page starts,
     * updates its text while loading, hides it when the page finishes and closes the whole dialog
     * on error.
     */
    private WebLoadCallback payCallback = new WebLoadCallback() {
        @Override
        public void onPageStarted(String url) {
            showProgress();
        }

        @Override
        public void onPageFinished() {
            try {
                dismissProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressChanged(int progress) {
            updateProgress(" "+progress+" %");
        }


        @Override
        public void onError(String msg) {

            // Errors skip the Handler and the isShowing check, so the listener hears 208 even when
            // the page is already closed. The toast in finally is shown whether or not a listener
            // exists.
            if (listener != null) {
                listener.onFail(208,msg);
            }
            try {
                dismiss();
                FloatManager.getInstance().showFloat(context);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                ToastUtils.showToast(context, msg);
            }
        }
    };


    /**
     * Returns true when at least one activity can handle the intent, based on an unfiltered query
     * of the package manager.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
        return appList.size() > 0;
    }


    /**
     * Can be called from any thread, because the code only travels as a message to the Handler.
     */
    public void sendResult(int result) {
        handler.sendEmptyMessage(result);
    }

    private void showProgress() {
        // Made lazily as well, in case page events arrive before onCreate has built the loading
        // dialog.
        if(progressDialog==null) {
            progressDialog = new LoadingDialog(context);
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        try {
            if(progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void updateProgress(String msg) {
        // Text updates are dropped while the loading dialog is hidden; with 42 percent the text
        // reads " 42 %".
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.setLoadingText(msg);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set and the float is hidden before any content is built, so the page never
        // appears with the float on top.
        getContext().setTheme(LayoutUtil.getIdByName("sim_Mdialog","style",context));
        FloatManager.getInstance().hideFloat();

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundDrawable(null);

        webView = new WebViewBase(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        layout.addView(webView);

        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The clients and the bridge are attached before loadUrl, so the first page's events reach
        // payCallback and its script can already call payUtils.
        chromeClient = new SdkWebChromeClient(context,payCallback);
        webClient = new SdkWebViewClient(context,payCallback);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
        webView.addJavascriptInterface(new PayJsBridge(context), "payUtils");
        webView.getSettings().setDomStorageEnabled(true);

        // The back key can close the loading dialog, but a touch outside it cannot.
        progressDialog = new LoadingDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);//设置背景色
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press opens the confirmation, and held-key repeats are ignored.
        // Confirming sends code 2 as a cancel; the negative button closes just the alert.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("您确定要退出支付吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sendResult(2);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
            // Returning true consumes the key, so the default back handling does not close the
            // payment dialog without a result.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each bridge method first runs the parent's behaviour and then sends its result code. The
     * constructor casts the context to Activity, so the dialog must be made with an Activity
     * context.
     */
    public class PayJsBridge extends PayJsInterface {

        public PayJsBridge(Context context) {
            super((Activity)context,webView);
        }

        @JavascriptInterface
        @Override
        public void paySuccess() {
            super.paySuccess();
            sendResult(1);
        }

        @JavascriptInterface
        @Override
        public void payFail() {
            super.payFail();
            sendResult(0);
        }

        @JavascriptInterface
        @Override
        public void payClose() {
            super.payClose();
            sendResult(2);
        }

    }


}
