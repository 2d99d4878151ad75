package com.talroto.sdk.msdk.login.result;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.AccountStore;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;

import org.json.JSONException;
import org.json.JSONObject;

import app.floatview.FloatManager;
import app.sdk.AppConfig;
import app.sdk.ui.realname.RealNameDialog;

/**
 * Handles a login/register answer {uid, uname, token, phoneBound, certified}:
 * keeps the login, saves the account, shows the float button and the real-name dialog,
 * then hands "uid" and "token" to the game. The callers read AppConfig.phoneBound and
 * AppConfig.bindMode afterwards to decide on the bind-phone page.
 */
public class LoginResultHandler {

    /**
     * @param info the account typed in (its password is saved); null for auto login
     */
    public static void handleResult(Context context, ResponseData data, AccountInfo info, SDKResultListener listener) {
        if (data.getCode() != 200) {
            // The login dialog stays open for another try.
            ToastUtils.showToast(context, data.getMsg());
            return;
        }
        try {
            JSONObject json = new JSONObject(data.getData());
            String uid = json.getString("uid");
            String uname = json.getString("uname");
            String token = json.getString("token");
            int phoneBound = json.optInt("phoneBound", 0);
            int certified = json.optInt("certified", 0);

            LoginDataConfig.setLoginToken(context, token);
            LoginDataConfig.setAccountUname(context, uname);
            LoginDataConfig.setLoginUname(context, uname);
            LoginDataConfig.setIsLogin(context, true);
            if (info != null) {
                info.setUid(uid);
                info.setAccountUname(uname);
                LoginDataConfig.setAccountPwd(context, ZipString.json2ZipString(info.getPassword()));
                new AccountStore(context).save(context, info);
            }

            AppConfig.isLogin = true;
            AppConfig.phoneBound = phoneBound == 1;
            AppConfig.certificationPassed = certified == 1;

            FloatManager.getInstance().showFloat(context);

            if (certified != 1 && ("1".equals(AppConfig.certificationStyle)
                    || "2".equals(AppConfig.certificationStyle))) {
                RealNameDialog realNameDialog = new RealNameDialog(context);
                realNameDialog.show();
                realNameDialog.refreshContent();
            }

            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("token", token);
            if (listener != null) {
                listener.onSuccess(bundle);
            }
        } catch (JSONException e) {
            LogUtil.e("login answer unreadable: " + e.getMessage());
            ToastUtils.showToast(context, "登录数据解析失败");
        }
    }
}
