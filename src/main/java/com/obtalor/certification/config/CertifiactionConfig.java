/*
 * Global static settings the game sets before certification runs: the Activity used for dialogs
 * and preference storage, the online-query and anti-addiction switches, the server base URL and
 * the minute limits. Every field is static, so all callers share one copy and see each change at
 * once.
 */
package com.obtalor.certification.config;

import android.app.Activity;

/**
 * 游戏传入的配置：界面所在的Activity、开关和实名认证服务器地址
 */
public class CertifiactionConfig {
    public static boolean is_online = false; // 是否向服务器查询实名状态
    public static boolean OPEN_PREVENT_ADDICATION = true; // 防沉迷开关
    public static String SERVER_URL = ""; // 实名认证服务器地址，如 http://host:port

    // 时长均以分钟计
    public static final int GUEST_GAME_TIME_LIMIT = 60;
    public static final int NORMAL_TIME_LIMIT = 90;
    public static final int HOLIDAY_TIME_LIMIT = 180;

    private static boolean closePhoneBind = false;
    /**
     * SharedPreferencesDataManager and GameTimeTipRunnable read this, so it must be set before
     * either runs or they call methods on a null Activity.
     */
    private static Activity activity;

    public static boolean isClosePhoneBind() {
        return closePhoneBind;
    }

    public static void setClosePhoneBind(boolean close) {
        closePhoneBind = close;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity act) {
        activity = act;
    }
}
