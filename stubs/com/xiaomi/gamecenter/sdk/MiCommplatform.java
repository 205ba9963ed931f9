/*
 * Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk: sign-in and billing), which no
 * registry serves: only the members that platform.NorvofenBase calls.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

/**
 * Answers on the calling thread. Login answers this device's account with a new session; pay
 * answers unpaid (-18003) unless a test sets payCode; exit answers 10001 (exit confirmed); the
 * real-name check passes.
 */
public class MiCommplatform {

    /** Set by tests only: the code logins answer (0: an account, -12: cancel, -102: failure). */
    public static int loginCode = 0;
    /** Set by tests only: the code pay answers (0: paid, -18004: cancel); unpaid by default. */
    public static int payCode = -18003;
    /** The last bill that pay was asked for. */
    public static MiBuyInfo lastBuy;

    private static MiCommplatform instance;
    private final String uid = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L));
    private boolean agreed = false;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    /** The user agreed to the privacy terms: login may run from now on. */
    public void onUserAgreed(Activity activity) {
        agreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = agreed ? loginCode : -102;
        listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString()) : null);
    }

    /** A bill without an order id or a positive amount is never paid. */
    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        lastBuy = info;
        boolean valid = info.getCpOrderId() != null && !info.getCpOrderId().isEmpty() && info.getAmount() > 0;
        listener.finishPayProcess(payCode == 0 && !valid ? -18003 : payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }

    public void realNameVerify(Activity activity, boolean force, OnRealNameVerifyProcessListener listener) {
        listener.onSuccess();
    }
}
