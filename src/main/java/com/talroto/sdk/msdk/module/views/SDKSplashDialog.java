/*
 * Shows a full-screen dialog that holds only the app's label, white on orange, and closes itself a
 * fixed delay after show is called. The delay runs on the main looper. When it fires, the dialog
 * is dismissed first and then the listener given to setSplashListener, if any, is called.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A full-screen splash with the game's name. It closes itself after SPLASH_MILLIS and then calls
 * the splash listener.
 */
public class SDKSplashDialog extends Dialog {
    private static final long SPLASH_MILLIS = 1500;
    private SplahListener splashListener;

    public interface SplahListener {
        void afterSplash();
    }

    public SDKSplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView name = new TextView(context);
        name.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        name.setTextColor(Color.WHITE);
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        name.setBackgroundColor(Color.parseColor("#FF8C00"));
        setContentView(name);
    }

    public void setSplashListener(SplahListener listener) {
        this.splashListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The timer starts in show, not in the constructor, so each call to show posts its own
        // delayed dismiss and its own listener call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                // The field is read when the timer fires, so a listener set after show but before
                // the delay ends still gets the call.
                if (splashListener != null) {
                    splashListener.afterSplash();
                }
            }
        }, SPLASH_MILLIS);
    }
}
