/*
 * Loads init settings from two places: a JSON file in assets, parsed once and cached, and three
 * server requests. The server answers go into shared static fields (SDKConstant, AppConfig,
 * ApiUrls, FTHttpClient.appKey, FTGameSDKConstant) and into the SDKDataConfig preferences, where
 * later code reads them. requestPolicyConfig also stores the app key on FTHttpClient, which the
 * later requests use. Policy config and server init report to a listener through DataCallback,
 * while game config only logs its outcome.
 */
package com.talroto.sdk.msdk.module.init;

import android.content.Context;
import android.os.Bundle;

import app.sdk.AppConfig;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.http.api.ApiClient;
import com.talroto.sdk.http.api.ApiUrls;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.PayDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the local config and makes the init requests: policy config, game config and server init.
 */
public class MSDKInitManager {
    private static final String CONFIG_FILE = "talroto_sdk.json";
    private static MSDKInitManager instance;
    /**
     * Cached parse of the assets file; stays null until a read succeeds.
     */
    private static JSONObject config;

    private MSDKInitManager() {
    }

    public static synchronized MSDKInitManager getInstance() {
        if (instance == null) {
            instance = new MSDKInitManager();
        }
        return instance;
    }

    /**
     * The assets config, parsed on first use. An unreadable file gives an empty object.
     */
    public static synchronized JSONObject readConfig(Context context) {
        // A failed read is not cached: the catch returns a fresh empty object and leaves config
        // null, so the next call tries the file again.
        if (config != null) {
            return config;
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1, so a file of any size ends up
            // whole in out before it is parsed as UTF-8.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            config = new JSONObject(out.toString("UTF-8"));
            return config;
        } catch (IOException | JSONException e) {
            LogUtil.e("读取配置文件失败：" + e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * Init switches from the assets config.
     */
    public InitParams getMultiConfig(Context context) {
        JSONObject json = readConfig(context);
        InitParams params = new InitParams();
        // Both switches default to 0 when the key is missing or the file could not be read.
        params.setIsSplashShow(json.optInt("isSplashShow", 0));
        params.setUsePlatformExit(json.optInt("usePlatformExit", 0));
        return params;
    }

    /**
     * Asks the server whether to show the privacy dialog, and for the agreement page URLs. The app
     * key is kept for every later request.
     */
    public void requestPolicyConfig(Context context, String appKey, SDKResultListener listener) {
        // Set before the request goes out, because the field is static and shared by every later
        // FTHttpClient request.
        FTHttpClient.appKey = appKey;
        new ApiClient(context).policyConfig(appKey, new DataCallback(listener) {
            @Override
            void apply(JSONObject json) {
                // A missing key counts as 1, so the dialog is shown unless the server sends
                // isShowPolicy with a value other than 1, such as 0.
                SDKConstant.isShowPolicy = json.optInt("isShowPolicy", 1) == 1;
                // optString falls back to the current field, so a missing key keeps the earlier
                // URL, which starts as an empty string.
                SDKConstant.userUrl = json.optString("userUrl", SDKConstant.userUrl);
                SDKConstant.policyUrl = json.optString("policyUrl", SDKConstant.policyUrl);
            }
        });
    }

    /**
     * Loads the game config into AppConfig and the menu URLs into ApiUrls. Nobody waits for it; a
     * failure keeps the current values.
     */
    public void getGameConfig(Context context) {
        new ApiClient(context).gameConfig(new FTHttpClient.RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                LogUtil.w("获取游戏配置失败：" + code + "，" + msg);
            }

            @Override
            public void onSuccess(ResponseData data) {
                // A refusal is only logged; no listener exists here, so callers never learn that
                // the config did not load.
                if (data.getCode() != 200) {
                    LogUtil.w("获取游戏配置失败：" + data.getCode() + "，" + data.getMsg());
                    return;
                }
                try {
                    // Only this constructor can throw here, and the optString calls below do not,
                    // so a malformed answer leaves every field unchanged rather than half updated.
                    JSONObject json = new JSONObject(data.getData());
                    AppConfig.floatStatus = json.optString("floatStatus", AppConfig.floatStatus);
                    AppConfig.loginMode = json.optString("loginMode", AppConfig.loginMode);
                    AppConfig.bindMode = json.optString("bindMode", AppConfig.bindMode);
                    AppConfig.mode = json.optString("mode", AppConfig.mode);
                    AppConfig.certificationStyle = json.optString("certificationStyle", AppConfig.certificationStyle);
                    AppConfig.agreementStyle = json.optString("agreementStyle", AppConfig.agreementStyle);
                    AppConfig.hideLogo = json.optString("hideLogo", AppConfig.hideLogo);
                    AppConfig.exitImageUrl = json.optString("exitImageUrl", AppConfig.exitImageUrl);
                    AppConfig.exitLink = json.optString("exitLink", AppConfig.exitLink);
                    ApiUrls.accountUrl = json.optString("accountUrl", ApiUrls.accountUrl);
                    ApiUrls.giftUrl = json.optString("giftUrl", ApiUrls.giftUrl);
                    ApiUrls.serviceUrl = json.optString("serviceUrl", ApiUrls.serviceUrl);
                    ApiUrls.moreUrl = json.optString("moreUrl", ApiUrls.moreUrl);
                    ApiUrls.userAgreementUrl = json.optString("userAgreementUrl", ApiUrls.userAgreementUrl);
                } catch (JSONException e) {
                    LogUtil.e("游戏配置解析失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * Server init: keeps the decoded cdata (which selects the platform) and the pure-UI flag.
     */
    public void init(Context context, SDKResultListener listener) {
        new ApiClient(context).init(new DataCallback(listener) {
            @Override
            void apply(JSONObject json) {
                // Stored in decoded form, so readers of SDKDataConfig.getCdata get the plain value
                // with no further decoding.
                SDKDataConfig.setCdata(context, new PayDataHelper(context).decode(json.optString("cdata", "")));
                // Defaults to the string "0" when the server omits the key.
                FTGameSDKConstant.isShowPureUI = json.optString("isShowPureUI", "0");
            }
        });
    }

    /**
     * Hands failures and refusals to the listener; a 200 answer's data goes to apply, then the
     * listener hears of success.
     */
    private abstract static class DataCallback implements FTHttpClient.RequestCallback {
        private final SDKResultListener listener;

        DataCallback(SDKResultListener listener) {
            this.listener = listener;
        }

        abstract void apply(JSONObject data) throws JSONException;

        @Override
        public void onFail(int code, String msg) {
            listener.onFail(code, msg);
        }

        @Override
        public void onSuccess(ResponseData data) {
            // A non-200 answer passes the server's own code and message through; transport
            // failures arrive through onFail with the client's code.
            if (data.getCode() != 200) {
                listener.onFail(data.getCode(), data.getMsg());
                return;
            }
            try {
                // apply runs before the listener hears of success, so the fields it sets are in
                // place by the time onSuccess fires. Malformed data gives code -1, and fields
                // written before the exception stay written.
                apply(new JSONObject(data.getData()));
                listener.onSuccess(new Bundle());
            } catch (JSONException e) {
                listener.onFail(-1, e.getMessage());
            }
        }
    }
}
