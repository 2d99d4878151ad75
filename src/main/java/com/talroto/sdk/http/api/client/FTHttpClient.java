/*
 * Sends every SDK server call as a URL-encoded POST on a two-thread background pool and reports
 * the parsed answer to a RequestCallback on the main thread. post merges the shared fields with
 * the caller's, optionally shows a loading dialog, and queues request, which does the blocking I/O
 * and the JSON parsing. The result or the exception text comes back through a Handler on the main
 * looper. appKey is static state shared by all instances.
 */
package com.talroto.sdk.http.api.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.module.init.MSDKInitManager;
import com.talroto.sdk.msdk.utils.LoadingDialog;
import com.talroto.sdk.msdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form requests to the SDK server and hands the parsed {code, msg, data} answer back on the
 * main thread.
 */
public class FTHttpClient {

    public interface RequestCallback {
        void onFail(int code, String msg);

        void onSuccess(ResponseData data);
    }

    /**
     * The game's app key, set by MSDKInitManager.requestPolicyConfig. While null the assets
     * "appkey" is sent.
     */
    public static String appKey;

    /**
     * Two daemon threads cap concurrent requests at two and do not keep the process alive; further
     * posts wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "FTHttpClient");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    /**
     * Callbacks are posted through this handler, so onSuccess and onFail always run on the main
     * thread and may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FTHttpClient(Context ctx) {
        this.context = ctx;
    }

    /**
     * server_url from the assets talroto_sdk.json.
     */
    public static String serverUrl(Context ctx) {
        return MSDKInitManager.readConfig(ctx).optString("server_url");
    }

    /**
     * The app key sent to the server: the one the game passed, else the assets "appkey".
     */
    public static String currentAppKey(Context ctx) {
        return appKey != null ? appKey : MSDKInitManager.readConfig(ctx).optString("appkey");
    }

    /**
     * Sends path with params plus app_key, token and device_id. The caller's own params win.
     */
    public void post(String path, Map<String, String> params, final RequestCallback cb, boolean showLoading) {
        final Map<String, String> all = new HashMap<>();
        all.put("app_key", currentAppKey(context));
        String token = LoginDataConfig.getLoginToken(context);
        all.put("token", token == null ? "" : token);
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        all.put("device_id", deviceId == null ? "" : deviceId);
        if (params != null) {
            // Merged last, so a caller's token or app_key replaces the default of the same name.
            all.putAll(params);
        }
        final String url = serverUrl(context) + path;
        // A dialog needs an Activity window, so with an application context no loading is shown
        // even when one is asked for.
        final LoadingDialog loading = showLoading && context instanceof Activity ? new LoadingDialog(context) : null;
        if (loading != null) {
            loading.show();
        }
        EXECUTOR.execute(() -> {
            ResponseData data = null;
            String error = null;
            try {
                data = request(url, all);
            } catch (Exception e) {
                LogUtil.e("request " + url + " failed: " + e);
                // Some exceptions carry no message; toString then gives at least the class name,
                // so onFail does not get a null message from here.
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            final ResponseData result = data;
            final String message = error;
            mainHandler.post(() -> {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // Any answer that parsed counts as success, whatever its code, and the caller
                // checks getCode. Network errors, HTTP error statuses and bad JSON all end in
                // onFail with -1.
                if (result != null) {
                    cb.onSuccess(result);
                } else {
                    cb.onFail(-1, message);
                }
            });
        });
    }

    private static ResponseData request(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Example: {uname=a b, pwd=x&y} encodes to uname=a+b&pwd=x%26y. Pair order follows
            // HashMap iteration and is not fixed, and a null value is sent as an empty field.
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
            }
            // A body that is not a JSON object, or one without an integer code, throws here and so
            // ends in onFail.
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            JSONObject data = json.optJSONObject("data");
            // A data field that is absent or not an object, such as an array, becomes "{}", so
            // getData is never null.
            return new ResponseData(json.getInt("code"), json.optString("msg"),
                    data == null ? "{}" : data.toString());
        } finally {
            conn.disconnect();
        }
    }
}
