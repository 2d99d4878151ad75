/*
 * Task form of the platform pay call. It hands the game's listener straight to the platform
 * without wrapping, so every pay result reaches the game unchanged, and sdkapi must be set when it
 * runs.
 */
package com.talroto.sdk.msdk.api;

import android.content.Context;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

class PayRunnable implements Runnable {
    final BaseGameApi baseGameApi;
    final Context context;
    final MPayInfo payinfo;
    final SDKResultListener payListener;

    PayRunnable(BaseGameApi api, Context context, MPayInfo payInfo, SDKResultListener listener) {
        this.baseGameApi = api;
        this.context = context;
        this.payinfo = payInfo;
        this.payListener = listener;
    }

    public void run() {
        this.baseGameApi.sdkapi.pay(this.context, this.payinfo, this.payListener);
    }
}
