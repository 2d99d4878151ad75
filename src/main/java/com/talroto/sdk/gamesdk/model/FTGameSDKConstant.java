package com.talroto.sdk.gamesdk.model;

/**
 * Values set by the init flow.
 */
public class FTGameSDKConstant {
    /**
     * Seconds since the epoch at which the server init succeeded.
     */
    public static String initSuccessTime = "";
    /**
     * "1" means the pure UI mode, which skips the splash.
     */
    public static String isShowPureUI = "0";
}
