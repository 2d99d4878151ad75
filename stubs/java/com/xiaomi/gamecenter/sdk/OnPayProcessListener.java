/*
 * Stand-in for Xiaomi's game SDK (com.xiaomi.gamecenter.sdk), which is not served: the pay result
 * (code 0 = paid, -18004 = cancelled).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
