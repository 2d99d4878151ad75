package com.talroto.sdk.gamesdk.module.common.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the SDK's own pages, with JavaScript and DOM storage on. Links open inside the view
 * until the owner sets its own WebViewClient.
 */
public class WebViewBase extends WebView {

    public WebViewBase(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        setWebViewClient(new WebViewClient());
    }
}
