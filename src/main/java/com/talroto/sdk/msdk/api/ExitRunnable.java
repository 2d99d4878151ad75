/*
 * Task form of the platform exit call. It reads sdkapi when it runs, so sdkapi must not be null by
 * then. A success clears the saved login token before passing the platform's Bundle on, and a
 * failure passes the code and message through unchanged.
 */
package com.talroto.sdk.msdk.api;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;

class ExitRunnable implements Runnable {
    final BaseGameApi baseGameApi;
    final Context context;
    final SDKResultListener exitListener;

    ExitRunnable(BaseGameApi api, Context context, SDKResultListener listener) {
        this.baseGameApi = api;
        this.context = context;
        this.exitListener = listener;
    }

    public void run() {
        this.baseGameApi.sdkapi.exit(this.context, new SDKResultListener() {

            @Override
            public void onFail(int code, String msg) {
                exitListener.onFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle args) {
                LoginDataConfig.setLoginToken(context, "");
                exitListener.onSuccess(args);
            }
        });
    }
}
