/*
 * Talks to the certification server at CertifiactionConfig.SERVER_URL. Each call starts a new
 * thread for the NetUtils request and writes results to local storage through
 * LTCertifiactionManager. It then posts the callback to the main looper through answer, so the
 * caller gets exactly one callback on the UI thread, even after a failure.
 */
package com.obtalor.certification.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.listener.Action2;
import com.obtalor.certification.log.Clog;
import com.obtalor.certification.utils.LTCertifiactionManager;
import com.obtalor.certification.utils.NetUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 与实名认证服务器的交互：网络请求在子线程，结果回到UI线程
 */
public class CertificationHelper {

    /**
     * 查询账号的实名状态并保存到本地，回调 (是否已实名, 年龄)
     */
    public static void checkCertificationAccountStatus(final Context context, final String account, final Action2<Boolean, Integer> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults, false and 0, are what the callback receives when the request or
                // parsing fails.
                boolean certified = false;
                int age = 0;
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("account", account);
                    JSONObject json = new JSONObject(NetUtils.request(CertifiactionConfig.SERVER_URL + "/certification/status", map, "get"));
                    // A missing "certified" field throws and leaves local storage unchanged; a
                    // missing age becomes 0.
                    certified = json.getBoolean("certified");
                    age = json.optInt("age");
                    // Local storage is written before the callback is posted, so the callback can
                    // read it.
                    LTCertifiactionManager.setLocalCertifiactionStatusWithBirthday(context, certified, account, json.optString("birthday"), age);
                } catch (Exception e) {
                    Clog.i("查询实名状态失败：" + e);
                }
                answer(callback, certified, age);
            }
        }).start();
    }

    /**
     * 提交姓名和身份证号码，成功后保存到本地，回调 (是否成功, 年龄)
     */
    public static void registerCertification(final Context context, final String userId, final String name, final String idcard, final Action2<Boolean, Integer> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                int age = 0;
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("account", userId);
                    map.put("name", name);
                    map.put("idcard", idcard);
                    JSONObject json = new JSONObject(NetUtils.request(CertifiactionConfig.SERVER_URL + "/certification/register", map, "post"));
                    // Only status 1 counts as success. The age then comes from
                    // LTCertifiactionManager.getAge after the id number is stored, not from the
                    // response.
                    success = json.getInt("status") == 1;
                    if (success) {
                        LTCertifiactionManager.setLocalCertifiactionStatus(context, true, userId, idcard);
                        age = LTCertifiactionManager.getAge(context);
                    } else {
                        Clog.i("实名认证失败：" + json.optString("msg"));
                    }
                } catch (Exception e) {
                    Clog.i("实名认证失败：" + e);
                }
                answer(callback, success, age);
            }
        }).start();
    }

    private static void answer(final Action2<Boolean, Integer> callback, final boolean value1, final int value2) {
        // Posting to the main looper moves the callback off the worker thread, whichever thread
        // calls answer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(value1, value2);
            }
        });
    }
}
