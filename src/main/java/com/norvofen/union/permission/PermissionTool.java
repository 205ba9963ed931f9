/*
 * Requests the default permission set at startup and calls PermissionCallBack.Success once the
 * grant action fires. If necessary permissions are refused, a non-cancelable dialog lists them,
 * and its only button starts Request again. The player therefore loops until granting, and Success
 * is never reached on the refuse path. Both result methods are forwarded from the activity,
 * because PermissionUtil answers through them.
 */
package com.norvofen.union.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvofen.union.extend.permission.PermissionUtil;
import com.norvofen.union.extend.permission.base.PermissionAction;
import com.norvofen.union.platform.NorvofenAdapter;

import java.util.List;

/**
 * 启动时申请权限，必要权限全部获得后回调 Success，被拒绝时说明原因并再次申请
 */
public class PermissionTool {
    private static final String TAG = "PermissionTool";

    public interface PermissionCallBack {
        void Success();
    }

    public static void Request(final Activity activity, final PermissionCallBack callBack) {
        // Re-initialised on every call, including each retry from the dialog.
        PermissionUtil.getInstance().init(activity);
        PermissionUtil.getInstance().askForDefaultPermission(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> granted) {
                NorvofenAdapter.ShowLog(TAG, "已获得权限: " + granted);
                callBack.Success();
            }
        }, new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> refused) {
                NorvofenAdapter.ShowLog(TAG, "被拒绝的必要权限: " + refused);
                // setCancelable(false) stops back or outside taps from dismissing the dialog, so
                // its button is the only way out.
                new AlertDialog.Builder(activity)
                        .setTitle("权限申请")
                        .setMessage("游戏需要以下权限才能正常运行，请允许：\n" + refused)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each retry is a fresh request started from the click handler,
                                // not a nested call on the same stack.
                                Request(activity, callBack);
                            }
                        })
                        .show();
            }
        });
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PermissionUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Goes through permissionInterface directly, unlike onActivityResult, which uses
        // PermissionUtil's own method.
        PermissionUtil.getInstance().permissionInterface.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
