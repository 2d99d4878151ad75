package com.talroto.sdk.msdk.api.callback;

import android.os.Bundle;

/**
 * Result of an SDK call: success with its data, or failure with a code and a message.
 */
public interface SDKResultListener {
    void onSuccess(Bundle args);

    void onFail(int code, String msg);
}
