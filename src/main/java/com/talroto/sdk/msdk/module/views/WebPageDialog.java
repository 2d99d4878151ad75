/*
 * Shows a web page in a dialog sized to 90% of the screen width and 80% of its height, under a
 * title bar with a centred title and a right-aligned close link. The constructor only stores its
 * arguments. The views are built in onCreate, which runs on the first show, and the URL from
 * setUrl is loaded in onStart on every show. setUrl must come before show for the page to load,
 * and a later setUrl takes effect at the next show.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * A web page in a dialog, under a title bar with a close button. The URL is loaded each time the
 * dialog is shown.
 */
public class WebPageDialog extends Dialog {
    private Context context;
    private boolean showTitle;
    private String title;
    private String url;
    private WebViewBase webView;

    /**
     * @param cancelable whether the back key closes the dialog
     * @param showTitle  whether the title text is shown in the title bar (the close button always is)
     */
    public WebPageDialog(Context context, boolean cancelable, boolean showTitle, String title) {
        // The dialog style is found by name in the host package.
        super(context, LayoutUtil.getIdByName("sim_common_Mdialog", "style", context));
        this.context = context;
        this.showTitle = showTitle;
        this.title = title;
        setCancelable(cancelable);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // INVISIBLE, not GONE, keeps the title's space, so the bar's height stays the same when
        // the title is hidden.
        titleView.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleView, titleParams);

        TextView closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(0xFF1E88E5);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(closeView, closeParams);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new WebViewBase(context);
        // Height 0 with weight 1 gives the web view all the height left under the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        // The window size comes from the screen size in pixels, e.g. 1080 by 1920 gives 972 by
        // 1536.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8);
        getWindow().setLayout(width, height);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null or empty URL leaves the web view as it is, so reshowing without a URL keeps the
        // last page loaded.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }
}
