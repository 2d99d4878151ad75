package com.pellalix.channelsdk;

/**
 * The game's SDK settings.
 */
public class MainAgent {
    /**
     * The app key the game passes to the SDK.
     */
    public static final String SDK_APP_KEY = "tg_demo_key_001";
}
