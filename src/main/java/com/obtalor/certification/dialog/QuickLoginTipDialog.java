/*
 * Asks the user to complete real-name verification and reports the answer as a Boolean: true for
 * verify, false for guest play. When canPlayAsGuest is false, the message says guest time is used
 * up and only the verify button exists.
 */
package com.obtalor.certification.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.listener.Action;

/**
 * 实名认证提示：去实名 -> true；游客试玩（仅在游客时间未用完时显示） -> false
 */
public class QuickLoginTipDialog extends AlertDialog {

    public QuickLoginTipDialog(Context context, boolean canPlayAsGuest, final Action<Boolean> action) {
        super(context);
        setCancelable(false);
        setTitle("实名认证");
        // The guest message includes GUEST_GAME_TIME_LIMIT, so it reads 60 minutes as long as that
        // constant stays 60.
        setMessage(canPlayAsGuest ? "根据国家防沉迷规定，游戏用户需要进行实名认证。未实名的游客可体验" + CertifiactionConfig.GUEST_GAME_TIME_LIMIT + "分钟。"
                : "您的游客体验时间已用完，请实名认证后继续游戏。");
        setButton(BUTTON_POSITIVE, "去实名认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.onResult(true);
            }
        });
        // Without this button, and with cancel disabled, the user can only choose verification.
        if (canPlayAsGuest) {
            setButton(BUTTON_NEGATIVE, "游客试玩", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action.onResult(false);
                }
            });
        }
    }
}
