/*
 * Tracks play time for the anti-addiction rules and shows time dialogs on the UI thread.
 * initRecordingtime resets the stored played time when the saved day is not today. It then starts
 * a background thread that checks the limits for the current CertificationInfo user and adds 1 to
 * the stored played time after each minute of sleep. The thread ends when stop() clears
 * showLimitDialog, when a newer run starts, when a limit check returns, or when an exception is
 * thrown. The guest limit applies to uncertified users while prevention is on. The daily,
 * advance-warning and night-time checks apply only to certified users under 18.
 */
package com.obtalor.certification.utils;

import android.annotation.SuppressLint;

import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.config.CertificationInfo;
import com.obtalor.certification.dialog.PreventAddictionDialogV2;
import com.obtalor.certification.log.Clog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreventAddiction {
	static PreventAddictionDialogV2 mPreventAddictionDialog;
	public static volatile boolean showLimitDialog = false; //是否在计时中
	/**
	 * Each initRecordingtime raises this counter, and its thread keeps its own copy; a thread
	 * whose copy no longer matches stops at its next loop check.
	 */
	static volatile int timerRuns = 0; // 只有最新启动的计时线程继续计时
	public static boolean isin1 = false;
	/**
	 * Nothing in this class resets it, so the 21:55 warning appears at most once per process.
	 */
	public static boolean isin2 = false;//是否已经通知过玩家即将结束游戏

	public static boolean isCurrentUserTimeUsed() {
		// The limit needs a total of at least GUEST_GAME_TIME_LIMIT, an uncertified user and
		// OPEN_PREVENT_ADDICATION; isGuestUserTimeUsed applies the same test to the total stored
		// under "".
		int totalGameTime = SharedPreferencesDataManager.getPreventPlayedTotalTime(CertificationInfo.Instance.username);
		Clog.i("已经玩的总时间=" + totalGameTime);
		if ((totalGameTime >= CertifiactionConfig.GUEST_GAME_TIME_LIMIT) && !CertificationInfo.Instance.isCertification && CertifiactionConfig.OPEN_PREVENT_ADDICATION) {
			return true;
		}
		return false;
	}

	public static boolean isGuestUserTimeUsed() {
		int totalGameTime = SharedPreferencesDataManager.getPreventPlayedTotalTime("");
		Clog.i("已经玩的总时间=" + totalGameTime);
		if ((totalGameTime >= CertifiactionConfig.GUEST_GAME_TIME_LIMIT) && !CertificationInfo.Instance.isCertification && CertifiactionConfig.OPEN_PREVENT_ADDICATION) {
			return true;
		}
		return false;
	}

	public static void stop() {
		showLimitDialog = false;
	}

	public static void initRecordingtime() {
		// showLimitDialog keeps a second timer thread from starting. stop() clears it, but the
		// loop only sees that after the current one-minute sleep; a thread started before the
		// latest initRecordingtime then ends there too.
		if (showLimitDialog) {
			return;
		}
		showLimitDialog = true;
		final int run = ++timerRuns;
		Clog.i("当前时间=" + getdate());//当前日期
		String lastdate = SharedPreferencesDataManager.getPreventLastPlayDate(CertificationInfo.Instance.username);
		Clog.i("上次保存的时间=" + lastdate);
		//进入游戏时，对比当前的日期和本地保存的日期。不相同则说明已经过了0点了，已经到了第二天的时间。把已玩时间置为0,并将登录时间保存为当前时间
		if (!lastdate.equals(Utils.getdate())) {
			Clog.i("保存的时候和进入的时间不一致, 重置游戏时间");
			SharedPreferencesDataManager.savePreventPlayedTime(CertificationInfo.Instance.username, 0);
			SharedPreferencesDataManager.savePreventLastPlayTime(CertificationInfo.Instance.username, getdate());//保存当前时间

		}
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// Both fields are volatile, so this thread sees stop() and a newer run
						// without extra locking.
						while (showLimitDialog && run == timerRuns) {
							Clog.i("获取时间时用户名： " + CertificationInfo.Instance.username);
							Clog.i("版本： 19：35");

							// The guest limit shows the simple dialog and clears showLimitDialog
							// before ending, so a later initRecordingtime can start a new timer.
							if (isCurrentUserTimeUsed()) {
								Clog.i("游客时间到上限");
								PreventAddiction.showGameTime1(1, 8, 2, "", false);
								PreventAddiction.showLimitDialog = false;
								return;
							}
							// Re-read from storage on each pass; the increment after the sleep
							// only feeds the log, while the stored value grows through
							// addPreventPlayedTime.
							int GametimeLenth = SharedPreferencesDataManager.getPreventPlayedTime(CertificationInfo.Instance.username);//游戏时长


							if (CertificationInfo.Instance.isCertification && CertificationInfo.Instance.userage < 18) {
								Clog.i("进入已实名但是未成年 ");
								Clog.i("用户=" + CertificationInfo.Instance.username + "——年龄 " + CertificationInfo.Instance.userage + "——GametimeLenth = " + GametimeLenth);

								// A DayType of NORMAL_TIME_LIMIT selects the normal-day limit, otherwise
								// the holiday limit. The five-minute warning is shown once per account
								// per day through the advance state.
								if (GametimeLenth >= (Utils.DayType == CertifiactionConfig.NORMAL_TIME_LIMIT ? CertifiactionConfig.NORMAL_TIME_LIMIT - 5 : CertifiactionConfig.HOLIDAY_TIME_LIMIT - 5)) {
									if (SharedPreferencesDataManager.getAdvanceState(CertificationInfo.Instance.username, getdate()) == 0) {
										Clog.i("到达每天限制时间的前5分钟 ");
										SharedPreferencesDataManager.saveAdvanceState(CertificationInfo.Instance.username, getdate());
										showGameTime(1, 3, 2, Utils.DayType == CertifiactionConfig.NORMAL_TIME_LIMIT ? "1.5" : "3", false);
									}
								}

								// Reaching the full daily limit ends the thread but leaves
								// showLimitDialog true, so initRecordingtime returns early until
								// stop() is called.
								if (GametimeLenth >= (Utils.DayType == CertifiactionConfig.NORMAL_TIME_LIMIT ? CertifiactionConfig.NORMAL_TIME_LIMIT : CertifiactionConfig.HOLIDAY_TIME_LIMIT)) {
									Clog.i("到达每天限制时间 ");
									showGameTime(1, 4, 1, Utils.DayType == CertifiactionConfig.NORMAL_TIME_LIMIT ? "1.5" : "3", true);
									return;
								}

								// Each pass parses the current "HH:mm" time and the window bounds
								// again; a ParseException falls through to the catch and ends the
								// loop.
								if (Utils.isEffectiveDate(new SimpleDateFormat("HH:mm").parse(Utils.gettime()), new SimpleDateFormat("HH:mm").parse("21:55"), new SimpleDateFormat("HH:mm").parse("22:00"))) {
									if (!isin2) {
										Clog.i("到达晚上10点前5分钟 ");
										isin2 = true;
										showGameTime(1, 1, 2, "", false);
									}
								}

								// Outside the 08:00 to 22:00 window the exit dialog is shown, and
								// the thread ends with showLimitDialog still set.
								if (!Utils.isEffectiveDate(new SimpleDateFormat("HH:mm").parse(Utils.gettime()), new SimpleDateFormat("HH:mm").parse("08:00"), new SimpleDateFormat("HH:mm").parse("22:00"))) {
									Clog.i("在晚上10点到第二天8点 ");
									showGameTime(1, 2, 1, "", true);
									return;
								}
							}
							Clog.i("时间开始增加 ");
							// Checks run before the sleep, so a minute is counted only after it
							// has passed; a stop() during the sleep still adds that minute before
							// the loop exits.
							Thread.sleep(60000);
							Clog.i("时间增加结束 ");
							GametimeLenth++;
							Clog.i("用户=" + CertificationInfo.Instance.username + "——年龄+" + CertificationInfo.Instance.userage + "——GametimeLenth = " + GametimeLenth);
							Clog.i("保存日期=" + getdate());
							// Saving today's date each minute lets the next initRecordingtime
							// compare against the last day actually played.
							SharedPreferencesDataManager.savePreventLastPlayTime(CertificationInfo.Instance.username, getdate());//保存当前日期
							SharedPreferencesDataManager.addPreventPlayedTime(CertificationInfo.Instance.username, 1);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			}).start();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Produces "yyyy-MM-dd" in the default time zone; it keys both the last-play date and the
	 * daily advance-warning state.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getdate() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		return sf.format(d);

	}

	public static void showGameTime(int titletype, int bodymsg, int Button, String playtime, boolean isExitGame) {
		// The timer thread calls both show methods, so each posts its runnable to the activity's
		// UI thread; showGameTime1 does not pass isExitGame on.
		CertifiactionConfig.getActivity().runOnUiThread(new GameTimeTipRunnable(titletype, bodymsg, Button, playtime, isExitGame));
	}

	public static void showGameTime1(final int titletype, final int bodymsg, final int Button, final String playtime, boolean isExitGame) {
		CertifiactionConfig.getActivity().runOnUiThread(new GameTimeTipSimpleRunnable(titletype, bodymsg, Button, playtime));
	}


}
