/*
 * Callback that follows the policy config request. When the policy is not yet accepted and display
 * is on, it shows the privacy dialog. Accepting saves the flag and reports success. Declining only
 * logs, so the wrapped listener is never called on that path. In every other case success is
 * reported at once, and a failed request passes its code through.
 */
package com.talroto.sdk.msdk.api;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.module.views.SDKPrivacyPolicyDialog;
import com.talroto.sdk.msdk.utils.LogUtil;

class PolicyDialogListener implements SDKResultListener {
    final BaseGameApi baseGameApi;
    final Context context;
    final SDKResultListener listener;

    PolicyDialogListener(BaseGameApi api, Context context, SDKResultListener listener) {
        this.baseGameApi = api;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onFail(int code, String msg) {
        this.listener.onFail(code, msg);
    }

    @Override
    public void onSuccess(Bundle args) {
        if (!SDKDataConfig.getIsPolicy(this.context) && SDKConstant.isShowPolicy) {
            SDKPrivacyPolicyDialog policyDialog = new SDKPrivacyPolicyDialog(this.context, new SDKResultListener() {

                @Override
                public void onSuccess(Bundle args) {
                    SDKDataConfig.setIsPolicy(context, true);
                    listener.onSuccess(new Bundle());
                }

                @Override
                public void onFail(int code, String msg) {
                    LogUtil.w("用户不同意隐私政策");
                }
            });
            policyDialog.show();
            return;
        }
        this.listener.onSuccess(new Bundle());
    }
}
