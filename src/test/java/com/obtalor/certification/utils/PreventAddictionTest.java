/*
 * Tests the PreventAddiction timer: how stored minutes and the last-play date reset on a new day,
 * which messages a guest or a certified minor sees, and that stopping and restarting leaves one
 * counting thread. setUp installs a fresh CertificationInfo, turns prevention on and stops any
 * running timer, and tearDown stops it again. awaitMessages waits for shown dialogs and returns
 * their texts in order, and newTimer picks out the timer thread by its stack.
 */
package com.obtalor.certification.utils;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.config.CertificationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stored minutes are set so that the timer's first pass decides, before any sleep and before
 * the checks that depend on the hour.
 */
@RunWith(RobolectricTestRunner.class)
public class PreventAddictionTest {

    /**
     * Expected dialog texts, compared in full with what the timer shows.
     */
    private static final String GUEST_USED = "您的游客体验时间已用完，请实名认证后继续游戏。";
    private static final String FIVE_LEFT = "您今日的游戏时间（1.5小时）还剩5分钟，请合理安排游戏时间。";
    private static final String USED_UP = "您今日的游戏时间（1.5小时）已用完，请退出游戏，注意休息。";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CertifiactionConfig.setActivity(activity);
        CertifiactionConfig.OPEN_PREVENT_ADDICATION = true;
        CertificationInfo.Instance = new CertificationInfo();
        PreventAddiction.stop();
    }

    @After
    public void tearDown() {
        PreventAddiction.stop();
    }

    /** The timer's thread posts its dialogs to the UI thread. */
    private static List<String> awaitMessages(int n) throws InterruptedException {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // At most 250 rounds of 20 ms with the main looper idled, after which it returns what is
        // shown even if that is fewer than n, so the caller's assert reports the shortfall.
        for (int i = 0; i < 250 && shown.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> messages = new ArrayList<>();
        for (Dialog d : shown) {
            messages.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        }
        return messages;
    }

    /** The timer thread started since seen was taken, once it runs in its loop. */
    private static Thread newTimer(Set<Thread> seen) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                // A thread counts as the timer if it was not seen before and any of its frames is
                // in PreventAddiction or a nested or anonymous class, whose names start with the
                // same prefix.
                if (!seen.contains(e.getKey()) && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(PreventAddiction.class.getName()))) {
                    return e.getKey();
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no timer thread");
    }

    @Test
    public void guestTimeUsedUpIsShownAndANewDayResetsOnlyTodaysMinutes() throws Exception {
        // The guest key is the empty string, and the stored date is long past, so starting the
        // timer must treat today as a new day.
        SharedPreferencesDataManager.addPreventPlayedTime("", CertifiactionConfig.GUEST_GAME_TIME_LIMIT);
        SharedPreferencesDataManager.savePreventLastPlayTime("", "2000-01-01");
        PreventAddiction.initRecordingtime();
        // The new day clears today's minutes but keeps the total at 60.
        assertEquals(0, SharedPreferencesDataManager.getPreventPlayedTime(""));
        assertEquals(60, SharedPreferencesDataManager.getPreventPlayedTotalTime(""));
        assertEquals(Utils.getdate(), SharedPreferencesDataManager.getPreventLastPlayDate(""));
        // The guest's total is at the limit, so the guest-time dialog appears.
        assertEquals(Arrays.asList(GUEST_USED), awaitMessages(1));
    }

    @Test
    public void certifiedMinorAtTodaysLimitMustLeaveAndIsWarnedOncePerDay() throws Exception {
        CertificationInfo.Instance.username = "kid";
        CertificationInfo.Instance.isCertification = true;
        CertificationInfo.Instance.userage = 12;
        SharedPreferencesDataManager.savePreventLastPlayTime("kid", Utils.getdate());
        // Today's minutes are already at the normal limit for a certified 12-year-old.
        SharedPreferencesDataManager.savePreventPlayedTime("kid", CertifiactionConfig.NORMAL_TIME_LIMIT);
        PreventAddiction.initRecordingtime();
        // The first pass shows the five-minutes-left warning and then the used-up dialog.
        assertEquals(Arrays.asList(FIVE_LEFT, USED_UP), awaitMessages(2));
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        limit.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the limit dialog finishes the activity.
        assertTrue(activity.isFinishing());

        // after stop a new timer starts and decides again, without a second warning today
        PreventAddiction.stop();
        PreventAddiction.initRecordingtime();
        // The restarted timer shows only the used-up dialog again, because the warning was already
        // given today.
        assertEquals(Arrays.asList(FIVE_LEFT, USED_UP, USED_UP), awaitMessages(3));
    }

    /** Takes a minute: the timer counts in whole minutes. */
    @Test
    public void aTimerStartedAgainBeforeTheStoppedOneWakesCountsAlone() throws Exception {
        // Threads alive before the timer starts, so newTimer can pick out the new one.
        Set<Thread> seen = new HashSet<>(Thread.getAllStackTraces().keySet());
        PreventAddiction.initRecordingtime();
        Thread first = newTimer(seen);
        seen.add(first);
        PreventAddiction.stop();
        PreventAddiction.initRecordingtime();
        Thread second = newTimer(seen);
        // The stopped timer must end within 65 seconds, enough for one whole-minute sleep.
        first.join(65000);
        assertFalse("the stopped timer goes on counting beside the new one", first.isAlive());
        PreventAddiction.stop();
        second.join(5000);
        assertEquals(2, SharedPreferencesDataManager.getPreventPlayedTime(""));
    }
}
