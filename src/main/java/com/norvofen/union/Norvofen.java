/*
 * Holds global switches read across the union SDK and builds the device parameter JSON from UTDid.
 */
package com.norvofen.union;

import android.content.Context;

import com.norvofen.union.extend.util.UTDid;

import org.json.JSONObject;

// 全局开关与设备参数
public class Norvofen {
	/** 是否申请悬浮窗权限，init时由配置RequestFloatPermission设置 **/
	public static boolean RequestFloatPermission = false;

	/** 是否申请其他权限，init时由配置RequestPermission设置 **/
	public static boolean RequestPermission = false;

	/** 是否输出日志 **/
	public static boolean ShowLog = true;

	/** 默认uuid，不为空时getUuid直接返回 **/
	public static String defaultUuid = "";

	/**
	 * 设备参数: {"uuid":..,"oaid":..}，失败时返回defval
	 */
	public static String getDeviceParam(Context context, String defval) {
		// Any failure returns defval instead, including an oaid value that is not JSON. A missing
		// OAID field becomes an empty string.
		try {
			UTDid.init(context, false);
			JSONObject param = new JSONObject();
			param.put("uuid", UTDid.getUuid());
			param.put("oaid", new JSONObject(UTDid.getOaid()).optString("OAID", ""));
			return param.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return defval;
		}
	}
}
