/*
 * Shows short toasts from any thread, moving the call to the main thread when needed.
 */
package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Shows a short toast on the main thread, from any thread.
     */
    public static void showToast(final Context context, final String msg) {
        // A null context or message shows nothing.
        if (context == null || msg == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread, the toast is posted and appears after this method has returned.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
