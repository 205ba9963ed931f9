/*
 * Writes info-level messages to logcat under one fixed tag.
 */
package com.norvofen.union.extend.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "NorvofenExtend";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
