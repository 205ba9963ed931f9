/*
 * Stores and reads a player's last login, certification status, birthday and age in the
 * "IDCardUtil_file" SharedPreferences file, and picks the certification step to run when a session
 * starts. Status, birthday and age keys are prefixed with CertifiactionAPI.muserId, so that id
 * must be set before they are read or written. The last-login user and the one-time check flag are
 * keyed by account name instead. doLTCertifiactionLogic answers through an Action4 callback with a
 * certified flag, a second flag, the account and the age. The answer comes from the local cache,
 * from a single online check per account, or from a login or quick-registration dialog.
 */
package com.obtalor.certification.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtalor.certification.api.CertifiactionAPI;
import com.obtalor.certification.biz.CertificationHelper;
import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.dialog.LTloginDialog;
import com.obtalor.certification.dialog.QuickLoginTipDialog;
import com.obtalor.certification.dialog.QuickloginDialog;
import com.obtalor.certification.listener.Action;
import com.obtalor.certification.listener.Action2;
import com.obtalor.certification.listener.Action4;
import com.obtalor.certification.log.Clog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @content 实名认证系统辅助工具类
 **/
public class LTCertifiactionManager {

    /**
     * All four accessors open the same file in mode 0 (MODE_PRIVATE) and write with apply(), so a
     * value is visible to the next read in this process before it reaches disk.
     */
    private static void set(Context context, String key, String val) {
        SharedPreferences sp = context.getSharedPreferences("IDCardUtil_file", 0);
        sp.edit().putString(key, val).apply();
    }

    /**
     * The int and String overloads share one file; reading a key with the getter of the other type
     * throws ClassCastException, so each key must stay with one overload.
     */
    private static void set(Context context, String key, int val) {
        SharedPreferences sp = context.getSharedPreferences("IDCardUtil_file", 0);
        sp.edit().putInt(key, val).apply();
    }

    private static String get(Context context, String key, String def) {
        SharedPreferences sp = context.getSharedPreferences("IDCardUtil_file", 0);
        return sp.getString(key, def);
    }

    private static int get(Context context, String key, int def) {
        SharedPreferences sp = context.getSharedPreferences("IDCardUtil_file", 0);
        return sp.getInt(key, def);
    }

    public static void setLastLoginUser(Context context, String username) {
        set(context, "last_login_user", username);
    }

    public static String getLastLoginUser(Context context) {
        // Returns "" when no user was saved; the offline auto-login branch treats that as no
        // previous account.
        return get(context, "last_login_user", "");
    }

    /**
     * Stored as the string "1" or "0"; the getter reads anything but "1", including a missing key,
     * as false.
     */
    public static void setIsCurrentQuickReg(Context context, boolean flag) {
        set(context, "last_login_user_quick", flag ? "1" : "0");
    }

    public static boolean getIsCurrentQuickReg(Context context) {
        return "1".equals(get(context, "last_login_user_quick", "0"));
    }

    public static boolean checkLocalCertifiaction(Context context) {
        // The status is kept per muserId, so an id with nothing saved reads 0, which means not
        // certified.
        int flag = get(context, CertifiactionAPI.muserId + "_" + "certifiaction_status", 0);
        return flag == 1;
    }

    /**
     * Set after the first online status reply for an account, so later calls for that name skip
     * the request and report not certified with age 0.
     */
    private static boolean isAlreadyCheckedCertifiaction(Context context, String username) {
        int flag = get(context, "certifiaction_check_flag_" + username, 0);
        return flag == 1;
    }

    private static void setAlreadyCheckedCertifiaction(Context context, String username) {
        set(context, "certifiaction_check_flag_" + username, 1);
    }

    public static void setLocalCertifiactionStatus(Context context, boolean success, String username, String idcard) {
        set(context, CertifiactionAPI.muserId + "_" + "certifiaction_status", success ? 1 : 0);
        set(context, "certifiaction_username", username);

        // Characters 6 to 13 of the ID number hold yyyyMMdd; idcard must have at least 14
        // characters, or substring throws StringIndexOutOfBoundsException. This path writes no
        // _age, so getAge returns any age cached earlier for this muserId before it falls back to
        // the birthday.
        String strYear = idcard.substring(6, 10);//年份
        String strMonth = idcard.substring(10, 12);//月份
        String strDay = idcard.substring(12, 14);//日
        set(context, CertifiactionAPI.muserId + "_" + "user_birthday", strYear + strMonth + strDay);
    }

    /**
     * 登录时的实名认证结果需要保存生日
     */
    public static void setLocalCertifiactionStatusWithBirthday(Context context, boolean isCertifiactioned, String username, String birthday, int age) {
        set(context, CertifiactionAPI.muserId + "_" + "certifiaction_status", isCertifiactioned ? 1 : 0);
        set(context, "certifiaction_username", username);
        Clog.i("user_birthday=" + birthday);
        set(context, CertifiactionAPI.muserId + "_" + "user_birthday", birthday);
        set(context, CertifiactionAPI.muserId + "_age", age);
    }

    public static int getAge(Context context) {

        // A cached age of 0 counts as missing, so the birthday is parsed instead; a real age of 0
        // cannot be told apart from no cache.
        int cacheAge = get(context, CertifiactionAPI.muserId + "_age", 0);
        if (cacheAge != 0) {
            return cacheAge;
        }

        String dateStr = get(context, CertifiactionAPI.muserId + "_" + "user_birthday", "");
        Clog.i("dateStr=" + dateStr);
        // The pattern matches the form written by setLocalCertifiactionStatus; an empty or
        // unparsable string makes parse throw, and the method returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        Date date;

        try {
            date = sdf.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // A birthday still to come this year takes one year off the difference of the years.
        Date now = new Date();
        // getYear counts from 1900, but the offset cancels in the difference: born on day 15 of a
        // month, and today is day 10 of the same month 18 years later, gives 18, then 10 < 15
        // drops it to 17.
        int age = now.getYear() - date.getYear();
        if (now.getMonth() < date.getMonth() || (now.getMonth() == date.getMonth() && now.getDate() < date.getDate())) {
            age--;
        }
        return age;
    }

    public static String getCertifiactionName(Context context) {
        return get(context, "certifiaction_username", "");
    }

    /**
     * 是自动登录流程的话，根据防沉迷规则，控制实名流程
     *
     * @param isLTQuickLoginisAutoLogin 是自动登录流程
     */
    public static void doLTCertifiactionLogic(Activity context, boolean isLTQuickLoginisAutoLogin, Action4<Boolean, Boolean, String, Integer> callback) {

        // May be "" when nobody has logged in; the online branch still uses it as the flag key and
        // as the reported account.
        final String lastAccount = getLastLoginUser(context);

        Clog.i("lastAccount=" + lastAccount);
        // When certified locally, the callback fires at once with true and the age from getAge,
        // which is called a second time only for the log.
        if (checkLocalCertifiaction(context)) {
            Clog.i("getAge=" + getAge(context));
            if (callback != null) {
                callback.onResult(true, false, lastAccount, getAge(context));
            }
        } else {
            // Online mode asks the server once per account; after the stored flag is set, every
            // later call here reports not certified without asking again.
            if (CertifiactionConfig.is_online) {
                boolean check_flag = isAlreadyCheckedCertifiaction(context, lastAccount);
                if (check_flag) {
                    if (callback != null) {
                        callback.onResult(false, false, lastAccount, 0);
                    }
                } else {
                    // The flag is written inside the callback, so it is only stored once the
                    // helper replies; the server's flag and age are passed on unchanged.
                    CertificationHelper.checkCertificationAccountStatus(context, lastAccount, new Action2<Boolean, Integer>() {

                        @Override
                        public void onResult(Boolean value1, Integer value2) {
                            setAlreadyCheckedCertifiaction(context, lastAccount);
                            if (callback != null) {
                                callback.onResult(value1, false, lastAccount, value2);
                            }
                        }

                    });
                }
                return;
            } else {

                // Offline auto-login with a known account shows no dialog and reports not
                // certified for that account.
                if (isLTQuickLoginisAutoLogin && !TextUtils.isEmpty(lastAccount)) {
                    if (callback != null) {
                        callback.onResult(false, false, lastAccount, 0);
                    }
                    return;
                }

                // Both dialogs receive !isGuestUserTimeUsed() as their flag; isClosePhoneBind
                // picks the quick-registration tip over the login dialog.
                if (CertifiactionConfig.isClosePhoneBind()) {
                    showQuickRegTipsUI(context, callback);
                } else {
                    showCertifiactionUI(context, callback);
                }
            }
        }
    }

    static void showQuickRegUI(Activity context, Action4<Boolean, Boolean, String, Integer> callback) {
        // The id is read once into a local, so the dialog and QuickRegResultCallback get the same
        // value even if muserId changes while the dialog is open.
        final String userId = CertifiactionAPI.muserId;
        new QuickloginDialog(context, userId, new QuickRegResultCallback(context, callback, userId)).show();
    }

    private static void showQuickRegTipsUI(final Activity context, final Action4<Boolean, Boolean, String, Integer> callback) {
        new QuickLoginTipDialog(context, !PreventAddiction.isGuestUserTimeUsed(), new Action<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                // Accepting the tip opens the quick-registration dialog; declining reports not
                // certified, the second flag true, an empty account and age 0.
                if (value) {
                    showQuickRegUI(context, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(false, true, "", 0);
                    }
                }
            }
        }).show();
    }

    private static void showCertifiactionUI(Activity context, Action4<Boolean, Boolean, String, Integer> callback) {
        new LTloginDialog(context, !PreventAddiction.isGuestUserTimeUsed(), new LoginResultCallback(context, callback)).show();
    }
}
