package com.talroto.sdk.msdk.api.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.login.dialog.LoginManager;
import app.sdk.facade.SdkFacade;

import com.talroto.sdk.http.api.ApiClient;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.GameSDKInterface;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK's own platform, used when the server's init answers cdata "1": its own login dialog,
 * web pay and exit dialog instead of the channel's.
 */
public class GameSDK implements GameSDKInterface {
    public Context context;
    public InitParams initParams;
    private final ApiClient apiClient;

    public GameSDK(Context context, InitParams initParams, SDKResultListener initListener) {
        this.context = context;
        this.initParams = initParams;
        this.apiClient = new ApiClient(context);
        // Nothing to start; init is done.
        initListener.onSuccess(new Bundle());
    }

    @Override
    public void showPolicyView(Context context, String appKey, SDKResultListener policyListener) {
        // The policy dialog is BaseGameApi's.
        policyListener.onSuccess(new Bundle());
    }

    @Override
    public void login(Context context, SDKResultListener loginListener) {
        SdkFacade.getInstance().login(context, loginListener);
    }

    @Override
    public void logout(Context context, SDKResultListener logoutListener) {
        LoginManager.getInstance().logout(context, logoutListener);
    }

    @Override
    public void pay(final Context context, final MPayInfo payinfo, final SDKResultListener payListener) {
        // The pay page needs the server's order number, so the order is made first.
        apiClient.payOrder(payinfo, new FTHttpClient.RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                payListener.onFail(code, msg);
            }

            @Override
            public void onSuccess(ResponseData data) {
                try {
                    if (data.getCode() != 200) {
                        payListener.onFail(208, data.getMsg());
                        return;
                    }
                    payinfo.setMoid(new JSONObject(data.getData()).getString("m_order_no"));
                    SdkFacade.getInstance().pay(context, payinfo, payListener);
                } catch (JSONException e) {
                    payListener.onFail(208, "支付异常");
                }
            }
        });
    }

    @Override
    public void exit(Context context, SDKResultListener exitListener) {
        SdkFacade.getInstance().exit(context, exitListener);
    }

    @Override
    public void setBackToLoginListener(SDKResultListener backToLoginListener) {
        SdkFacade.getInstance().setGlobalListener(backToLoginListener);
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
