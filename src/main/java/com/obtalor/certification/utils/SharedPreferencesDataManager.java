/*
 * Stores each account's play minutes, last play date and the date of the five-minute warning in
 * one SharedPreferences file. Every key is the username followed by a fixed suffix, so accounts
 * never share values. Each call reopens the file through the Activity held by CertifiactionConfig,
 * and each write uses apply().
 */
package com.obtalor.certification.utils;

import android.content.SharedPreferences;

import com.obtalor.certification.config.CertifiactionConfig;

/**
 * 按账号保存防沉迷数据（时长以分钟计），使用游戏传入的 CertifiactionConfig.getActivity()
 */
public class SharedPreferencesDataManager {

    private static SharedPreferences sp() {
        // Mode 0 is Context.MODE_PRIVATE. The call fails if CertifiactionConfig has no Activity
        // yet.
        return CertifiactionConfig.getActivity().getSharedPreferences("PreventAddiction_file", 0);
    }

    public static int getPreventPlayedTime(String username) {
        return sp().getInt(username + "_played_time", 0);
    }

    public static void savePreventPlayedTime(String username, int minutes) {
        sp().edit().putInt(username + "_played_time", minutes).apply();
    }

    public static int getPreventPlayedTotalTime(String username) {
        return sp().getInt(username + "_played_total_time", 0);
    }

    /**
     * 今日时长和总时长都加上 minutes
     */
    public static void addPreventPlayedTime(String username, int minutes) {
        // Both counters are read and then written in one apply(). For example, 30 minutes today
        // and 200 in total, plus 5, become 35 and 205. Only the daily value can be overwritten
        // through savePreventPlayedTime, so the total keeps growing across days.
        sp().edit().putInt(username + "_played_time", getPreventPlayedTime(username) + minutes)
                .putInt(username + "_played_total_time", getPreventPlayedTotalTime(username) + minutes).apply();
    }

    public static String getPreventLastPlayDate(String username) {
        return sp().getString(username + "_last_play_date", "");
    }

    /**
     * Despite its name, this method stores the date string that getPreventLastPlayDate returns.
     */
    public static void savePreventLastPlayTime(String username, String date) {
        sp().edit().putString(username + "_last_play_date", date).apply();
    }

    /**
     * 当天是否已提示过"还剩5分钟"：1 已提示，0 未提示
     */
    public static int getAdvanceState(String username, String date) {
        // Only the date of the last warning is stored. On a new day the comparison fails and the
        // result is 0, so no daily reset is needed.
        return date.equals(sp().getString(username + "_advance_date", "")) ? 1 : 0;
    }

    public static void saveAdvanceState(String username, String date) {
        sp().edit().putString(username + "_advance_date", date).apply();
    }
}
