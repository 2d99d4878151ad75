/*
 * Stand-in for Xiaomi's game SDK (com.xiaomi.gamecenter.sdk), which is not served: the sign-in
 * result (code 0 = signed in, -12 = cancelled).
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo info);
}
