/*
 * Main-thread helpers: one compares the current thread's looper with the main looper, the other
 * returns a new Handler bound to the main looper on every call.
 */
package com.fxlib.util;

import android.os.Handler;
import android.os.Looper;

public class FAApk {

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
