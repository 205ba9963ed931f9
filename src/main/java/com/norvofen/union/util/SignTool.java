/*
 * Logs the SHA-1 digest of each signing certificate of the app as colon-separated hex. Any failure
 * is logged, not thrown.
 */
package com.norvofen.union.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.norvofen.union.platform.NorvofenAdapter;

import java.security.MessageDigest;

/**
 * 输出应用签名证书的摘要，不做任何拦截
 */
public class SignTool {
    private static final String TAG = "SignTool";

    public static void ProcessSign(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA1").digest(signature.toByteArray())) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A,
                    // 0xFF build "0A:FF:". The final colon is cut off when logging.
                    hex.append(String.format("%02X:", b));
                }
                NorvofenAdapter.ShowLog(TAG, "签名SHA1: " + hex.substring(0, hex.length() - 1));
            }
        } catch (Exception e) {
            NorvofenAdapter.ShowLog(TAG, "读取签名失败: " + e);
        }
    }
}
