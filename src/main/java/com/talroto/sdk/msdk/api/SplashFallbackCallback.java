/*
 * Request callback that shows the splash again after a failed request or a non-200 response, up to
 * the cap. It shares the devInitTime counter with device activation, so retries here use up the
 * same budget; a 200 response does nothing.
 */
package com.talroto.sdk.msdk.api;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient.RequestCallback;

class SplashFallbackCallback implements RequestCallback {
    final BaseGameApi baseGameApi;

    SplashFallbackCallback(BaseGameApi api) {
        this.baseGameApi = api;
    }

    @Override
    public void onFail(int code, String msg) {
        if (this.baseGameApi.devInitTime <= 3) {
            this.baseGameApi.showSplash();
            this.baseGameApi.devInitTime++;
        }
    }

    @Override
    public void onSuccess(ResponseData responseData) {
        if (responseData.getCode() != 200 && this.baseGameApi.devInitTime <= 3) {
            this.baseGameApi.showSplash();
            this.baseGameApi.devInitTime++;
        }
    }
}
