/*
 * Relays each load-progress update to a WebLoadCallback, after the framework's own handling, so
 * the owner can drive a progress bar. The callback is called without a null check.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards the page's load progress to a WebLoadCallback.
 */
public class SdkWebChromeClient extends WebChromeClient {
    private WebLoadCallback callback;

    public SdkWebChromeClient(Context context, WebLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callback.onProgressChanged(newProgress);
    }
}
