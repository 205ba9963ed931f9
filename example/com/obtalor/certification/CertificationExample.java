/*
 * Runs the certification library the way a game would, under Robolectric, against a local
 * CertificationServer. First, with phone binding closed, it fills name and ID number in the
 * registration dialog. Second, with phone binding open, it logs in by phone number. Third, it
 * seeds the play-time records for the second account and starts the anti-addiction timer to print
 * any limit dialog. Each result of doLTCertifiactionLogic reaches callback, which appends to
 * results. await(n) idles the main looper until n results exist, so the second scenario's result
 * is results.get(1).
 */
package com.obtalor.certification;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norvofen.union.example.Screen;
import com.obtalor.certification.api.CertifiactionAPI;
import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.config.CertificationInfo;
import com.obtalor.certification.dialog.PreventAddictionDialogV2;
import com.obtalor.certification.listener.Action4;
import com.obtalor.certification.utils.LTCertifiactionManager;
import com.obtalor.certification.utils.PreventAddiction;
import com.obtalor.certification.utils.SharedPreferencesDataManager;
import com.obtalor.certification.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.CertificationServer;

/**
 * The library's caller, as a game uses it, against the certification stand-in. Options:
 * -Dname, -Didcard (quick registration), -Dphone (phone login), -Dplayed (minutes already played today).
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationExample {

    /**
     * Each entry is {certified, account, age}; indexes 1 and 2 are later cast to String and
     * Integer.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final Action4<Boolean, Boolean, String, Integer> callback = (certified, guest, account, age) -> {
        System.out.println("实名结果: certified=" + certified + " guest=" + guest + " account=" + account + " age=" + age);
        // The guest flag is printed but not kept.
        results.add(new Object[]{certified, account, age});
    };

    @Test
    public void run() throws Exception {
        CertificationServer server = new CertificationServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CertifiactionConfig.setActivity(activity);
        // The static config is set before any library call, so every request goes to the local
        // server with online mode off.
        CertifiactionConfig.SERVER_URL = server.url();
        CertifiactionConfig.is_online = false;
        CertifiactionConfig.OPEN_PREVENT_ADDICATION = true;

        System.out.println("== 关闭手机绑定：快速实名 ==");
        CertifiactionAPI.muserId = "13800138000";
        CertifiactionConfig.setClosePhoneBind(true);
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        click(); // 去实名认证
        // System properties can override the two values. They fill the first two fields of the
        // latest dialog, in that order.
        fill(System.getProperty("name", "张三"), System.getProperty("idcard", "110101199001011234"));
        click();
        // Waits for the first result, at most about 5 seconds. If it never comes, the run goes on
        // and results.get(1) later throws.
        await(1);

        System.out.println("== 开启手机绑定：手机号登录 ==");
        CertifiactionAPI.muserId = "10002";
        CertifiactionConfig.setClosePhoneBind(false);
        LTCertifiactionManager.doLTCertifiactionLogic(activity, false, callback);
        fill(System.getProperty("phone", "13800138000"));
        click();
        await(2);

        System.out.println("== 防沉迷计时 ==");
        // The second result, from the phone-login scenario, supplies the account and age for the
        // timer.
        Object[] last = results.get(1);
        CertificationInfo.Instance.username = (String) last[1];
        // Certification is read back from local storage rather than from the callback value.
        CertificationInfo.Instance.isCertification = LTCertifiactionManager.checkLocalCertifiaction(activity);
        CertificationInfo.Instance.userage = (Integer) last[2];
        // Seeds today's last-play date and the minutes already played (-Dplayed, or 0) before the
        // timer is initialised.
        SharedPreferencesDataManager.savePreventLastPlayTime((String) last[1], Utils.getdate());
        SharedPreferencesDataManager.savePreventPlayedTime((String) last[1], Integer.getInteger("played", 0));
        PreventAddiction.initRecordingtime();
        // Waits one second, then idles the looper, so work the timer has posted to the main thread
        // can run.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Only PreventAddictionDialogV2 instances are printed, through their standard message
        // view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PreventAddictionDialogV2) {
                System.out.println("防沉迷提示: " + ((TextView) d.findViewById(android.R.id.message)).getText());
            }
        }
        System.out.println("计时中=" + PreventAddiction.showLimitDialog + " 今日已玩(分钟)=" + SharedPreferencesDataManager.getPreventPlayedTime((String) last[1]));
        // The timer is stopped before the server goes away.
        PreventAddiction.stop();
        server.stop();
    }

    private void await(int n) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds. It returns early once n results exist and
        // never fails on timeout.
        for (int i = 0; i < 250 && results.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void click() {
        // The latest dialog must be an AlertDialog, or the cast throws.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("对话框: " + d.getButton(BUTTON_POSITIVE).getText());
        d.getButton(BUTTON_POSITIVE).performClick();
        // Idling lets the click's handlers and any dialog they open run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(String... texts) {
        // Fields are taken in layout order; passing more texts than there are fields throws.
        List<EditText> edits = Screen.editTexts(ShadowDialog.getLatestDialog());
        for (int i = 0; i < texts.length; i++) {
            edits.get(i).setText(texts[i]);
            System.out.println("填写 " + edits.get(i).getHint() + ": " + texts[i]);
        }
    }
}
