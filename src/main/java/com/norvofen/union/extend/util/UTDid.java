/*
 * Keeps two device identifiers in static state: a uuid resolved once by init, and the OAID JSON
 * delivered by Oaid through a listener. init starts the OAID request, enables a file log in debug
 * mode, resolves the uuid via resolveUuid, and only then sets initialized. The getters return
 * whatever is current and merely log an error when called before init. log always writes to Logger
 * and also appends timestamped lines once logFile is set.
 */
package com.norvofen.union.extend.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.ext.AndroidId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class UTDid {
    /**
     * Placeholder until init resolves a value; isInvalidId rejects this exact string, so it is
     * never accepted as a resolved id.
     */
    public static String uuid = "0000000000000000000000";
    public static Oaid oaidHelper;
    /**
     * Stays "{}" until OnGetIds stores the SDK's JSON; volatile, so a value set from the
     * callback's thread is visible to readers on other threads.
     */
    public static volatile String oaid = "{}";
    public static File logFile;
    /**
     * Dot-prefixed file at the root of external storage, shared by readUuidFromSdCard and
     * saveUuidToSdCard.
     */
    public static String configFileName = ".UTSystemConfigForJoyGame";

    /**
     * Only decides whether init creates logFile; log itself never checks it.
     */
    public static boolean logEnabled;
    public static boolean initialized;

    public static void log(String msg) {
        Logger.i("UTDid " + msg);

        // logFile is null unless init ran in debug mode and an external files directory existed,
        // so earlier messages reach Logger only.
        if (logFile != null) {
            // 以追加方式写入日志文件
            try (FileWriter w = new FileWriter(logFile, true)) {

                Date today = new Date();
                String format = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                w.write(sdf.format(today) + " >> " + msg + System.getProperty("line.separator"));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void logMessage(final String msg) {
        log(msg);
    }

    public static String getOaidRaw() {
        return oaid;
    }

    public static String setOaid(String jsonData) {
        // Replaces the whole string without checking it is JSON and returns the stored value.
        oaid = jsonData;

        return oaid;
    }

    /**
     * Sources are tried in priority order: the qk_uuid preference or NorvofenQuick, then the external
     * storage file, then the "uuid" preference, then a derived or random id. A hit from the file
     * is copied to prefs and a hit from prefs is copied to the file, so both stores converge on
     * one value; the qk_ id is copied to neither.
     */
    public static String resolveUuid(Context context) {

        //尝试从Quick SDK中获取
        String quickID = readQuickUuid(context);
        // A qk_ id wins outright and is not copied into the uuid preference or the file.
        if (!isInvalidId(quickID)) {
            return quickID;
        }

        //从外部存贮中读取
        String sdUuid = readUuidFromSdCard();
        // The file comes before the preference, so a value in the shared file overrides a
        // different one in this app's preferences.
        if (!isInvalidId(sdUuid)) {
            saveUuidToPrefs(context, sdUuid);
            return sdUuid;
        }

        //从SharedPreferencens中读取
        String prefsUuid = readUuidFromPrefs(context);
        if (!isInvalidId(prefsUuid)) {
            saveUuidToSdCard(prefsUuid);
            return prefsUuid;
        }

        //从jar中读取，失败则随机生成
        String soUuid = readUuidFromJar(context);
        // The Android-id-derived value stays the same for the same Android id; a random UUID is
        // used only when that derivation fails.
        if (isInvalidId(soUuid)) {
            soUuid = UUID.randomUUID().toString();
        }
        // 保存到SD卡中保持固定
        saveUuidToSdCard(soUuid);
        // 也保存到Prefs中直接访问
        saveUuidToPrefs(context, soUuid);

        return soUuid;
    }

    public static void init(final Context context, boolean debugMode) {
        // A repeated call ignores its context and debugMode and just logs the current uuid.
        if (initialized) {
            log("Already init before, uuid => " + uuid);
            return;
        }

        // OnCall logs the init code and time, choosing a message from the nested conditional
        // (empty for unmatched codes); OnGetIds stores the JSON and logs it.
        oaidHelper = new Oaid(new Oaid.AppIdsUpdater() {
            @Override
            public void OnCall(int code, long time) {
                logMessage("oaid => OnCall time:" + time + ", msg:" + (code == 1008612 ? "\u4e0d\u652f\u6301\u7684\u8bbe\u5907" // 1008612：不支持的设备
                        : code == 1008613 ? "\u52a0\u8f7d\u914d\u7f6e\u6587\u4ef6\u51fa\u9519"// 1008613：加载配置文件出错
                        : code == 1008611 ? "\u4e0d\u652f\u6301\u7684\u8bbe\u5907\u5382\u5546"
                        // 1008611：不支持的设备厂商
                        : code == 1008614 ? "\u83b7\u53d6\u63a5\u53e3\u662f\u5f02\u6b65\u7684\uff0c\u7ed3\u679c\u4f1a\u5728\u56de\u8c03\u4e2d\u8fd4\u56de\uff0c\u56de\u8c03\u6267\u884c\u7684\u56de\u8c03\u53ef\u80fd\u5728\u5de5\u4f5c\u7ebf\u7a0b"
                        // 1008614：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
                        : code == 1008615 ? "\u53cd\u5c04\u8c03\u7528\u51fa\u9519" // 1008615：反射调用出错
                        : ""));
            }

            @Override
            public void OnGetIds(String jsonData) {
                setOaid(jsonData);
                logMessage("oaid => OnGetIds " + getOaidRaw());// get oaid from here
            }
        });
        // Runs before logFile is set, so the synchronous OnCall message reaches Logger but never
        // the file.
        oaidHelper.getDeviceIds(context);

        logEnabled = debugMode;

        // Without shared storage there is no external files directory, and nothing is logged to a file.
        File externalDir = logEnabled ? context.getExternalFilesDir(null) : null;
        if (externalDir != null) {
            logFile = new File(externalDir.getPath() + File.separator + "uuid_log.txt");
        }

        // Resolved after logFile is set, so each read and write step of the chain is also logged
        // to the file in debug mode.
        uuid = resolveUuid(context);
        initialized = true;
        log("final uuid => " + uuid);
    }

    public static boolean isInvalidId(String _uuid) {
        // Null, empty, whitespace-only and the placeholder all count as invalid, e.g. "  " fails
        // the trim check.
        return _uuid == null || _uuid.trim().length() == 0 || _uuid.equals("0000000000000000000000");
    }

    public static String getOaid() {
        if (!initialized) {
            // Still returns the field, which holds "{}" until OnGetIds has fired.
            Log.e("UTDid", "Before init function call, oaid => " + oaid);
        }
        return oaid;
    }

    public static String getUuid() {
        if (!initialized) {
            Log.e("UTDid", "Before init function call, uuid => " + uuid);
        }
        return uuid;
    }

    public static String readUuidFromPrefs(Context context) {
        String prefsID = null;
        try {
            SharedPreferences sp = context.getSharedPreferences("UTSystemConfigForJoyGame", Context.MODE_PRIVATE);
            // Shares the preferences file with "qk_uuid" but uses its own key, so the two values
            // never overwrite each other.
            prefsID = sp.getString("uuid", null);

            if (prefsID != null) {
                log("read uuid from shared preferences => " + prefsID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("read uuid from shared preferences error: " + e.getMessage());
        }

        return prefsID;
    }

    public static String readUuidFromJar(Context context) {
        String uinfo = null;
        try {
            // nameUUIDFromBytes builds a name-based (version 3, MD5) UUID, so the same Android id
            // always gives the same string. A null from AndroidId.get throws on getBytes, is
            // caught, and null is returned.
            UUID uniqID = UUID.nameUUIDFromBytes(AndroidId.get(context).getBytes());
            uinfo = uniqID.toString();

            log("read uuid from jar =>" + uinfo);
        } catch (Exception e) {
            e.printStackTrace();

            log("read uuid from jar error: " + e.getMessage());
        }

        return uinfo;
    }

    public static String readQuickUuid(Context context) {
        //尝试从Shared读取
        try {
            // The stored value already carries the qk_ prefix from an earlier call, so it is
            // returned unchanged.
            String quickID = context.getSharedPreferences("UTSystemConfigForJoyGame", Context.MODE_PRIVATE).getString("qk_uuid", null);

            if (!isInvalidId(quickID)) {
                log("read qk_uuid from shared preferences => " + quickID);
                return quickID;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("read qk_uuid from shared preferences error: " + e.getMessage());
        }


        //尝试从LtsdkQuick读取
        String uinfo = null;
        try {
            // Calls a static getQuickUuid(Context) by reflection, passing null as the receiver; a
            // missing class or method and the other listed reflection failures all return null.
            Class<?> quick = Class.forName("com.norvofen.union.platform.NorvofenQuick");
            Method method = quick.getMethod("getQuickUuid", Context.class);
            uinfo = (String) method.invoke(null, context);
            if (!isInvalidId(uinfo)) {
                // The prefix keeps this id distinct from the other sources, e.g. "abc" becomes
                // "qk_abc".
                uinfo = "qk_" + uinfo;

                log("read uuid from from quick sdk => " + uinfo);
            } else {
                return null;
            }
        } catch (ClassNotFoundException e) {

            log(e.getMessage());
            return null;
        } catch (NoSuchMethodException e) {

            log(e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            log(e.getMessage());
            return null;
        } catch (InvocationTargetException e) {

            log(e.getMessage());
            return null;
        }

        //尝试保存到Shared中
        try {
            // Caching it lets later launches return from the preference step above without
            // reflection. apply writes asynchronously.
            context.getSharedPreferences("UTSystemConfigForJoyGame", Context.MODE_PRIVATE).edit().putString("qk_uuid", uinfo).apply();
            log("write qk_uuid to shared preferences => " + uinfo);
        } catch (Exception e) {
            e.printStackTrace();
            log("write qk_uuid to shared preferences error: " + e.getMessage());
        }

        return uinfo;
    }

    /**
     * 从sd卡那取
     *
     * @return sd卡配置文件中的uuid，读取不到则为null
     */
    public static String readUuidFromSdCard() {
        String sdUuid = null;

        try {
            // Reads only while storage is mounted, and only the first line of the file; a missing
            // file or any exception yields null.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator + configFileName;
                File cfgFile = new File(path);
                if (cfgFile.exists()) {
                    FileReader reader = new FileReader(cfgFile);
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    sdUuid = bufferedReader.readLine();
                    bufferedReader.close();
                    reader.close();

                    log("read uuid from sd config file => " + sdUuid);
                }
            }
        } catch (Exception ex) {
            log("read uuid from sd config file error: " + ex.getMessage());
        }

        return sdUuid;
    }

    public static void saveUuidToPrefs(Context context, String uinfo) {
        try {
            SharedPreferences sp = context.getSharedPreferences("UTSystemConfigForJoyGame", Context.MODE_PRIVATE);
            SharedPreferences.Editor editer = sp.edit();
            // apply commits asynchronously, so a read straight after may still see the old value
            // on disk.
            editer.putString("uuid", uinfo).apply();

            log("write uuid to shared preferences => " + uinfo);
        } catch (Exception e) {
            e.printStackTrace();
            log("write uuid to shared preferences error: " + e.getMessage());
        }
    }

    public static void saveUuidToSdCard(String uinfo) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator + configFileName;
                File file = new File(path);
                // The exists check after creation means the write is only attempted when the file
                // is actually present.
                if (!file.exists()) {
                    file.createNewFile();

                }
                if (file.exists()) {
                    // FileWriter without append truncates the file, so it always holds exactly one
                    // uuid, which is what readUuidFromSdCard's single readLine expects.
                    try (FileWriter writer = new FileWriter(file); BufferedWriter bufferedWriter = new BufferedWriter(writer)) {
                        bufferedWriter.write(uinfo);
                        bufferedWriter.flush();
                    }

                    log("write uuid to sd config file => " + uinfo);
                }
            }
        } catch (Exception ex) {
            log("write uuid to sd config file error: " + ex.getMessage());
        }
    }
}
