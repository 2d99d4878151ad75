package com.talroto.sdk.http.api;

/**
 * Page addresses from the game config; an empty one hides its menu tab.
 */
public class ApiUrls {
    public static String accountUrl = "";
    public static String giftUrl = "";
    public static String serviceUrl = "";
    public static String moreUrl = "";
    public static String userAgreementUrl = "";
}
