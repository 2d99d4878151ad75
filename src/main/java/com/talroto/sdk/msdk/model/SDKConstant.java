package com.talroto.sdk.msdk.model;

/**
 * Policy values from the server's policy config.
 */
public class SDKConstant {
    /**
     * False when the server switches the privacy dialog off.
     */
    public static boolean isShowPolicy = true;
    public static String userUrl = "";
    public static String policyUrl = "";
}
