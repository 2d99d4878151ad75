/*
 * Builds the form fields of each SDK server call and hands them to one FTHttpClient, which adds
 * app_key, token and device_id and returns the answer on the main thread. Only the pay order asks
 * for a loading dialog; the other calls run silently. requestPayUrl is static and sends no
 * request: it only builds the pay page address.
 */
package com.talroto.sdk.http.api;

import android.content.Context;

import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.http.api.client.FTHttpClient.RequestCallback;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK requests: device activation, policy/init/game config, pay orders, channel login and role
 * reports.
 */
public class ApiClient {
    private final FTHttpClient client;

    public ApiClient(Context context) {
        this.client = new FTHttpClient(context);
    }

    /**
     * Activates this device (device_id goes with every request).
     */
    public void deviceInitRequest(RequestCallback cb) {
        // Sends no fields of its own: the device id the server needs comes from the defaults that
        // FTHttpClient.post adds.
        client.post(ApiPaths.DEVICE_INIT, null, cb, false);
    }

    public void policyConfig(String appKey, RequestCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("app_key", appKey);
        client.post(ApiPaths.POLICY, params, cb, false);
    }

    public void init(RequestCallback cb) {
        client.post(ApiPaths.INIT, null, cb, false);
    }

    public void gameConfig(RequestCallback cb) {
        client.post(ApiPaths.GAME_CONFIG, null, cb, false);
    }

    public void payOrder(MPayInfo payInfo, RequestCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("cp_order_id", payInfo.getCpOrderId());
        params.put("product_id", payInfo.getProductId());
        params.put("product_name", payInfo.getProductName());
        params.put("amount", String.valueOf(payInfo.getAmount()));
        params.put("role_id", payInfo.getRoleId());
        params.put("server_id", payInfo.getServerId());
        params.put("dext", payInfo.getDext());
        // This is the only call here with showLoading true, and the dialog appears only when the
        // client's context is an Activity.
        client.post(ApiPaths.PAY_ORDER, params, cb, true);
    }

    /**
     * pdata: the channel's login result as JSON {uid, session}.
     */
    public void channelLogin(String pdata, RequestCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("pdata", pdata);
        client.post(ApiPaths.CHANNEL_LOGIN, params, cb, false);
    }

    /**
     * action: enter, create or up_level; params are the game's role fields.
     */
    public void roleReport(String action, HashMap<String, String> params, RequestCallback cb) {
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        // Put after the game's fields, so the given action always replaces an "action" key in
        // params; null params send only the action.
        all.put("action", action);
        client.post(ApiPaths.ROLE, all, cb, false);
    }

    /**
     * The pay page for an order: server_url + path + "?m_order_no=..&token=..&app_key=..".
     */
    public static String requestPayUrl(Context ctx, String path, MPayInfo payInfo) throws IOException {
        // Example with server_url S, path /p and moid A1: this gives S/p?m_order_no=A1, and
        // buildUrl then appends &token=..&app_key=.. because the url already holds a "?". A null
        // moid is sent as empty.
        return UrlHelper.buildUrl(ctx, FTHttpClient.serverUrl(ctx) + path
                + "?m_order_no=" + UrlHelper.encode(payInfo.getMoid()));
    }
}
