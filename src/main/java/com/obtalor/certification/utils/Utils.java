/*
 * Date helpers for the anti-addiction checks, plus the day type that holds the number of minutes a
 * minor may play today.
 */
package com.obtalor.certification.utils;

import android.annotation.SuppressLint;

import com.obtalor.certification.config.CertifiactionConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Utils {
    /**
     * 当天未成年人可玩的分钟数：NORMAL_TIME_LIMIT 为普通日，其他值按节假日处理
     */
    public static int DayType = CertifiactionConfig.NORMAL_TIME_LIMIT;

    public static String getdate() {
        // A new formatter is built on every call, so calls never share a SimpleDateFormat
        // instance. The result is the device's local date, as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String gettime() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    /**
     * nowTime 是否在 [startTime, endTime) 之内
     */
    public static boolean isEffectiveDate(Date nowTime, Date startTime, Date endTime) {
        // The start is included and the end is excluded. A time equal to startTime gives true, and
        // one equal to endTime gives false.
        return !nowTime.before(startTime) && nowTime.before(endTime);
    }
}
