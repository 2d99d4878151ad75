/*
 * Turns the server's answer to a channel login into stored login state and two callbacks. A 200
 * answer is parsed for uid, token and uinfo. The token and login flag are then stored, the login
 * listener gets the raw data with the decoded uinfo, and last the result listener gets uid and
 * token.
 */
package com.talroto.sdk.msdk.core.login;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.MLoginListener;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.PayDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answer to a channel login. On code 200 the SDK token is saved and the game
 * gets the uid and token; anything else fails the login with 211.
 */
public class LoginVerifier {

    /**
     * Only the result listener hears of failure; loginListener is called on success alone, and
     * always before callback.onSuccess.
     */
    public static void verify(Context context, ResponseData data, SDKResultListener callback, MLoginListener loginListener) {
        if (data.getCode() != 200) {
            LogUtil.w("渠道登录验证失败：" + data.getMsg());
            callback.onFail(211, data.getMsg());
            return;
        }
        try {
            JSONObject json = new JSONObject(data.getData());
            String uid = json.getString("uid");
            String token = json.getString("token");
            // getString throws JSONException for a missing key, and all three reads sit before the
            // first store, so an answer lacking uid, token or uinfo saves nothing.
            String uinfo = new PayDataHelper(context).decode(json.getString("uinfo"));
            LoginDataConfig.setLoginToken(context, token);
            LoginDataConfig.setIsLogin(context, true);
            loginListener.data(data.getData(), uinfo);
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("token", token);
            callback.onSuccess(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(211, "登录数据异常");
        }
    }
}
