/*
 * Exercises LTCertifiactionManager.doLTCertifiactionLogic through its dialogs and a local
 * CertificationServer, recording each callback as the list (certified, guest, account, age). setUp
 * points CertifiactionConfig at the server and this activity, starts offline with phone binding
 * open and addiction prevention on. Tests that need the name and ID-card form close phone binding
 * first. Server answers come back after the call returns, so await sleeps and idles the main
 * looper until the expected number of results is present. latest, click and fill act on the newest
 * AlertDialog.
 */
package com.obtalor.certification.utils;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norvofen.union.example.Screen;
import com.obtalor.certification.api.CertifiactionAPI;
import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.listener.Action4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import standin.CertificationServer;

@RunWith(RobolectricTestRunner.class)
public class LTCertifiactionManagerTest {

    private final List<List<Object>> results = new ArrayList<>();
    /**
     * Stores the four callback arguments in order as one list.
     */
    private final Action4<Boolean, Boolean, String, Integer> callback = (a, b, c, d) -> results.add(Arrays.asList(a, b, c, d));
    private CertificationServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new CertificationServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CertifiactionConfig.setActivity(activity);
        CertifiactionConfig.SERVER_URL = server.url();
        CertifiactionConfig.is_online = false;
        CertifiactionConfig.setClosePhoneBind(false);
        CertifiactionConfig.OPEN_PREVENT_ADDICATION = true;
        // The user id the manager reports when no login account is known.
        CertifiactionAPI.muserId = "u1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An ID card number of someone born on January 1st, age years ago. */
    private static String idcard(int age) {
        // Six digits, a four-digit birth year, 0101 for January 1st, then four digits, 18
        // characters in all; for example, age 30 gives a year 30 below the current one.
        return "110101" + (Calendar.getInstance().get(Calendar.YEAR) - age) + "01011234";
    }

    private void register(String account, String idcard) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("name", "王五");
        map.put("idcard", idcard);
        // Registers the account on the server directly, so later online checks find it there.
        NetUtils.request(server.url() + "/certification/register", map, "post");
    }

    private void await(int n) throws InterruptedException {
        // Gives up after 250 rounds of 20 ms, about five seconds, after which the size assert
        // fails.
        for (int i = 0; i < 250 && results.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, results.size());
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int which) {
        latest().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(String... texts) {
        List<EditText> edits = Screen.editTexts(latest());
        for (int i = 0; i < texts.length; i++) {
            edits.get(i).setText(texts[i]);
        }
    }

    /**
     * The first positive button opens the name and ID-card form, and the second submits it.
     */
    private void quickRegister(String userId, String name, String idcard) {
        CertifiactionAPI.muserId = userId;
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        click(BUTTON_POSITIVE); // 去实名认证
        fill(name, idcard);
        click(BUTTON_POSITIVE);
    }

    @Test
    public void quickRegistrationCertifiesAnAdultReportsAMinorAndRefusesAMalformedIdCard() throws Exception {
        CertifiactionConfig.setClosePhoneBind(true);
        // The 19-character number is refused: the form stays open and a toast asks for an 18-digit
        // number.
        quickRegister("u1", "张三", "11010119900101123X5");
        assertTrue(latest().isShowing());
        assertEquals("请输入正确的姓名和18位身份证号码", ShadowToast.getTextOfLatestToast());
        fill("张三", idcard(30));
        click(BUTTON_POSITIVE);
        await(1);
        // An adult is reported certified, not a guest, aged 30, and the manager stores that u1 was
        // certified through this quick registration.
        assertEquals(Arrays.asList(true, false, "u1", 30), results.get(0));
        assertTrue(LTCertifiactionManager.getIsCurrentQuickReg(activity));
        assertEquals("u1", LTCertifiactionManager.getCertifiactionName(activity));

        // now certified on this device: answered at once with the last login account
        LTCertifiactionManager.setLastLoginUser(activity, "acc");
        // Answered at once from stored state, with the last login account in place of the user id.
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        assertEquals(Arrays.asList(true, false, "acc", 30), results.get(1));

        quickRegister("u2", "李四", idcard(12));
        await(3);
        // A 12-year-old comes back uncertified with age 12.
        assertEquals(Arrays.asList(false, false, "u2", 12), results.get(2));

        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -18);
        // One day short of 18, so the age taken from the full birth date is 17 and not 18 from the
        // year alone.
        birth.add(Calendar.DATE, 1); // turns 18 tomorrow
        quickRegister("u3", "赵六", "110101" + new SimpleDateFormat("yyyyMMdd").format(birth.getTime()) + "1234");
        await(4);
        assertEquals(Arrays.asList(false, false, "u3", 17), results.get(3));
    }

    @Test
    public void decliningPlaysAsGuestOnlyWhileGuestTimeRemains() {
        CertifiactionConfig.setClosePhoneBind(true);
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        // Declining with phone binding closed and then open gives the same guest result both
        // times.
        click(BUTTON_NEGATIVE);
        CertifiactionConfig.setClosePhoneBind(false);
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        click(BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(false, true, "", 0), results.get(0));
        assertEquals(results.get(0), results.get(1));

        // Once the guest key "" has used the whole guest limit, the decline button is no longer
        // visible.
        SharedPreferencesDataManager.addPreventPlayedTime("", CertifiactionConfig.GUEST_GAME_TIME_LIMIT);
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        assertNotEquals(View.VISIBLE, latest().getButton(BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void onlineCheckAsksOncePerAccountAndOfflineAutoLoginShowsNoDialog() throws Exception {
        LTCertifiactionManager.setLastLoginUser(activity, "acc");
        // Auto login while offline answers at once, uncertified for the last account, and shows no
        // dialog.
        LTCertifiactionManager.doLTCertifiactionLogic(activity, true, callback);
        assertEquals(Arrays.asList(false, false, "acc", 0), results.get(0));
        assertEquals(null, ShadowDialog.getLatestDialog());

        register("acc", idcard(30));
        CertifiactionConfig.is_online = true;
        // Online, the server knows acc, so after the round trip the result is certified with age
        // 30.
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        await(2);
        assertEquals(Arrays.asList(true, false, "acc", 30), results.get(1));

        // another user id on this device with the same account: not asked again
        CertifiactionAPI.muserId = "u2";
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        // Answered without a dialog and without waiting, uncertified with age 0.
        assertEquals(Arrays.asList(false, false, "acc", 0), results.get(2));
    }

    @Test
    public void phoneLoginReportsTheServersStatus() throws Exception {
        register("13800138000", idcard(30));
        // With phone binding open, the first dialog takes a phone number, and the server's record
        // for it gives certified, age 30.
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        fill("13800138000");
        click(BUTTON_POSITIVE);
        await(1);
        assertEquals(Arrays.asList(true, false, "13800138000", 30), results.get(0));
        assertEquals("13800138000", LTCertifiactionManager.getLastLoginUser(activity));
    }
}
