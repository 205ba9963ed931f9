/*
 * Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk: sign-in and billing), which no
 * registry serves: only the members that platform.NorvofenBase calls.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo account);
}
