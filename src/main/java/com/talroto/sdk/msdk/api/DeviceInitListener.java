/*
 * Adapter for the device activation step: a success starts activation, and a failure goes to the
 * game's init listener.
 */
package com.talroto.sdk.msdk.api;

import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;

class DeviceInitListener implements SDKResultListener {
    final BaseGameApi baseGameApi;

    DeviceInitListener(BaseGameApi api) {
        this.baseGameApi = api;
    }

    @Override
    public void onFail(int code, String msg) {
        this.baseGameApi.baseInitListener.onFail(code, msg);
    }

    @Override
    public void onSuccess(Bundle args) {
        this.baseGameApi.deviceInit();
    }
}
