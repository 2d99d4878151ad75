/*
 * Init callback that starts the splash stage on success. It then reports success straight away,
 * without waiting for the splash to finish, and passes failures through.
 */
package com.talroto.sdk.msdk.api;

import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;

class InitSplashListener implements SDKResultListener {
    final BaseGameApi baseGameApi;
    final SDKResultListener initSuccessListener;

    InitSplashListener(BaseGameApi api, SDKResultListener listener) {
        this.baseGameApi = api;
        this.initSuccessListener = listener;
    }

    @Override
    public void onFail(int code, String msg) {
        this.initSuccessListener.onFail(code, msg);
    }

    @Override
    public void onSuccess(Bundle args) {
        this.baseGameApi.showSplash();
        this.initSuccessListener.onSuccess(new Bundle());
    }
}
