/*
 * Shows the user agreement page in a WebView inside a dialog and closes that dialog either from
 * the close button or from the page itself, through a JavaScript bridge registered under the name
 * androidUtils. createView must run before initView, because initView uses the close button that
 * createView finds.
 */
package app.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.talroto.sdk.gamesdk.module.common.web.BaseJsInterface;
import com.talroto.sdk.http.api.ApiUrls;
import com.talroto.sdk.msdk.module.views.ProgressWebView;
import com.talroto.sdk.msdk.utils.LayoutUtil;

import app.sdk.ui.base.BaseDialogContent;

public class AgreementView extends BaseDialogContent {
    private View contentView;
    private ImageView closeButton;
    private ProgressWebView webView;
    private Dialog dialog;

    public AgreementView(Context context, Dialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    /**
     * Page scripts call closeView() on this object to dismiss the dialog. The context given must
     * be an Activity, because the constructor casts it to one.
     */
    public class AgreementJsBridge extends BaseJsInterface {

        public AgreementJsBridge(Context context) {
            super((Activity) context, webView);
        }

        @JavascriptInterface
        public void closeView() {
            dialog.dismiss();
        }
    }

    @Override
    public View createView() {
        contentView = LayoutUtil.inflate(context, "sim_login_agreement");
        closeButton = contentView.findViewById(LayoutUtil.getIdByName("sim_login_close", "id", context));
        webView = contentView.findViewById(LayoutUtil.getIdByName("sim_webview_notice", "id", context.getPackageName(), context));
        // The bridge is created after webView is found, because its constructor passes webView on.
        webView.addJavascriptInterface(new AgreementJsBridge(context), "androidUtils");
        String userAgent = webView.getSettings().getUserAgentString();
        // Every "Android" in the default user agent is replaced, so the loaded page receives "...
        // androidWebView ..." where the default string had "... Android ...".
        webView.getSettings().setUserAgentString(userAgent.replace("Android", "androidWebView"));
        webView.loadUrl(ApiUrls.userAgreementUrl);
        return contentView;
    }

    @Override
    public void initView() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == closeButton){
                    dialog.dismiss();
                }
            }
        };
        closeButton.setOnClickListener(listener);
    }
}
