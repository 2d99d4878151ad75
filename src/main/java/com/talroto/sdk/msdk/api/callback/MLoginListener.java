package com.talroto.sdk.msdk.api.callback;

/**
 * Receives the server's login data and the user info of a verified channel login.
 */
public interface MLoginListener {
    void data(String data, String uinfo);
}
