package com.talroto.sdk.msdk.model.init;

import android.content.Context;

import com.talroto.sdk.msdk.utils.PrefsUtil;

/**
 * Init data kept across launches: the policy consent, the OAID and the server's cdata.
 */
public class SDKDataConfig {
    private static final String FILE = "talroto_sdk_data";
    private static final String KEY_POLICY = "is_policy";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_CDATA = "cdata";

    /**
     * True once the user has accepted the privacy policy.
     */
    public static boolean getIsPolicy(Context context) {
        return PrefsUtil.getBooleanData(FILE, context, KEY_POLICY, false);
    }

    public static void setIsPolicy(Context context, boolean isPolicy) {
        PrefsUtil.putBooleanData(FILE, context, KEY_POLICY, isPolicy);
    }

    public static void putOAID(Context context, String oaid) {
        putString(context, KEY_OAID, oaid);
    }

    public static String getOAID(Context context) {
        return getString(context, KEY_OAID);
    }

    /**
     * The decoded cdata of the server's init answer: "1" selects the SDK's own screens.
     */
    public static void setCdata(Context context, String cdata) {
        putString(context, KEY_CDATA, cdata);
    }

    public static String getCdata(Context context) {
        return getString(context, KEY_CDATA);
    }

    private static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
