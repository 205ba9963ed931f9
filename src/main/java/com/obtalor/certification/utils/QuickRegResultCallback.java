/*
 * Handles the real-name dialog's result. It marks the current flow as a quick registration, sends
 * the name and ID to the server for userId, and lets QuickRegAgeCheckCallback pass the outcome to
 * the game.
 */
package com.obtalor.certification.utils;

import android.app.Activity;

import com.obtalor.certification.biz.CertificationHelper;
import com.obtalor.certification.listener.Action2;
import com.obtalor.certification.listener.Action4;

/**
 * 快速实名对话框的结果 (姓名, 身份证号码)：提交实名认证，结果经 QuickRegAgeCheckCallback 交给游戏
 */
class QuickRegResultCallback implements Action2<String, String> {
    private final Activity context;
    private final Action4<Boolean, Boolean, String, Integer> callback;
    private final String userId;

    QuickRegResultCallback(Activity context, Action4<Boolean, Boolean, String, Integer> callback, String userId) {
        this.context = context;
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public void onResult(String name, String idcard) {
        // The flag is set before the request is sent, so it is already in place when the reply
        // arrives.
        LTCertifiactionManager.setIsCurrentQuickReg(context, true);
        CertificationHelper.registerCertification(context, userId, name, idcard, new QuickRegAgeCheckCallback(this, callback, userId));
    }
}
