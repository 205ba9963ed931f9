/*
 * Contract for permission requests. Each ask method takes the activity, an action for the granted
 * case and one for the refused case. Answers reach the implementation through onActivityResult and
 * onRequestPermissionsResult. PermissionTool and FloatTool forward those calls from the activity.
 * hasPermissions answers directly, without a callback.
 */
package com.norvofen.union.extend.permission.base;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * 权限申请的实现，由 PermissionUtil 选择并调用
 */
public interface PermissionInterface {

    void askForDefaultPermission(Activity activity, PermissionAction<List<String>> permissionAction, PermissionAction<List<String>> refuse,
                                 String[] necessaryPermissions, String[] defaultPermissions);

    boolean hasPermissions(Activity activity, String... permissions);

    void askForPermission(Activity activity, PermissionAction<List<String>> permissionAction, PermissionAction<List<String>> refuse,
                          String... permissions);

    void askForOverlay(Activity activity, String packageName, PermissionAction<Void> permissionAction, PermissionAction<Void> refuse);

    void askForInstallApk(Activity activity, String packageName, PermissionAction<Void> permissionAction, PermissionAction<Void> refuse);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
