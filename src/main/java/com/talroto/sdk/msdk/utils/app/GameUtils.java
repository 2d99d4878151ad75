package com.talroto.sdk.msdk.utils.app;

import org.json.JSONObject;

import java.util.HashMap;

public class GameUtils {

    /**
     * The map as a JSON object text, e.g. the channel login's pdata.
     */
    public static String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }
}
