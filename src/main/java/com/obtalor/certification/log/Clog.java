/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.obtalor.certification.log;

import android.util.Log;

public class Clog {
    private static final String TAG = "Certification";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
