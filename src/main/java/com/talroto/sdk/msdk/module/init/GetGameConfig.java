package com.talroto.sdk.msdk.module.init;

import android.content.Context;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;

/**
 * Holds the context and init listener of the last initSDK or showPolicyView call.
 */
public class GetGameConfig {
    private final Context context;
    private final SDKResultListener listener;

    public GetGameConfig(Context context, SDKResultListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
