/*
 * Requests the overlay permission through the PermissionUtil singleton. A grant is only logged; a
 * refusal shows a long toast. The answer comes back through onActivityResult, so the activity
 * forwards its results here for either action to run.
 */
package com.norvofen.union.permission;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.norvofen.union.extend.permission.PermissionUtil;
import com.norvofen.union.extend.permission.base.PermissionAction;
import com.norvofen.union.platform.NorvofenAdapter;

/**
 * 悬浮窗权限，结果由 activityResult 传回
 */
public class FloatTool {
    private static final String TAG = "FloatTool";

    public static void RequestOverlayPermission(final Activity activity) {
        // PermissionUtil is re-initialised with this activity on every request, before
        // askForOverlay.
        PermissionUtil.getInstance().init(activity);
        PermissionUtil.getInstance().askForOverlay(activity.getPackageName(), new PermissionAction<Void>() {
            @Override
            public void onAction(Void v) {
                NorvofenAdapter.ShowLog(TAG, "悬浮窗权限已开启");
            }
        }, new PermissionAction<Void>() {
            @Override
            public void onAction(Void v) {
                Toast.makeText(activity, "悬浮窗权限未开启", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Hands the result to the shared PermissionUtil instance.
        PermissionUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
