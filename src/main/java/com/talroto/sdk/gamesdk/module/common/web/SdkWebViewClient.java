/*
 * Turns WebView navigation events into WebLoadCallback calls: page start with its url, page
 * finish, and a message string on load failure. Only failures of the main frame raise onError;
 * failed sub-resources such as images or scripts are not reported, because the HTTP check filters
 * on isForMainFrame.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talroto.sdk.msdk.utils.LogUtil;

/**
 * Forwards page start/finish and main-frame load errors to a WebLoadCallback.
 */
public class SdkWebViewClient extends WebViewClient {
    private WebLoadCallback callback;

    public SdkWebViewClient(Context context, WebLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished();
    }

    /**
     * Called for main-frame errors only: on API 23+ the framework's
     * onReceivedError(WebView, WebResourceRequest, WebResourceError) forwards here for the main
     * frame.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.e("page error " + errorCode + " " + description + " " + failingUrl);
        // The message is a fixed prefix plus the framework's description text, and that is what
        // the owner gets; the code and the url go only to the log.
        callback.onError("页面加载失败：" + description);
    }

    /**
     * Called on API 23+ only.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Both conditions are needed: a 404 on an image leaves the page usable and is ignored,
        // while a 500 answering the page itself reports its status, so the message ends in 500.
        if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
            LogUtil.e("page http error " + errorResponse.getStatusCode() + " " + request.getUrl());
            callback.onError("页面加载失败：" + errorResponse.getStatusCode());
        }
    }
}
