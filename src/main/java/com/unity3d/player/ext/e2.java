package com.unity3d.player.ext;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识字符串（ANDROID_ID），UTDid用它生成基于名称的uuid
 */
public class e2 {

    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
