/*
 * Builds the privacy consent dialog in code, with no layout file: a title, a message, two
 * agreement links and decline and agree buttons. The link URLs are read from SDKConstant when the
 * dialog is built, so the policy config must already have loaded for the links to point anywhere.
 * Either button dismisses the dialog and then reports to the same listener. Each link opens its
 * page in a new WebPageDialog.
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
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * The privacy consent, built in code. The two links open the agreement pages from the policy
 * config. Agree reports success, decline a failure; it cannot be cancelled otherwise.
 */
public class SDKPrivacyPolicyDialog extends Dialog {
    private static final String USER_TITLE = "《用户协议》";
    private static final String POLICY_TITLE = "《隐私政策》";

    public SDKPrivacyPolicyDialog(Context context, SDKResultListener listener) {
        // The style is looked up by resource name at runtime through LayoutUtil, not through a
        // compile-time R field.
        super(context, LayoutUtil.getIdByName("sim_MyDialogStyle", "style", context));
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both settings together stop the back key and outside taps from closing the dialog,
        // leaving the two buttons as the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // 16 dp in pixels, truncated; at density 3.0 this is 48 px, and pad / 2 below gives 24 px.
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("用户协议与隐私政策");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        root.addView(title, matchWrap());

        TextView message = new TextView(context);
        message.setText("欢迎进入游戏！在使用我们的服务前，请您仔细阅读并充分理解" + USER_TITLE + "和" + POLICY_TITLE
                + "。点击“同意”即表示您已阅读并同意上述协议的全部内容。");
        message.setTextColor(Color.parseColor("#333333"));
        message.setTextSize(14);
        message.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(message, matchWrap());

        LinearLayout links = new LinearLayout(context);
        links.setOrientation(LinearLayout.HORIZONTAL);
        links.setGravity(Gravity.CENTER);
        // Reads SDKConstant.userUrl now; if requestPolicyConfig updates it after construction,
        // this dialog keeps the old value.
        links.addView(link(context, USER_TITLE, SDKConstant.userUrl));
        links.addView(link(context, POLICY_TITLE, SDKConstant.policyUrl));
        root.addView(links, matchWrap());

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        Button decline = new Button(context);
        decline.setText("不同意");
        Button agree = new Button(context);
        agree.setText("同意");
        // Width 0 with weight 1 on both buttons splits the row into two equal halves, whatever
        // each button's text length.
        buttons.addView(decline, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, matchWrap());
        setContentView(root);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the window is already closing when the listener runs, so
                // it can open the next screen directly.
                dismiss();
                listener.onSuccess(new Bundle());
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // 212 sets refusal apart from the 211 that login failures use.
                listener.onFail(212, "拒绝接收隐私协议");
            }
        });
    }

    /**
     * A link-styled text that opens the page in a WebPageDialog.
     */
    private static TextView link(final Context context, final String title, final String url) {
        // title and url are final so the click listener can capture them; a fresh WebPageDialog is
        // built on every tap.
        TextView link = new TextView(context);
        link.setText(title);
        link.setTextColor(Color.parseColor("#1E88E5"));
        link.setTextSize(14);
        link.setPadding(dp(context, 6), dp(context, 6), dp(context, 6), dp(context, 6));
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageDialog page = new WebPageDialog(context, true, true, title);
                page.setUrl(url);
                page.show();
            }
        });
        return link;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private static int dp(Context context, int value) {
        // Truncates toward zero; 6 dp at density 1.5 gives 9 px, and at 1.75 gives 10 px from
        // 10.5.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
