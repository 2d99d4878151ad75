package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talroto.sdk.http.api.ApiConstants;
import com.talroto.sdk.msdk.utils.LayoutUtil;

import app.login.view.AgreementView;

/**
 * Shows an agreement page. The content is built when the dialog is first shown, so it loads the
 * agreement URL known at that time.
 */
public class AgreementDialog extends Dialog {
    private Context context;
    /** true: the dialog fills the screen; false: a floating box 85% of the screen wide. */
    private boolean fullScreen;
    /** Which agreement this is; ApiConstants.LOGIN_TYPE (the login's user agreement) is the only kind. */
    private int type = ApiConstants.LOGIN_TYPE;
    private AgreementView agreementView;

    public AgreementDialog(Context context, boolean fullScreen) {
        super(context, LayoutUtil.getIdByName("sim_common_Mdialog", "style", context));
        this.context = context;
        this.fullScreen = fullScreen;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user agreement is the only agreement page, so every type shows it.
        agreementView = new AgreementView(context, this);
        View content = agreementView.getView();
        content.setBackgroundResource(LayoutUtil.getIdByName("sim_bg_dialog", "drawable", context));
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        setContentView(content);
        if (fullScreen) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
