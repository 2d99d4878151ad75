package com.talroto.sdk.gamesdk.module.common.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talroto.sdk.msdk.utils.ToastUtils;

/**
 * Calls every SDK page may make. Subclasses add the calls of their own page. Methods run on a
 * WebView thread, not the UI thread.
 */
public class BaseJsInterface {
    // Not named "webView": the page bridges are inner classes of dialogs that pass their own
    // webView field to this constructor, and an inherited field of that name would hide it.
    protected Activity mActivity;
    protected WebView mWebView;

    public BaseJsInterface(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    @JavascriptInterface
    public void showToast(String msg) {
        ToastUtils.showToast(mActivity, msg);
    }

    /**
     * Leaves the current page: goes back to the previous page of the view, if any.
     */
    @JavascriptInterface
    public void closePage() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
    }
}
