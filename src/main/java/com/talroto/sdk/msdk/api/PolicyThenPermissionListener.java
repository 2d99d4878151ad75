/*
 * Callback that follows the policy config request and leads from the privacy policy to the
 * permission request. If the policy is not accepted and display is on, it uses the public
 * showPolicyView with the stored app key, which fetches the config again. Accepting saves the
 * flag, creates a PermissionsManager on the Activity and stores it on the API so forwarded results
 * reach it. Declining only logs and never notifies initListener. Otherwise permissions are
 * requested at once, and a failed request goes to initListener.
 */
package com.talroto.sdk.msdk.api;

import android.app.Activity;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.module.easypermissions.PermissionsManager;
import com.talroto.sdk.msdk.utils.LogUtil;

class PolicyThenPermissionListener implements SDKResultListener {
    final BaseGameApi baseGameApi;
    final SDKResultListener initListener;

    PolicyThenPermissionListener(BaseGameApi api, SDKResultListener listener) {
        this.baseGameApi = api;
        this.initListener = listener;
    }

    @Override
    public void onFail(int code, String msg) {
        this.initListener.onFail(code, msg);
    }

    @Override
    public void onSuccess(Bundle args) {
        if (!SDKDataConfig.getIsPolicy(this.baseGameApi.mContext) && SDKConstant.isShowPolicy) {
            this.baseGameApi.showPolicyView(this.baseGameApi.mContext, this.baseGameApi.appKey, new SDKResultListener() {

                @Override
                public void onSuccess(Bundle args) {
                    SDKDataConfig.setIsPolicy(baseGameApi.mContext, true);
                    baseGameApi.permissionsManager = new PermissionsManager(baseGameApi, (Activity) baseGameApi.mContext);
                    baseGameApi.permissionsManager.requestPermission(baseGameApi.mContext);
                }

                @Override
                public void onFail(int code, String msg) {
                    LogUtil.w("用户不同意隐私政策");
                }
            });
            return;
        }
        this.baseGameApi.permissionsManager = new PermissionsManager(this.baseGameApi, (Activity) this.baseGameApi.mContext);
        this.baseGameApi.permissionsManager.requestPermission(this.baseGameApi.mContext);
    }
}
