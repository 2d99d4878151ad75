/*
 * Stand-in for Xiaomi's game SDK (com.xiaomi.gamecenter.sdk), which is not served: the exit result
 * (code 10001 = exit confirmed).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
