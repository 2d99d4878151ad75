/*
 * Paths that the SDK server calls are posted to; FTHttpClient.post joins them to server_url by
 * plain concatenation, so server_url S and LOGIN give S/user/login. Each path starts with "/", so
 * a server_url ending in "/" would yield a double slash.
 */
package com.talroto.sdk.http.api;

/**
 * Request paths on the SDK server (appended to server_url).
 */
public class ApiPaths {
    public static final String POLICY = "/sdk/policy";
    public static final String INIT = "/sdk/init";
    public static final String GAME_CONFIG = "/sdk/game_config";
    public static final String DEVICE_INIT = "/sdk/device_init";
    public static final String LOGIN = "/user/login";
    public static final String REGISTER = "/user/register";
    public static final String QUICK_ACCOUNT = "/user/quick_account";
    public static final String SMS = "/user/sms";
    public static final String PHONE_REGISTER = "/user/phone_register";
    public static final String BIND_PHONE = "/user/bind_phone";
    public static final String CERTIFY = "/user/certify";
    public static final String CHANNEL_LOGIN = "/channel/login";
    public static final String PAY_ORDER = "/pay/order";
    public static final String PAY = "/pay/page";
    public static final String ROLE = "/role/report";
}
