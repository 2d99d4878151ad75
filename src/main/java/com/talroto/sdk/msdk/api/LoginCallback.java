/*
 * Relays a login HTTP result. A transport failure goes to the SDK result listener as code 211 with
 * the server message, and a response goes to LoginVerifier along with the context and both
 * listeners.
 */
package com.talroto.sdk.msdk.api;

import android.content.Context;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.core.login.LoginVerifier;
import com.talroto.sdk.msdk.api.callback.MLoginListener;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;

class LoginCallback implements FTHttpClient.RequestCallback {

    final Context context;
    final Platform platform;
    final SDKResultListener callback;
    final MLoginListener loginListener;

    LoginCallback(Platform platform, SDKResultListener callback, Context context, MLoginListener loginListener) {
        this.platform = platform;
        this.callback = callback;
        this.context = context;
        this.loginListener = loginListener;
    }

    @Override
    public void onFail(int code, String msg) {
        // The incoming code is dropped, so callers of this callback see 211 for every transport
        // failure.
        callback.onFail(211, msg);
    }

    @Override
    public void onSuccess(ResponseData data) {
        LoginVerifier.verify(context, data, callback, loginListener);
    }
}
