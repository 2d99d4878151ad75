package com.talroto.sdk.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talroto.sdk.http.api.ApiClient;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.MLoginListener;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.module.init.MSDKInitManager;
import com.talroto.sdk.msdk.utils.LogUtil;

import java.util.HashMap;

/**
 * Base of the channel adapters. It talks to the SDK's server for the channel login check, the pay
 * order and the role reports; a subclass supplies the channel's own init, sign-in and pay.
 */
public abstract class Platform implements GameSDKInterface {
    public Context context;
    public InitParams initParams;
    public SDKResultListener initListener;
    protected SDKResultListener loginListener;
    protected SDKResultListener backToLoginListener;
    /**
     * True while no order request is in flight, so a new pay may start. PayCallback sets it back.
     */
    boolean isPay = true;
    /**
     * Put on every order by PayCallback; from the config's "ext", "" if absent.
     */
    String ext;
    private final ApiClient apiClient;

    public Platform(Context context, InitParams initParams, SDKResultListener initListener) {
        this.context = context;
        this.initParams = initParams;
        this.initListener = initListener;
        this.apiClient = new ApiClient(context);
        this.ext = getChannelConfig(context, "ext");
        // Posted, so that the caller has stored this platform before it reports.
        new Handler(Looper.getMainLooper()).post(() -> initPlatform(context, initListener));
    }

    /**
     * The channel's init. It must call the listener once the channel is ready or has failed.
     */
    protected abstract void initPlatform(Context context, SDKResultListener initListener);

    /**
     * The channel's sign-in; on success it hands the channel account to loginSuccessCallback.
     */
    protected abstract void loginPlatform(Context context, SDKResultListener loginListener);

    /**
     * The channel's pay for an order the server made; data is the order's cch_data.
     */
    protected abstract void payPlatform(Context context, MPayInfo payInfo, String data, SDKResultListener payListener);

    @Override
    public void showPolicyView(Context context, String appKey, SDKResultListener policyListener) {
        // The policy dialog is BaseGameApi's; the channel has none.
        policyListener.onSuccess(new Bundle());
    }

    @Override
    public void login(Context context, SDKResultListener loginListener) {
        loginPlatform(context, loginListener);
    }

    /**
     * Clears the saved login. The listener is left to the subclass.
     */
    @Override
    public void logout(Context context, SDKResultListener logoutListener) {
        LoginDataConfig.setLoginToken(context, "");
        LoginDataConfig.setIsLogin(context, false);
    }

    /**
     * Asks the server for an order; PayCallback then takes the own web pay or the channel pay. A
     * pay while an order request is in flight is ignored.
     */
    @Override
    public void pay(Context context, MPayInfo payInfo, SDKResultListener payListener) {
        if (!isPay) {
            LogUtil.w("订单请求中，忽略本次支付");
            return;
        }
        isPay = false;
        apiClient.payOrder(payInfo, new PayCallback(this, context, payInfo, payListener));
    }

    /**
     * Nothing to do here; the subclass runs the channel's exit.
     */
    @Override
    public void exit(Context context, SDKResultListener exitListener) {
    }

    /**
     * Checks a channel sign-in with the server. pdata is the channel account as JSON.
     */
    public void loginSuccessCallback(Context context, String pdata, SDKResultListener callback, MLoginListener loginListener) {
        apiClient.channelLogin(pdata, new LoginCallback(this, callback, context, loginListener));
    }

    /**
     * A value of the SDK config file (assets talroto_sdk.json), "" if absent.
     */
    public String getChannelConfig(Context context, String key) {
        return MSDKInitManager.readConfig(context).optString(key, "");
    }

    @Override
    public void setBackToLoginListener(SDKResultListener backToLoginListener) {
        this.backToLoginListener = backToLoginListener;
    }

    @Override
    public void enterGameInfo(Context context, HashMap<String, String> params) {
        roleReport("enter", params);
    }

    @Override
    public void createRoleInfo(Context context, HashMap<String, String> params) {
        roleReport("create", params);
    }

    @Override
    public void upgradeRoleInfo(Context context, HashMap<String, String> params) {
        roleReport("up_level", params);
    }

    @Override
    public void subMitRoleInfo(Activity activity, HashMap<String, String> infos) {
        roleReport(infos.get("action"), infos);
    }

    private void roleReport(final String action, HashMap<String, String> params) {
        apiClient.roleReport(action, params, new FTHttpClient.RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                LogUtil.w("角色上报失败 " + action + "：" + code + " " + msg);
            }

            @Override
            public void onSuccess(ResponseData data) {
                LogUtil.i("角色上报 " + action + "：" + data.getCode() + " " + data.getMsg());
            }
        });
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onRestart(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }
}
