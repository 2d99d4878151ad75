/*
 * Static getters and setters over one private SharedPreferences file, one key per value. String
 * reads default to an empty string and the login flag defaults to false. Writes go through apply,
 * so a later read in the same process sees the new value at once while the disk write happens in
 * the background.
 */
package com.talroto.sdk.msdk.model.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current login in the "talroto_login" preferences file.
 * The account password is kept as ZipString text.
 */
public class LoginDataConfig {
    private static final String FILE = "talroto_login";
    private static final String LOGIN_TOKEN = "login_token";
    private static final String IS_LOGIN = "is_login";
    private static final String ACCOUNT_UNAME = "account_uname";
    private static final String ACCOUNT_PWD = "account_pwd";
    private static final String LOGIN_UNAME = "login_uname";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * All string setters share this. SharedPreferences treats a null value as a removal, so
     * setLoginToken(context, null) makes getLoginToken return the empty default again.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getLoginToken(Context context) {
        return prefs(context).getString(LOGIN_TOKEN, "");
    }

    public static void setLoginToken(Context context, String token) {
        put(context, LOGIN_TOKEN, token);
    }

    public static boolean getIsLogin(Context context) {
        return prefs(context).getBoolean(IS_LOGIN, false);
    }

    /**
     * Uses putBoolean directly because put only stores strings.
     */
    public static void setIsLogin(Context context, boolean isLogin) {
        prefs(context).edit().putBoolean(IS_LOGIN, isLogin).apply();
    }

    public static String getAccountUname(Context context) {
        return prefs(context).getString(ACCOUNT_UNAME, "");
    }

    public static void setAccountUname(Context context, String uname) {
        put(context, ACCOUNT_UNAME, uname);
    }

    public static String getAccountPwd(Context context) {
        return prefs(context).getString(ACCOUNT_PWD, "");
    }

    public static void setAccountPwd(Context context, String pwd) {
        put(context, ACCOUNT_PWD, pwd);
    }

    public static String getLoginUname(Context context) {
        return prefs(context).getString(LOGIN_UNAME, "");
    }

    public static void setLoginUname(Context context, String uname) {
        put(context, LOGIN_UNAME, uname);
    }
}
