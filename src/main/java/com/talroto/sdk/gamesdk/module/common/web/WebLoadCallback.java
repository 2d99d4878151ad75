package com.talroto.sdk.gamesdk.module.common.web;

/**
 * Load events of a page, forwarded by SdkWebViewClient and SdkWebChromeClient.
 */
public abstract class WebLoadCallback {

    public abstract void onPageStarted(String url);

    public abstract void onPageFinished();

    public abstract void onProgressChanged(int progress);

    /**
     * The main frame failed to load, or answered with an HTTP error status.
     */
    public void onError(String msg) {
    }

    /**
     * A short message the page wants shown to the user.
     */
    public void onShowToast(String title) {
    }
}
