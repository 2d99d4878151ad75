/*
 * The full set of calls a game makes into the SDK: account, pay, exit, role reports, and the host
 * activity's lifecycle and result callbacks, which must be forwarded for the platform to see them.
 * Results come back through SDKResultListener, not through return values.
 */
package com.talroto.sdk.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

import java.util.HashMap;

/**
 * What the game calls, and what each platform (the channel adapter or the SDK's own screens)
 * serves.
 */
public interface GameSDKInterface {
    /**
     * Platform answers success at once, with an empty Bundle.
     */
    void showPolicyView(Context context, String appKey, SDKResultListener policyListener);

    void login(Context context, SDKResultListener loginListener);

    void logout(Context context, SDKResultListener logoutListener);

    void pay(Context context, MPayInfo payinfo, SDKResultListener payListener);

    void exit(Context context, SDKResultListener exitListener);

    void setBackToLoginListener(SDKResultListener backToLoginListener);

    void enterGameInfo(Context context, HashMap<String, String> params);

    void createRoleInfo(Context context, HashMap<String, String> params);

    void upgradeRoleInfo(Context context, HashMap<String, String> params);

    /**
     * Unlike the other role reports, the action travels inside infos; Platform reads it from the
     * "action" key.
     */
    void subMitRoleInfo(Activity activity, HashMap<String, String> infos);

    void onStart(Context context);

    void onResume(Context context);

    void onRestart(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);
}
