/*
 * Handles runtime permissions, the overlay setting and the install-unknown-apps setting for an
 * Activity. A request that is already satisfied fires its success callback at once. Otherwise the
 * callbacks are kept in fields until the host Activity forwards onRequestPermissionsResult or
 * onActivityResult. Each kind of request holds one pending pair, so a new request of the same kind
 * overwrites the older one. Before a callback fires, its pending pair is cleared, so each pair
 * fires at most once.
 */
package com.unity3d.player.ext;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norvofen.union.extend.permission.base.PermissionAction;
import com.norvofen.union.extend.permission.base.PermissionInterface;
import com.norvofen.union.extend.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 默认的权限实现：运行时权限申请，悬浮窗和安装未知应用的设置页。每个回调只触发一次。
 */
public class DefaultPermission implements PermissionInterface {

    /**
     * These request codes tell the forwarded results apart. The host has to pass them through
     * unchanged.
     */
    public static final int REQUEST_PERMISSION = 0x5101;
    public static final int REQUEST_OVERLAY = 0x5102;
    public static final int REQUEST_INSTALL_APK = 0x5103;

    private PermissionAction<List<String>> permissionAction;
    private PermissionAction<List<String>> refuse;
    private String[] necessaryPermissions;
    private PermissionAction<Void> overlayAction;
    private PermissionAction<Void> overlayRefuse;
    private PermissionAction<Void> installAction;
    private PermissionAction<Void> installRefuse;

    @Override
    public void askForDefaultPermission(Activity activity, PermissionAction<List<String>> permissionAction, PermissionAction<List<String>> refuse,
                                        String[] necessaryPermissions, String[] defaultPermissions) {
        // The necessary permissions decide success or refusal. The default list is what actually
        // gets requested.
        request(activity, permissionAction, refuse, necessaryPermissions, defaultPermissions);
    }

    @Override
    public boolean hasPermissions(Activity activity, String... permissions) {
        // Counts matches, so this is true only when every listed permission is already granted.
        return held(activity, permissions).size() == permissions.length;
    }

    @Override
    public void askForPermission(Activity activity, PermissionAction<List<String>> permissionAction, PermissionAction<List<String>> refuse,
                                 String... permissions) {
        // In this path, every requested permission is also treated as necessary.
        request(activity, permissionAction, refuse, permissions, permissions);
    }

    private void request(Activity activity, PermissionAction<List<String>> permissionAction, PermissionAction<List<String>> refuse,
                         String[] necessaryPermissions, String[] permissions) {
        // Only missing permissions are requested. For example, asking for [A, B] while A is
        // already granted requests just B.
        List<String> missing = new ArrayList<String>(Arrays.asList(permissions));
        missing.removeAll(held(activity, permissions));
        if (missing.isEmpty()) {
            // When everything is already held, the success callback gets the full requested list.
            fire(permissionAction, Arrays.asList(permissions));
            return;
        }
        // The callbacks are stored before the system request starts, because the result arrives
        // later through onRequestPermissionsResult.
        this.permissionAction = permissionAction;
        this.refuse = refuse;
        this.necessaryPermissions = necessaryPermissions;
        Logger.i("request permissions: " + missing);
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSION);
    }

    /**
     * 已获得的权限
     */
    protected List<String> held(Activity activity, String... permissions) {
        List<String> held = new ArrayList<String>();
        for (String permission : permissions) {
            // Each permission is checked against this process, whether or not the Activity holds
            // it.
            if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                held.add(permission);
            }
        }
        return held;
    }

    @Override
    public void askForOverlay(Activity activity, String packageName, PermissionAction<Void> permissionAction, PermissionAction<Void> refuse) {
        // Below Android M there is no runtime overlay switch, so success fires without opening
        // settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            fire(permissionAction, null);
            return;
        }
        overlayAction = permissionAction;
        overlayRefuse = refuse;
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)), REQUEST_OVERLAY);
    }

    @Override
    public void askForInstallApk(Activity activity, String packageName, PermissionAction<Void> permissionAction, PermissionAction<Void> refuse) {
        // Below Android O there is no per-app install switch, so success fires immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()) {
            fire(permissionAction, null);
            return;
        }
        installAction = permissionAction;
        installRefuse = refuse;
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + packageName)), REQUEST_INSTALL_APK);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY) {
            // The resultCode is ignored. The outcome comes from reading the setting again after
            // the user returns from the settings page.
            PermissionAction<Void> action = Settings.canDrawOverlays(activity) ? overlayAction : overlayRefuse;
            // The pending pair is cleared before firing, so the callback can safely start a new
            // request.
            overlayAction = overlayRefuse = null;
            fire(action, null);
        } else if (requestCode == REQUEST_INSTALL_APK) {
            PermissionAction<Void> action = activity.getPackageManager().canRequestPackageInstalls() ? installAction : installRefuse;
            installAction = installRefuse = null;
            fire(action, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A result with another request code, or one that arrives with nothing pending, is
        // ignored.
        String[] necessary = necessaryPermissions;
        if (requestCode != REQUEST_PERMISSION || necessary == null) {
            return;
        }
        PermissionAction<List<String>> granted = permissionAction;
        PermissionAction<List<String>> refused = refuse;
        permissionAction = refuse = null;
        necessaryPermissions = null;
        List<String> grantedList = new ArrayList<String>();
        // Both arrays are bounded. Android delivers empty arrays when the request is interrupted,
        // and then nothing counts as granted here.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedList.add(permissions[i]);
            }
        }
        List<String> refusedNecessary = new ArrayList<String>();
        for (String permission : necessary) {
            // A necessary permission counts as refused only if it was not granted now and is not
            // already held. For example, with necessary [A, B], A already held and only B
            // requested, granting B fires success with [B].
            if (!grantedList.contains(permission) && held(activity, permission).isEmpty()) {
                refusedNecessary.add(permission);
            }
        }
        if (refusedNecessary.isEmpty()) {
            // The success callback receives only the permissions granted in this reply, not the
            // ones held earlier.
            fire(granted, grantedList);
        } else {
            fire(refused, refusedNecessary);
        }
    }

    /**
     * Skips null callbacks, so callers can omit either one.
     */
    protected static <T> void fire(PermissionAction<T> action, T value) {
        if (action != null) {
            action.onAction(value);
        }
    }
}
