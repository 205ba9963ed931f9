/*
 * Robolectric tests that drive NorvofenUnity end to end against a UnionServer started as a proxy.
 * Each JSON result sent to the listener is added to results, and the tests check the codes in
 * order. Dialogs are answered through Robolectric shadows and the Screen helpers. Each test starts
 * from a fresh Activity and restores the loaded configuration afterwards.
 */
package com.norvofen.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.norvofen.union.example.Screen;
import com.norvofen.union.util.PropertyUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.UnionServer;

@RunWith(RobolectricTestRunner.class)
public class NorvofenUnityTest {

    /**
     * A thread-safe list, because results can arrive from other threads while the test thread
     * polls it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Activity activity;
    private UnionServer union;
    private Properties config;

    @Before
    public void setUp() throws Exception {
        union = UnionServer.startAsProxy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PropertyUtil.getConfig(activity, "access_platform", "");
        // A copy of the configuration is kept, because tests change properties such as
        // access_platform and tearDown must put the original back.
        config = (Properties) PropertyUtil.config.clone();
    }

    @After
    public void tearDown() {
        // Destroy runs first, so the next test can call init again and the adapter is gone before
        // the server stops.
        NorvofenUnity.destroy();
        PropertyUtil.config = config;
        union.stop();
    }

    /**
     * Waits for count results and then asserts there are exactly count, so an extra result also
     * fails. It returns the last one parsed. For example, result(2) checks there are two results
     * and parses the second.
     */
    private JSONObject result(int count) throws Exception {
        Screen.waitFor(() -> results.size() >= count);
        assertEquals(count, results.size());
        return new JSONObject(results.get(count - 1));
    }

    private void init() throws Exception {
        NorvofenUnity.init(activity, false, true, results::add);
        assertEquals(100, result(1).getInt("code"));
    }

    private AlertDialog loginDialog(String user) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null user presses the negative button. Any other user is typed into the first text
        // field and submitted with the positive button.
        if (user == null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            Screen.editTexts(dialog).get(0).setText(user);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    private AlertDialog payDialog(String amount) {
        // Takes the dialog shown after the latest one, types the amount and submits it.
        AlertDialog dialog = Screen.nextDialog(ShadowDialog.getLatestDialog());
        Screen.editTexts(dialog).get(0).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void initAnswersTheListenerOrUnityAndNeedsAPlatform() throws Exception {
        init();
        NorvofenUnity.destroy();

        // The second init passes a message name instead of a listener, so the result has to arrive
        // as a UnitySendMessage to SDKLinkUI.OnInit with code 100.
        Screen.listenToUnity();
        Screen.unity.clear();
        NorvofenUnity.init(activity, false, true, "OnInit");
        Screen.waitFor(() -> !Screen.unity.isEmpty());
        String line = Screen.unity.take();
        assertTrue(line, line.startsWith("UnitySendMessage SDKLinkUI.OnInit: "));
        assertEquals(100, new JSONObject(line.substring(line.indexOf(": ") + 2)).getInt("code"));
        NorvofenUnity.destroy();

        // With an empty platform, login adds no result and sends nothing to Unity. It only logs
        // that the adapter is null.
        PropertyUtil.config.setProperty("access_platform", "");
        NorvofenUnity.init(activity, false, true, results::add);
        NorvofenUnity.login();
        Screen.waitFor(() -> true);
        assertEquals(1, results.size());
        assertTrue(Screen.unity.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("NorvofenUnity").stream().anyMatch(l -> l.msg.equals("执行 mAdapter == null")));
    }

    @Test
    public void loginAnswersTheServersUserOrRefusalOrCancel() throws Exception {
        init();
        NorvofenUnity.login();
        // Logging in as admin3 gives code 110 at the second result, with a non-empty uid,
        // user_type 3, isAdult false and userAge "0".
        loginDialog("admin3");
        JSONObject content = result(2).getJSONObject("data").getJSONObject("content");
        assertEquals(110, new JSONObject(results.get(1)).getInt("code"));
        assertFalse(content.getString("uid").isEmpty());
        assertEquals(3, content.getInt("user_type"));
        assertFalse(content.getBoolean("isAdult"));
        assertEquals("0", content.getString("userAge"));

        NorvofenUnity.login();
        // The user "guest" gives code 111, and cancelling the dialog gives 112. Each result must
        // be the only new one.
        loginDialog("guest");
        assertEquals(111, result(3).getInt("code"));

        NorvofenUnity.login();
        loginDialog(null);
        assertEquals(112, result(4).getInt("code"));
    }

    @Test
    public void switchAccountLogsInAfreshThenLogoutAndQuitByChoice() throws Exception {
        init();
        NorvofenUnity.login();
        loginDialog("admin1");
        String first = result(2).getJSONObject("data").getJSONObject("content").getString("uid");
        // Switching accounts shows the login dialog again, and the second login must return a
        // different uid.
        NorvofenUnity.switchAccount();
        loginDialog("admin2");
        JSONObject second = result(3);
        assertEquals(110, second.getInt("code"));
        assertNotEquals(first, second.getJSONObject("data").getJSONObject("content").getString("uid"));

        NorvofenUnity.logout();
        assertEquals(150, result(4).getInt("code"));

        // Each quit opens a new list dialog. Picking item choice must give code 130 + choice as
        // result 8 - choice: choice 3 gives 133 as result 5, and choice 0 gives 130 as result 8.
        for (int choice = 3; choice >= 0; choice--) {
            AlertDialog previous = (AlertDialog) ShadowDialog.getLatestDialog();
            NorvofenUnity.quit();
            shadowOf(Screen.nextDialog(previous).getListView()).performItemClick(choice);
            assertEquals(130 + choice, result(8 - choice).getInt("code"));
        }
        // At least one of the four choices has to leave the Activity finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payIsNotifiedOnlyForALoggedInUserAndAPositiveAmount() throws Exception {
        init();
        // Paying before any login gives 141 at once, without a pay dialog.
        NorvofenUnity.pay("{\"MoneyAmount\":\"600\"}");
        assertEquals(141, result(2).getInt("code"));

        NorvofenUnity.login();
        loginDialog("admin5");
        result(3);
        // The common parameters are set before paying, and the 600 payment then gives 140.
        NorvofenUnity.setCommon("{\"LtAppId\":\"1001\",\"LtInstantId\":\"8001\",\"LtReserve\":\"\"}");
        NorvofenUnity.pay("{\"MoneyAmount\":\"600\"}");
        AlertDialog pay = payDialog("600");
        assertEquals(140, result(4).getInt("code"));

        // An empty amount and "0" each open a refusal dialog with the given message and add no
        // result, so the count must still be 4.
        for (String amount : new String[]{"", "0"}) {
            NorvofenUnity.pay("{}");
            pay = payDialog(amount);
            AlertDialog refusal = Screen.nextDialog(pay);
            assertEquals("支付金额不正确", shadowOf(refusal).getMessage().toString());
            refusal.dismiss();
        }
        Screen.waitFor(() -> true);
        assertEquals(4, results.size());

        NorvofenUnity.pay("{}");
        // The negative button in the pay dialog gives 142.
        Screen.nextDialog(ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(142, result(5).getInt("code"));

        NorvofenUnity.pay("{}");
        AlertDialog last = Screen.nextDialog(ShadowDialog.getLatestDialog());
        // The server is stopped before submitting, so this payment must fail with 141.
        union.stop();
        Screen.editTexts(last).get(0).setText("600");
        last.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(141, result(6).getInt("code"));
    }

    @Test
    public void payConfirmShowsTheAmountInYuanAndTheMergedProduct() throws Exception {
        PropertyUtil.config.setProperty("norvofen_showpayconfirm", "true");
        init();
        NorvofenUnity.setCommon("{\"ProductName\":\"60钻石\"}");
        NorvofenUnity.pay("{\"MoneyAmount\":\"650\"}");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The amount is in cents: 650 is shown as ￥6.50, using the product name from setCommon.
        assertEquals("花费￥6.50元购买“60钻石”？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(141, result(2).getInt("code"));
    }

    @Test
    public void forwardersReachTheAdapterOnlyBetweenInitAndDestroy() throws Exception {
        // These three calls come before init. onKeyDown still returns true, and each call logs a
        // null adapter.
        NorvofenUnity.pause();
        NorvofenUnity.extension("share", "{}");
        assertTrue(NorvofenUnity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        init();
        NorvofenUnity.showToolbar();
        Screen.waitFor(() -> true);
        assertEquals("显示工具条", ShadowToast.getTextOfLatestToast());
        NorvofenUnity.hideToolbar();
        Screen.waitFor(() -> true);
        assertEquals("隐藏工具条", ShadowToast.getTextOfLatestToast());
        NorvofenUnity.extension("share", "{}");
        NorvofenUnity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        NorvofenUnity.destroy();
        // This resume comes after destroy, so it is the fourth null-adapter log: pause, extension
        // and onKeyDown before init, plus this one.
        NorvofenUnity.resume(activity);
        Screen.waitFor(() -> true);
        List<String> logs = ShadowLog.getLogsForTag("NorvofenAdapter").stream().map(l -> l.msg).toList();
        // Each forwarded call must reach the adapter exactly once, which means the calls made
        // before init and after destroy were dropped.
        assertEquals(1, Collections.frequency(logs, "执行拓展接口：share|{}"));
        assertEquals(1, Collections.frequency(logs, "NorvofenAdapter.onBackPressed()"));
        assertEquals(1, Collections.frequency(logs, "NorvofenAdapter.onDestroy()"));
        assertEquals(4, ShadowLog.getLogsForTag("NorvofenUnity").stream().filter(l -> l.msg.equals("mAdapter == null")).count());
    }

    @Test
    public void configDeviceParamAndUuid() throws Exception {
        // This lookup depends on the test configuration having lt_appid set to 1001. A missing key
        // returns the given default.
        assertEquals("1001", NorvofenUnity.getConfig(activity, "lt_appid", ""));
        assertEquals("x", NorvofenUnity.getConfig(activity, "no_such_key", "x"));
        JSONObject device = new JSONObject(NorvofenUnity.getConfig(activity, "DEVICE_PARAM", "{}"));
        assertFalse(device.getString("uuid").isEmpty());
        assertFalse(device.getString("oaid").isEmpty());

        // an ordinary app on recent Android may not read the phone state: the android id still tells devices apart
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        String uuid = NorvofenUnity.getUuidByActivity(activity);
        // 36 characters is the standard UUID text form. The value must stay the same between calls
        // until ANDROID_ID changes.
        assertEquals(36, uuid.length());
        assertEquals(uuid, NorvofenUnity.getUuidByActivity(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        assertNotEquals(uuid, NorvofenUnity.getUuidByActivity(activity));
        // A game-supplied defaultUuid overrides both lookups. It is reset in finally so later
        // tests get the computed value again.
        Norvofen.defaultUuid = "game-uuid";
        try {
            assertEquals("game-uuid", NorvofenUnity.getUuid());
            assertEquals("game-uuid", NorvofenUnity.getUuidByActivity(activity));
        } finally {
            Norvofen.defaultUuid = "";
        }
    }
}
