/*
 * Task form of the platform login call. It reads the static sdkapi when it runs, not when it is
 * built, so sdkapi must be set by then. Both outcomes reach the game's listener first and are
 * logged afterwards, so a listener that throws also skips the log.
 */
package com.talroto.sdk.msdk.api;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LogUtil;

class LoginRunnable implements Runnable {
    final BaseGameApi baseGameApi;
    final Context context;
    final SDKResultListener loginListener;

    LoginRunnable(BaseGameApi api, Context context, SDKResultListener listener) {
        this.baseGameApi = api;
        this.context = context;
        this.loginListener = listener;
    }

    public void run() {
        this.baseGameApi.sdkapi.login(this.context, new SDKResultListener() {

            @Override
            public void onFail(int code, String msg) {
                loginListener.onFail(code, msg);
                LogUtil.w("<----登陆失败==={ code ：" + code + "，msg : " + msg + " }");
            }

            @Override
            public void onSuccess(Bundle args) {
                loginListener.onSuccess(args);
                LogUtil.w("<----登陆完成==={ " + args.toString() + "}");
            }
        });
    }
}
