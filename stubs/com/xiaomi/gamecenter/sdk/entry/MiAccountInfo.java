/*
 * Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk: sign-in and billing), which no
 * registry serves: only the members that platform.NorvofenBase calls.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
