/*
 * Builds a dark, translucent box with a spinner and a line of text beside it; setLoadingText
 * replaces the default text.
 */
package com.talroto.sdk.msdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small box with a spinner and a line of text, shown while something loads. The views are built
 * in the constructor, so setLoadingText works before show.
 */
public class LoadingDialog extends Dialog {
    private TextView textView;

    public LoadingDialog(Context context) {
        // The style is looked up by name in the host package.
        super(context, LayoutUtil.getIdByName("sim_MyDialogStyle", "style", context));
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        // Alpha CC on black makes the box about 80% opaque.
        root.setBackgroundColor(0xCC000000);

        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar);

        textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Half the padding is the gap between spinner and text, e.g. 16dp at density 2 gives 32
        // pixels, so the gap is 16.
        textView.setPadding(padding / 2, 0, 0, 0);
        root.addView(textView);

        setContentView(root);
        // A touch outside does not close the box; the back key still can, since cancelable is left
        // at its default.
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }
}
