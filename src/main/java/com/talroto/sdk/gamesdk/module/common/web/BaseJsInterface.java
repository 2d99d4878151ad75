package com.talroto.sdk.gamesdk.module.common.web;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Base of the SDK pages' JS bridges: holds the activity and the WebView. Subclasses add the calls
 * of their own page. Methods run on a WebView thread, not the UI thread.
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
}
