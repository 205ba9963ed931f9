/*
 * Shows an anti-addiction notice whose title, message and single button all come from small
 * integer codes. The constructor maps the codes to text, and the button either finishes the
 * Activity or just closes the dialog. GameTimeTipRunnable builds it with the Activity from
 * CertifiactionConfig.
 */
package com.obtalor.certification.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 防沉迷提示。bodymsg：1 距22:00还有5分钟，2 22:00至次日8:00不能游戏，3 今日时长还剩5分钟，
 * 4 今日时长已用完，8 游客时间已用完；button：1 退出游戏，2 知道了
 */
public class PreventAddictionDialogV2 extends AlertDialog {

    public PreventAddictionDialogV2(final Activity activity, int titletype, int bodymsg, final int button, String playtime) {
        super(activity);
        // Title code 1 gives the health notice title. Every other value gives the generic one.
        setTitle(titletype == 1 ? "健康游戏提示" : "提示");
        setMessage(body(bodymsg, playtime));
        setButton(BUTTON_POSITIVE, button == 1 ? "退出游戏" : "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only button code 1 ends the game. For any other code the click just lets
                // AlertDialog close the dialog.
                if (button == 1) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Codes 3 and 4 insert playtime exactly as passed, so the caller formats the hours. An unknown
     * code, such as 5, gives an empty message rather than an error.
     */
    private static String body(int bodymsg, String playtime) {
        switch (bodymsg) {
            case 1:
                return "距离22:00还有5分钟，22:00至次日8:00将无法进行游戏，请合理安排游戏时间。";
            case 2:
                return "根据国家防沉迷规定，每日22:00至次日8:00不能为未成年人提供游戏服务，请退出游戏。";
            case 3:
                return "您今日的游戏时间（" + playtime + "小时）还剩5分钟，请合理安排游戏时间。";
            case 4:
                return "您今日的游戏时间（" + playtime + "小时）已用完，请退出游戏，注意休息。";
            case 8:
                return "您的游客体验时间已用完，请实名认证后继续游戏。";
            default:
                return "";
        }
    }
}
