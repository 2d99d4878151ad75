package com.talroto.sdk.http.api;

import android.content.Context;

import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.http.api.client.FTHttpClient.RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests: login, register, quick account, SMS codes, phone binding and real-name check.
 */
public class AccountApi {
    private final FTHttpClient client;

    public AccountApi(Context context) {
        this.client = new FTHttpClient(context);
    }

    public void login(String uname, String pwd, RequestCallback cb, boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        params.put("uname", uname);
        params.put("pwd", pwd);
        client.post(ApiPaths.LOGIN, params, cb, showLoading);
    }

    public void register(String uname, String pwd, RequestCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("uname", uname);
        params.put("pwd", pwd);
        client.post(ApiPaths.REGISTER, params, cb, true);
    }

    /**
     * Asks the server for a free account name and password (uinfo), not yet registered.
     */
    public void requestAccount(RequestCallback cb) {
        client.post(ApiPaths.QUICK_ACCOUNT, null, cb, false);
    }

    /**
     * type: "1" phone register, "2" bind phone, "3" find password.
     */
    public void sendSmsCode(String phone, String type, RequestCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", type);
        client.post(ApiPaths.SMS, params, cb, false);
    }

    /**
     * Registers the phone as an account, or sets a new password when it already is one.
     */
    public void registerByPhone(String phone, String code, String pwd, RequestCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pwd", pwd);
        client.post(ApiPaths.PHONE_REGISTER, params, cb, true);
    }

    public void bindPhone(String phone, String code, RequestCallback cb, boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        client.post(ApiPaths.BIND_PHONE, params, cb, showLoading);
    }

    public void certify(String idNo, String name, RequestCallback cb, boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        params.put("id_no", idNo);
        params.put("name", name);
        client.post(ApiPaths.CERTIFY, params, cb, showLoading);
    }
}
