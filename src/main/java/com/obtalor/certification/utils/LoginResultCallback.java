/*
 * Handles the phone-login dialog's result. A guest answer goes straight to the game's four-value
 * callback with no server call. A phone number is first saved as the last login user and then
 * checked with the server, and the reply reaches the game through LoginAgeCheckCallback.
 */
package com.obtalor.certification.utils;

import android.app.Activity;

import com.obtalor.certification.biz.CertificationHelper;
import com.obtalor.certification.listener.Action2;
import com.obtalor.certification.listener.Action4;

/**
 * 手机号登录对话框的结果 (是否游客, 手机号)：游客直接回调；手机号查询实名状态后经 LoginAgeCheckCallback 回调
 */
class LoginResultCallback implements Action2<Boolean, String> {
    private final Activity context;
    private final Action4<Boolean, Boolean, String, Integer> callback;

    LoginResultCallback(Activity context, Action4<Boolean, Boolean, String, Integer> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean isGuest, String phone) {
        if (isGuest) {
            if (callback != null) {
                // For a guest, the callback gets (false, true, "", 0): an empty user and age 0.
                callback.onResult(false, true, "", 0);
            }
            return;
        }
        // The number is saved before the server check, so it is kept even if the check then fails.
        LTCertifiactionManager.setLastLoginUser(context, phone);
        CertificationHelper.checkCertificationAccountStatus(context, phone, new LoginAgeCheckCallback(this, callback, phone));
    }
}
