/*
 * Holds one lazily created instance that, once bound to an Activity by init, resolves a default
 * and a necessary permission list and picks a PermissionInterface strategy. Every request, check
 * and activity-result call is then forwarded to that strategy together with the stored activity.
 * Each list comes from a properties asset first, then a string-array resource, then a hard-coded
 * set. init must run before the forwarding methods, which dereference permissionInterface and
 * activity without checks. checkRunOnUIThread runs a task inline on the main thread, or posts it
 * through the activity from any other thread.
 */
package com.norvofen.union.extend.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norvofen.union.extend.permission.base.PermissionAction;
import com.norvofen.union.extend.permission.base.PermissionInterface;
import com.norvofen.union.extend.util.Logger;
import com.norvofen.union.extend.util.ResUtil;
import com.unity3d.player.ext.DefaultPermission;
import com.unity3d.player.ext.NoDefaultRequestPermission;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PermissionUtil {

    /**
     * Created on the first getInstance call; being public and non-final, it can also be assigned
     * directly.
     */
    public static PermissionUtil instance;

    public Activity activity;

    public PermissionInterface permissionInterface;

    /**
     * Null until init runs; init gives both lists a non-null value in every branch, although a
     * config key with only blank entries yields an empty array.
     */
    public String[] defaultPermission = null;
    public String[] necessaryPermission = null;


    public static PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    public final String[] getDefaultPermission() {
        return defaultPermission;
    }


    /**
     * 初始化权限
     */
    public void init(Activity activity) {
        // Only the first activity is kept. Later calls return at once, even with a different
        // Activity, so the lists and the strategy stay fixed for this instance.
        if (this.activity != null) return;
        this.activity = activity;
        // 初始化默认权限列表
        InputStream is = null;
        String[] permGroup = null;
        String[] permNeccesaryGroup = null;
        // If the asset cannot be opened, the IOException is printed, both groups stay null, and
        // the resource and hard-coded fallbacks below apply.
        try {
            is = activity.getAssets().open("joygame_permission.pro");
            Properties props = new Properties();
            props.load(is);

            // A present key overrides even when its value is blank: "" splits to {""}, that entry
            // is dropped, and permGroup becomes an empty array, so needRequestDefaultPermission
            // later returns false.
            if (props.containsKey("permission_override_default_permission")) {
                String permission = props.getProperty("permission_override_default_permission").trim();
                Logger.i("permission_override_default_permission:" + permission);

                List<String> permSet = new ArrayList<String>();
                // Entries are separated by ";", trimmed, and blank entries are dropped, so "a; ;b"
                // yields {a, b}.
                for (String val : permission.split(";")) {
                    if (val != null && val.trim().length() > 0) {
                        permSet.add(val.trim());
                    }
                }
                permGroup = new String[permSet.size()];
                for (int i = 0; i < permSet.size(); i++) {
                    permGroup[i] = permSet.get(i);
                }
            }

            // Parsed the same way as the default list; for example "a;;b " yields {a, b}.
            if (props.containsKey("permission_override_necessary_permission")) {
                String permission = props.getProperty("permission_override_necessary_permission").trim();
                Logger.i("permission_override_necessary_permission:" + permission);

                List<String> permSet = new ArrayList<String>();
                for (String val : permission.split(";")) {
                    if (val != null && val.trim().length() > 0) {
                        permSet.add(val.trim());
                    }
                }
                permNeccesaryGroup = new String[permSet.size()];
                for (int i = 0; i < permSet.size(); i++) {
                    permNeccesaryGroup[i] = permSet.get(i);
                }
            }


            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The resource is consulted only when the asset was missing or lacked this key.
        if (permGroup == null) {
            permGroup = ResUtil.getStringArrayWithContext("permission_override_default_permission", activity);
        }

        if (permGroup != null) {
            defaultPermission = permGroup;
        }else{
            // Last fallback, used only when neither the asset nor the resource gave a list.
            defaultPermission = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
        }

        if (permNeccesaryGroup == null) {
            permNeccesaryGroup = ResUtil.getStringArrayWithContext("permission_override_necessary_permission", activity);

        }

        if(permNeccesaryGroup != null){
            necessaryPermission = permNeccesaryGroup;
        }else{
            necessaryPermission=new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }


        // Only whether this asset opens matters: if it does, NoDefaultRequestPermission is used,
        // otherwise DefaultPermission.
        try {
            is = this.activity.getAssets().open("xx_permission.pro");
            // This assignment is reached only when the marker asset opened, because open throws
            // before it otherwise.
            this.permissionInterface = new NoDefaultRequestPermission();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Still null here exactly when the marker asset failed to open, since init runs this code
        // only once.
        if (this.permissionInterface == null) {
            this.permissionInterface = new DefaultPermission();
        }

    }

    public String[] getNecessaryRequestPermission(){
        return necessaryPermission;
    }

    /**
     * 判断是否需求获取默认权限
     *
     * @return 是否需要获取
     */
    public boolean needRequestDefaultPermission() {
        // Only the default list decides this; the necessary list is not consulted.
        String[] permissions = getDefaultPermission();
        return permissions != null && permissions.length > 0;
    }

    /**
     * 请求默认权限
     *
     * @param permissionAction 成功权限回调
     */
    public void askForDefaultPermission(final PermissionAction<List<String>> permissionAction, final PermissionAction<List<String>> refuse) {
        if (needRequestDefaultPermission()) {
            // The strategy receives the necessary list first and the default list second, along
            // with both callbacks.
            permissionInterface.askForDefaultPermission(activity, permissionAction, refuse, getNecessaryRequestPermission(),getDefaultPermission());
        } else {
            Logger.i("getDefaultRequestPermission is empty!");
            // With no default permissions, the success callback runs at once with null rather than
            // an empty list. refuse is never called, and an exception thrown by the callback is
            // printed and swallowed.
            if (permissionAction != null) {
                try {
                    permissionAction.onAction(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断权限
     *
     * @param permissions 权限列表
     * @return 是否能够访问所有权权限
     */
    public boolean judgmentPermission(String... permissions) {
        // Depends on init having set permissionInterface and activity.
        return permissionInterface.hasPermissions(activity, permissions);
    }

    /**
     * 申请权限
     *
     * @param permissionAction 成功回调
     * @param refuse           权限失败回调
     * @param permissions      权限列表
     */
    public void askForPermission(final PermissionAction<List<String>> permissionAction, final PermissionAction<List<String>> refuse,
                                 String... permissions) {
        permissionInterface.askForPermission(activity, permissionAction, refuse, permissions);
    }

    /**
     * 开启悬浮窗申请监听
     *
     * @param packageName      当前应用包名
     * @param permissionAction 权限开启成功回调
     * @param refuse           权限获取失败回调
     */
    public void askForOverlay(String packageName, final PermissionAction<Void> permissionAction, final PermissionAction<Void> refuse) {
        permissionInterface.askForOverlay(activity, packageName, permissionAction, refuse);
    }

    /**
     * 申请安装权限
     *
     * @param packageName 当前应用包名
     */
    public void askForInstallApk(String packageName) {
        // Passes null for both callbacks, so the caller gets no result notice from this path.
        permissionInterface.askForInstallApk(activity, packageName, null, null);
    }

    /**
     * 权限回调
     *
     * @param requestCode 启动时请求码
     * @param resultCode  结果码
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the host's result to the strategy along with the stored activity.
        permissionInterface.onActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * 检查是否在主线程，如果不是，则使用runOnUiThread调用
     *
     * @see Activity#runOnUiThread(Runnable)
     */
    public void checkRunOnUIThread(Runnable action) {
        // 当前主线程的looper在安卓源码中是唯一的，与当前线程自然也就是唯一的
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posts the action and returns before it runs; on the main thread it runs inline and
            // synchronously instead.
            activity.runOnUiThread(action);
        } else {
            action.run();
        }
    }

}
