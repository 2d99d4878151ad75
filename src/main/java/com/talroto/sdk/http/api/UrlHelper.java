package com.talroto.sdk.http.api;

import android.content.Context;

import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Adds the login token and app key to a page address.
 */
public class UrlHelper {

    /**
     * url + "?" (or "&") + "token=..&app_key=..". An empty url stays empty.
     */
    public static String buildUrl(Context context, String url) throws IOException {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return url + (url.contains("?") ? "&" : "?")
                + "token=" + encode(LoginDataConfig.getLoginToken(context))
                + "&app_key=" + encode(FTHttpClient.currentAppKey(context));
    }

    static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
