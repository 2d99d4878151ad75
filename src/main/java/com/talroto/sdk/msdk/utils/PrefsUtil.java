/*
 * Reads and writes single boolean values in a named private preferences file.
 */
package com.talroto.sdk.msdk.utils;

import android.content.Context;

public class PrefsUtil {
    public static void putBooleanData(String file, Context context, String key, boolean value) {
        // apply writes to disk in the background; a read right after still sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * The last argument is returned when the key is absent.
     */
    public static boolean getBooleanData(String file, Context context, String key, boolean value) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, value);
    }
}
