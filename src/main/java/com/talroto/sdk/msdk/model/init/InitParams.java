package com.talroto.sdk.msdk.model.init;

/**
 * Init switches read from the assets config (talroto_sdk.json).
 */
public class InitParams {
    /**
     * 1 shows the splash before the platform starts.
     */
    private int isSplashShow;
    /**
     * 1 uses the platform's own exit dialog.
     */
    private int usePlatformExit;

    public int getIsSplashShow() {
        return isSplashShow;
    }

    public void setIsSplashShow(int isSplashShow) {
        this.isSplashShow = isSplashShow;
    }

    public int getUsePlatformExit() {
        return usePlatformExit;
    }

    public void setUsePlatformExit(int usePlatformExit) {
        this.usePlatformExit = usePlatformExit;
    }
}
