package com.talroto.sdk.oaid;

/**
 * Receives the device's advertising IDs; an ID that cannot be read is "".
 */
public interface OaidListener {
    void OnIdsAvalid(String oaid, String vaid, String aaid);
}
