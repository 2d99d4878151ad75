/*
 * Task form of the platform logout call. It reads sdkapi when it runs, so sdkapi must be set by
 * then. A success is passed on and then logged with its Bundle, and a failure is passed on without
 * logging.
 */
package com.talroto.sdk.msdk.api;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LogUtil;

class LogoutRunnable implements Runnable {
    final BaseGameApi baseGameApi;
    final Context context;
    final SDKResultListener logoutListener;

    LogoutRunnable(BaseGameApi api, Context context, SDKResultListener listener) {
        this.baseGameApi = api;
        this.context = context;
        this.logoutListener = listener;
    }

    public void run() {
        this.baseGameApi.sdkapi.logout(this.context, new SDKResultListener() {

            @Override
            public void onFail(int code, String msg) {
                logoutListener.onFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle args) {
                logoutListener.onSuccess(args);
                LogUtil.w("<----logout完成==={ " + args.toString() + "}");
            }
        });
    }
}
