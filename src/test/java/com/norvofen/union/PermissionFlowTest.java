/*
 * Drives the permission flow through NorvofenUnity and PermissionUtil under Robolectric. It checks
 * which permissions are requested, what dialog follows a refusal, how the overlay and
 * install-source settings screens are opened, and where the permission lists are read from. setUp
 * clears the PermissionUtil singleton and keeps a copy of PropertyUtil.config so tests can set
 * flags on the live config. tearDown destroys NorvofenUnity and restores both that copy and the
 * ListsActivity overrides. Results from the init callback arrive as JSON strings in results, and
 * lastCode reads the code of the newest one.
 */
package com.norvofen.union;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;

import com.norvofen.union.extend.permission.PermissionUtil;
import com.norvofen.union.permission.PermissionTool;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.ext.DefaultPermission;
import com.unity3d.player.ext.NoDefaultRequestPermission;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    /**
     * The permissions requested when neither an asset nor a resource list is found; the lists test
     * shows that the first two are the necessary ones.
     */
    private static final String[] BUILT_IN = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};

    /** An app whose assets or resources are those of target/permission-lists.ap_ (src/test/android). */
    public static class ListsActivity extends Activity {
        /**
         * Static so a test can swap them in after the activity is built; null falls back to the
         * normal assets and resources, and tearDown resets both so later tests see the defaults.
         */
        static AssetManager assets;
        static Resources resources;

        @Override
        public AssetManager getAssets() {
            return assets != null ? assets : super.getAssets();
        }

        @Override
        public Resources getResources() {
            return resources != null ? resources : super.getResources();
        }
    }

    /**
     * Every JSON result string the SDK callback delivered, in order of arrival.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private Properties config;

    @Before
    public void setUp() {
        // Cleared so getInstance builds a fresh PermissionUtil that reads its lists from this
        // test's activity.
        PermissionUtil.instance = null;
        activity = Robolectric.buildActivity(ListsActivity.class).setup().get();
        // Called for its side effect of loading PropertyUtil.config; the returned value is not
        // used.
        PropertyUtil.getConfig(activity, "access_platform", "");
        // A copy is kept because tests set properties on the shared config itself, and tearDown
        // puts this copy back.
        config = (Properties) PropertyUtil.config.clone();
    }

    @After
    public void tearDown() {
        NorvofenUnity.destroy();
        PropertyUtil.config = config;
        ListsActivity.assets = null;
        ListsActivity.resources = null;
    }

    private int lastCode() throws Exception {
        // Throws when no result has arrived yet, because index -1 is out of range.
        return new JSONObject(results.get(results.size() - 1)).getInt("code");
    }

    @Test
    public void initWaitsForTheNecessaryPermissionsAndAsksAgainAfterARefusal() throws Exception {
        PropertyUtil.config.setProperty("RequestPermission", "true");
        // With RequestPermission on, init first asks for the built-in list and sends no result
        // until the necessary permissions are settled.
        NorvofenUnity.init(activity, false, true, results::add);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(BUILT_IN, request.requestedPermissions);
        // The grant is also recorded in the shadow application, so a later check of current state
        // sees READ_EXTERNAL_STORAGE as held.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        NorvofenUnity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
        // WRITE_EXTERNAL_STORAGE is necessary and still refused, so no init result has been sent.
        assertTrue(results.isEmpty());

        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message lists only the refused necessary permission in brackets; READ_PHONE_STATE is
        // refused too but is not necessary, so it is left out.
        assertEquals("游戏需要以下权限才能正常运行，请允许：\n[" + WRITE_EXTERNAL_STORAGE + "]", shadowOf(why).getMessage().toString());
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action is posted to the main looper, and idling runs it so the
        // second request is made.
        shadowOf(Looper.getMainLooper()).idle();
        request = shadowOf(activity).getLastRequestedPermission();
        // The retry asks only for permissions not yet held, so READ_EXTERNAL_STORAGE is dropped
        // and READ_PHONE_STATE is asked again.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE}, request.requestedPermissions);
        NorvofenUnity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        // Once the necessary write permission is granted, init finishes with code 100 even though
        // READ_PHONE_STATE is refused again.
        assertEquals(1, results.size());
        assertEquals(100, lastCode());
    }

    @Test
    public void overlayIsAskedAtInitAndItsResultHandledOnce() throws Exception {
        PropertyUtil.config.setProperty("RequestPermission", "true");
        PropertyUtil.config.setProperty("RequestFloatPermission", "true");
        // All built-in permissions are granted, so init completes at once with 100 and the overlay
        // request comes after it.
        shadowOf(activity.getApplication()).grantPermissions(BUILT_IN);
        ShadowSettings.setCanDrawOverlays(false);
        NorvofenUnity.init(activity, false, true, results::add);
        assertEquals(100, lastCode());

        // The overlay settings screen is started for a result and is scoped to this app through a
        // package: URI.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        NorvofenUnity.activityResult(DefaultPermission.REQUEST_OVERLAY, Activity.RESULT_CANCELED, null);
        // The same cancelled result is delivered twice, yet only one toast appears, so the second
        // delivery does nothing.
        NorvofenUnity.activityResult(DefaultPermission.REQUEST_OVERLAY, Activity.RESULT_CANCELED, null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("悬浮窗权限未开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsComeFromTheAssetThenTheResourceThenTheBuiltInOnes() {
        PermissionUtil util = PermissionUtil.getInstance();
        util.init(activity);
        // With no overrides the built-in lists apply, and DefaultPermission handles the requests.
        assertArrayEquals(BUILT_IN, util.getDefaultPermission());
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, util.getNecessaryRequestPermission());
        assertTrue(util.permissionInterface.getClass() == DefaultPermission.class);

        // An AssetManager over the packaged test lists, used first as resources only and later as
        // assets too.
        AssetManager lists = new AssetManager();
        lists.addAssetPath("target/permission-lists.ap_");
        // Only resources are overridden here, so the lists come from resource values.
        ListsActivity.resources = new Resources(lists, activity.getResources().getDisplayMetrics(), activity.getResources().getConfiguration());
        // The singleton is cleared before each init so the lists are read again.
        PermissionUtil.instance = null;
        util = PermissionUtil.getInstance();
        util.init(activity);
        assertArrayEquals(new String[]{READ_CONTACTS, CAMERA}, util.getDefaultPermission());
        assertArrayEquals(new String[]{READ_CONTACTS}, util.getNecessaryRequestPermission());
        assertTrue(util.permissionInterface.getClass() == DefaultPermission.class);

        // With assets overridden as well, the asset lists take precedence over the resource ones,
        // and the handler becomes NoDefaultRequestPermission.
        ListsActivity.assets = lists;
        PermissionUtil.instance = null;
        util = PermissionUtil.getInstance();
        util.init(activity);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, util.getDefaultPermission());
        assertArrayEquals(new String[]{CAMERA}, util.getNecessaryRequestPermission());
        assertTrue(util.permissionInterface instanceof NoDefaultRequestPermission);

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        List<List<String>> granted = new ArrayList<>();
        // Only CAMERA is held, so the callback receives just [CAMERA] and RECORD_AUDIO is never
        // requested from the system.
        util.askForDefaultPermission(granted::add, null);
        assertEquals(List.of(List.of(CAMERA)), granted);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void askingForPermissionsOverlayAndInstallFiresEachActionOnce() {
        PermissionUtil util = PermissionUtil.getInstance();
        util.init(activity);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        List<List<String>> granted = new ArrayList<>();
        List<List<String>> refused = new ArrayList<>();
        // A permission that is already granted goes straight to the granted callback with no
        // system request.
        util.askForPermission(granted::add, refused::add, CAMERA);
        assertEquals(List.of(List.of(CAMERA)), granted);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Only the missing READ_CONTACTS is requested; the held CAMERA is left out.
        util.askForPermission(granted::add, refused::add, CAMERA, READ_CONTACTS);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_CONTACTS}, request.requestedPermissions);
        // judgmentPermission is false while any listed permission is not held.
        assertFalse(util.judgmentPermission(CAMERA, READ_CONTACTS));
        // The denial is delivered twice, but refused gets one entry and granted keeps its earlier
        // single entry, so each request's callbacks fire once.
        for (int i = 0; i < 2; i++) {
            PermissionTool.onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        }
        assertEquals(List.of(List.of(READ_CONTACTS)), refused);
        assertEquals(1, granted.size());

        ShadowSettings.setCanDrawOverlays(true);
        List<Void> overlay = new ArrayList<>();
        // Overlays are already allowed, so the success action runs at once.
        util.askForOverlay(activity.getPackageName(), overlay::add, null);
        assertEquals(1, overlay.size());

        // With install permission withheld, askForInstallApk opens the unknown-app-sources
        // settings screen.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        util.askForInstallApk(activity.getPackageName());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // A cancelled result for that request code must be handled without throwing; nothing is
        // asserted after it.
        util.onActivityResult(DefaultPermission.REQUEST_INSTALL_APK, Activity.RESULT_CANCELED, null);
    }
}
