/*
 * Callback for the proceed dialog: choosing to proceed starts platform init with the game's init
 * listener.
 */
package com.talroto.sdk.msdk.api;

import com.talroto.sdk.msdk.module.views.ProceedDialog;

class ProceedListener implements ProceedDialog.ProceedCallback {
    final BaseGameApi baseGameApi;

    ProceedListener(BaseGameApi api) {
        this.baseGameApi = api;
    }

    @Override
    public void onProceed() {
        this.baseGameApi.initPlatformSDK(this.baseGameApi.baseInitListener);
    }
}
