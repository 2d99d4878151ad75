/*
 * Gives the game one lazily created, process-wide SDK object and decides which platform it runs
 * on.
 */
package com.talroto.sdk.msdk;

import android.content.Context;

import com.talroto.sdk.msdk.api.BaseGameApi;
import com.talroto.sdk.msdk.api.GameSDKInterface;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.api.gamesdk.XmChannelSDK;
import com.talroto.sdk.msdk.model.init.InitParams;

/**
 * The game's entry point. The channel adapter of this build is the Xiaomi one.
 */
public class TalroToGameSDK extends BaseGameApi {
    private static TalroToGameSDK instance;

    private TalroToGameSDK() {
    }

    /**
     * Synchronized, so two threads that call first at the same time still get the same instance.
     */
    public static synchronized TalroToGameSDK getInstance() {
        if (instance == null) {
            instance = new TalroToGameSDK();
        }
        return instance;
    }

    @Override
    public GameSDKInterface getPlatform(Context context, InitParams initParams, SDKResultListener initSuccessListener) {
        // Builds a new adapter on each call; the result is not cached here.
        return new XmChannelSDK(context, initParams, initSuccessListener);
    }
}
