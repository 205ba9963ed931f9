/*
 * Collects a real name and an 18-character ID number, and hands both to an Action2 only when they
 * pass a local check. The submit button gets its real click handler in show(), after the dialog
 * exists, so that bad input keeps the dialog open and shows a toast instead.
 */
package com.obtalor.certification.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtalor.certification.listener.Action2;

/**
 * 快速实名：输入姓名和身份证号码，回调 (姓名, 身份证号码)；空的或格式不对的输入不关闭对话框
 */
public class QuickloginDialog extends AlertDialog {
    /**
     * Kept as fields because the click handler installed in show() reads them after the
     * constructor has returned.
     */
    private final EditText nameEdit;
    private final EditText idcardEdit;
    private final Action2<String, String> action;

    public QuickloginDialog(Context context, String userId, Action2<String, String> action) {
        super(context);
        this.action = action;
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        int dp10 = (int) (10 * dp);
        layout.setPadding(dp10, dp10, dp10, dp10);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(context);
        nameEdit.setHint("请输入真实姓名");
        layout.addView(nameEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        idcardEdit = new EditText(context);
        idcardEdit.setHint("请输入18位身份证号码");
        layout.addView(idcardEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(false);
        setTitle("实名认证（账号：" + userId + "）");
        setView(layout);
        // A null listener still creates the button, so getButton can return it after show().
        setButton(BUTTON_POSITIVE, "提交", (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        super.show();
        // getButton returns the view only once the dialog has been shown. Setting the View
        // listener replaces AlertDialog's own handler, which would otherwise close the dialog on
        // every tap, even when the input is invalid.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String idcard = idcardEdit.getText().toString().trim();
                // The name only has to be non-empty. The ID must be 17 digits followed by a digit
                // or X/x, so 17 digits then "x" passes, while 16 digits then "X", or a letter in
                // the middle, fails.
                if (name.isEmpty() || !idcard.matches("[0-9]{17}[0-9Xx]")) {
                    Toast.makeText(getContext(), "请输入正确的姓名和18位身份证号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is closed before the callback runs, so the callback is free to show
                // the next dialog.
                dismiss();
                action.onResult(name, idcard);
            }
        });
    }
}
