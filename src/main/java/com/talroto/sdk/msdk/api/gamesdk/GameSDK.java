package com.talroto.sdk.msdk.api.gamesdk;

import android.content.Context;
import android.os.Bundle;

import app.login.dialog.LoginManager;
import app.sdk.facade.SdkFacade;

import com.talroto.sdk.msdk.api.Platform;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

/**
 * The SDK's own platform, used when the server's init answers cdata "1": its own login dialog,
 * web pay and exit dialog instead of a channel's. Orders and role reports go to the server as
 * on every platform.
 */
public class GameSDK extends Platform {

    public GameSDK(Context context, InitParams initParams, SDKResultListener initListener) {
        super(context, initParams, initListener);
    }

    @Override
    protected void initPlatform(Context context, SDKResultListener initListener) {
        // Nothing to start; init is done.
        initListener.onSuccess(new Bundle());
    }

    @Override
    protected void loginPlatform(Context context, SDKResultListener loginListener) {
        SdkFacade.getInstance().login(context, loginListener);
    }

    @Override
    public void logout(Context context, SDKResultListener logoutListener) {
        LoginManager.getInstance().logout(context, logoutListener);
    }

    /**
     * There is no channel here, so the server's order always goes to the own web pay.
     */
    @Override
    protected void payPlatform(Context context, MPayInfo payInfo, String data, SDKResultListener payListener) {
        SdkFacade.getInstance().pay(context, payInfo, payListener);
    }

    @Override
    public void exit(Context context, SDKResultListener exitListener) {
        SdkFacade.getInstance().exit(context, exitListener);
    }

    @Override
    public void setBackToLoginListener(SDKResultListener backToLoginListener) {
        SdkFacade.getInstance().setGlobalListener(backToLoginListener);
    }
}
