/*
 * A DefaultPermission that requests nothing when the game starts. It reports which of the default
 * permissions are already held and leaves every other request to the parent class.
 */
package com.unity3d.player.ext;

import android.app.Activity;

import com.norvofen.union.extend.permission.base.PermissionAction;

import java.util.List;

/**
 * 存在 assets/xx_permission.pro 时使用：启动时不申请权限，只报告已获得的权限
 */
public class NoDefaultRequestPermission extends DefaultPermission {

    @Override
    public void askForDefaultPermission(Activity activity, PermissionAction<List<String>> permissionAction, PermissionAction<List<String>> refuse,
                                        String[] necessaryPermissions, String[] defaultPermissions) {
        // Success always fires, even with an empty list. The refuse callback is never used in this
        // path.
        fire(permissionAction, held(activity, defaultPermissions));
    }
}
