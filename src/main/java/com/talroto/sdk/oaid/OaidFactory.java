package com.talroto.sdk.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Reads the device IDs. The advertising IDs need the phone maker's ID service, which this build does
 * not carry, so the oaid is the ANDROID_ID and vaid/aaid are empty.
 */
public class OaidFactory {
    private static OaidFactory instance;

    private OaidFactory() {
    }

    public static synchronized OaidFactory getDefault() {
        if (instance == null) {
            instance = new OaidFactory();
        }
        return instance;
    }

    /**
     * Calls the listener on the main thread.
     */
    public void initOaid(Context context, final OaidListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = androidId == null ? "" : androidId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnIdsAvalid(oaid, "", "");
            }
        });
    }
}
