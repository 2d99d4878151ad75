/*
 * WebView subclass that draws its own horizontal ProgressBar as a child view. The WebChromeClient
 * shows the bar and updates its value while a page loads, and hides it once the page is done.
 * onScrollChanged moves the bar by the scroll offset so it stays at the top of the visible area.
 * JavaScript and DOM storage are switched on for the pages it loads.
 */
package com.talroto.sdk.msdk.module.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge that follows the page load and hides at
 * 100%. Used from the layout sim_login_agreement.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 100 matches the 0–100 range that onProgressChanged reports, so progress values go
        // straight to setProgress.
        progressBar.setMax(100);
        // 3 dp in pixels; at density 2.0 the bar is 6 px tall.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView lays out children as an AbsoluteLayout, so these params place the bar at x=0,
        // y=0 and let onScrollChanged move it later.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, link clicks load inside this view instead of being
        // handed to another app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A new load reports values below 100 again, which shows the bar once more.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Keeps the bar on the top edge while the page scrolls.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // This cast holds because init added the bar with AbsoluteLayout params.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Children scroll with the page content, so setting x and y to the scroll offset cancels
        // the scroll; scrolled to t=400 the bar sits at y=400, the visible top.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
