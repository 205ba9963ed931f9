/*
 * Builds a plain phone-login dialog in code and reports the user's choice through an Action2 as
 * (isGuest, phone). A tap on login passes false with the trimmed number. The guest button is added
 * only when canPlayAsGuest is true, and it passes true with an empty string.
 */
package com.obtalor.certification.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obtalor.certification.listener.Action2;

/**
 * 手机号登录，回调 (是否游客, 手机号)；游客按钮仅在游客时间未用完时显示
 */
public class LTloginDialog extends AlertDialog {

    public LTloginDialog(Context context, boolean canPlayAsGuest, final Action2<Boolean, String> action) {
        super(context);
        // Turns dp into pixels. At density 2.0 the padding is 20px, and at 1.5 the cast gives 15.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        int dp10 = (int) (10 * dp);
        layout.setPadding(dp10, dp10, dp10, dp10);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText phoneEdit = new EditText(context);
        phoneEdit.setHint("请输入手机号");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Back presses and outside taps cannot close the dialog, so the callback is reached only
        // through a button. Without the guest button, login is the only way out.
        setCancelable(false);
        setTitle("手机号登录");
        setView(layout);
        setButton(BUTTON_POSITIVE, "登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number is only trimmed, not checked, so an empty or malformed string can
                // reach the callback.
                action.onResult(false, phoneEdit.getText().toString().trim());
            }
        });
        if (canPlayAsGuest) {
            setButton(BUTTON_NEGATIVE, "游客登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action.onResult(true, "");
                }
            });
        }
    }
}
