/*
 * Reads the ANDROID_ID value from the device's secure settings. UTDid uses it as the name for a
 * name-based UUID.
 */
package com.unity3d.player.ext;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识字符串（ANDROID_ID），UTDid用它生成基于名称的uuid
 */
public class AndroidId {

    public static String get(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
