/*
 * Builds a white message box in code: centred message text above a row holding cancel and then
 * confirm. Clicks go to one of two listener kinds. A result listener, set only by the
 * three-argument constructor that also hides cancel, takes priority over a button listener set
 * with setOnButtonClickListener; with neither set, clicks do nothing. Confirm never dismisses the
 * dialog itself, and cancel dismisses only in the result-listener path.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * A message with a confirm button, built in code. With a button listener it also has a cancel
 * button and leaves dismissing to the caller; with a result listener it has only the confirm button.
 */
public class TipDialog extends Dialog {
    private final Button confirmButton;
    private final Button cancelButton;
    private SDKResultListener resultListener;
    private OnButtonClickListener buttonListener;

    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();
    }

    public TipDialog(Context context, int theme, String message) {
        super(context, theme);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Padding in pixels for 16dp, used around the box and above the button row.
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        // Width 0 with weight 1 on each button splits the row evenly; when cancel is GONE, confirm
        // takes the whole row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result listener is checked first: success is reported with an empty Bundle,
                // and the dialog stays open until the caller dismisses it.
                if (resultListener != null) {
                    resultListener.onSuccess(new Bundle());
                } else if (buttonListener != null) {
                    buttonListener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this path the dialog is dismissed before the failure code -1 is reported.
                if (resultListener != null) {
                    dismiss();
                    resultListener.onFail(-1, "取消");
                } else if (buttonListener != null) {
                    buttonListener.onCancel();
                }
            }
        });
    }

    /**
     * Confirm reports success to the listener; there is no cancel button.
     */
    public TipDialog(Context context, SDKResultListener listener, String message) {
        // The theme is looked up by name in the host package; getIdentifier gives 0 when no style
        // has that name.
        this(context, LayoutUtil.getIdByName("sim_Mdialog", "style", context), message);
        this.resultListener = listener;
        cancelButton.setVisibility(View.GONE);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonListener = listener;
    }

    /**
     * Converts dp to whole pixels by truncating, e.g. 16 at density 2.75 gives 44 and at density
     * 1.5 gives 24.
     */
    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
