/*
 * Sends messages to android.util.Log under one shared tag, with one method per level.
 */
package com.talroto.sdk.msdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "TalroToSDK";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Channel adapters' trace lines.
     */
    public static void noDebug(String msg) {
        // Writes at debug level.
        Log.d(TAG, msg);
    }
}
