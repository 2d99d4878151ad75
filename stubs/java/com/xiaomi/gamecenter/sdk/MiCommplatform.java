/*
 * Stand-in for Xiaomi's game SDK (com.xiaomi.gamecenter.sdk), which is not served: the platform
 * entry. Sign-in makes one account per process (a number as uid, a random session each time);
 * billing answers unpaid unless a test sets the next result; exit answers 10001 (confirmed).
 * Every answer comes on the main looper.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    private static final MiCommplatform instance = new MiCommplatform();
    private static final String uid = String.valueOf(100000000L + new Random().nextInt(900000000));
    private static int nextLoginResult = 0;
    private static int nextPayResult = -18003;
    private static MiBuyInfo lastBuyInfo;

    public static MiCommplatform getInstance() {
        return instance;
    }

    /**
     * For tests: the code the next sign-in answers (0 signs in, -12 cancel, others fail).
     */
    public static void setNextLoginResult(int code) {
        nextLoginResult = code;
    }

    /**
     * For tests: the code the next pay answers (0 paid). Without it a pay answers -18003.
     */
    public static void setNextPayResult(int code) {
        nextPayResult = code;
    }

    /**
     * For tests: the order of the last pay.
     */
    public static MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public void onUserAgreed(Context context) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = nextLoginResult;
        nextLoginResult = 0;
        final MiAccountInfo info = code == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString()) : null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, info);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = nextPayResult;
        nextPayResult = -18003;
        lastBuyInfo = buyInfo;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(10001);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
