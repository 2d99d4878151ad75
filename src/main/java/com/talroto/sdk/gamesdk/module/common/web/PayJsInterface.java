package com.talroto.sdk.gamesdk.module.common.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talroto.sdk.msdk.utils.LogUtil;

/**
 * Calls of the pay page (window.payUtils). These only log; the pay dialog's subclass reports the
 * result.
 */
public class PayJsInterface extends BaseJsInterface {

    public PayJsInterface(Activity activity, WebView webView) {
        super(activity, webView);
    }

    @JavascriptInterface
    public void paySuccess() {
        LogUtil.w("pay page: paySuccess");
    }

    @JavascriptInterface
    public void payFail() {
        LogUtil.w("pay page: payFail");
    }

    @JavascriptInterface
    public void payClose() {
        LogUtil.w("pay page: payClose");
    }
}
