/*
 * Routes a host game's calls for setup, account, payment and Activity lifecycle events to one
 * shared NorvofenAdapter held in a static field. Each init overload first runs the signing step.
 * It then optionally asks for overlay and runtime permissions, based on two config flags. Only
 * when the permission callback reports success does it create and initialise the adapter; until
 * then every forwarder just logs. destroy clears the adapter and the application context, so a
 * later init builds a fresh adapter, and device ids come from a caller-set default or from hashes
 * of telephony values and the Android ID.
 */
package com.norvofen.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.norvofen.union.permission.FloatTool;
import com.norvofen.union.permission.PermissionTool;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SignTool;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

// Android程序入口类
public class NorvofenUnity {
	private final static String TAG = "NorvofenUnity";
	/**
	 * Message code that a handler from getHandler answers by showing the exit dialog; any other
	 * code is ignored.
	 */
	private final static int show_warning_page = 1;

	/** 个性化配置: 平台对接前台环境地址 **/
	public static String productlist = "";

	/** 个性化配置: 平台对接充值环境地址 **/
	public static String order = "";

	/** 个性化配置: 平台支付通知地址 **/
	public static String notify = "";

	/** 个性化配置: 产品文件路径 **/
	public static String ProductListFilePath = "";

	/** 个性化配置: 产品文件内容 **/
	public static String ProductListData = "";

	/**
	 * Holds the application context, not the Activity; init_process stores it and destroy clears
	 * it. getUuid reads it, so before init or after destroy that method falls back to its fixed
	 * value.
	 */
	private static Context mAppContext = null; // 获取玩家账号等信息时使用
	private static NorvofenAdapter mAdapter = null;
	/**
	 * Set at the very start of each init call, before any permission prompt, so activityResult and
	 * onRequestPermissionsResult can pass results to the permission tools while init is still
	 * waiting on them.
	 */
	public static Activity activityInstance = null;

	/**
	 * One Handler per Activity, created lazily by getHandler and reused on later lookups for the
	 * same Activity.
	 */
	private static final HashMap<Activity,Handler> handlers = new HashMap<Activity,Handler>();

	/**
	 * 个性化配置域名
	 */
	public static void setUrl(String url){
		NorvofenAdapter.ShowLog(TAG, "执行 setUrl()");
		try {
			// A missing key makes getString throw, and the catch only prints the trace. Fields
			// assigned before the failing key keep their new values and the rest keep old ones.
			// For JSON with productlist and order but no notify, productlist and order change
			// while notify and ProductListFilePath stay as they were. ProductListData is not read
			// from the JSON.
			JSONObject rjson=new JSONObject(url);
			productlist=rjson.getString("productlist");
			order=rjson.getString("order");
			notify=rjson.getString("notify");
			ProductListFilePath=rjson.getString("ProductListFilePath");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化平台
	 */
	public static void init(final Activity activity, final boolean isFullScreen,
							final boolean isLandScape, final NorvofenListener listener) {
		SignTool.ProcessSign(activity);

		NorvofenAdapter.ShowLog(TAG, "执行 init() 1");
		activityInstance = activity;
		// init_process runs only from this callback. It runs at once when RequestPermission is
		// off, or when PermissionTool reports success; if success never comes, no adapter is
		// created and all forwarders only log.
		PermissionTool.PermissionCallBack permissionCall = new PermissionTool.PermissionCallBack() {
			@Override
			public void Success() {
				NorvofenAdapter.ShowLog(TAG,"PermissionCallBack -> Success");
				init_process(activity, isFullScreen, isLandScape, listener);
			}
		};

        // 先处理悬浮窗
		Norvofen.RequestFloatPermission = PropertyUtil.getConfig(activity, "RequestFloatPermission", "false").trim().equals("true");
		if (Norvofen.RequestFloatPermission) {
			FloatTool.RequestOverlayPermission(activity);
		}

		// 再处理其他权限
		Norvofen.RequestPermission = PropertyUtil.getConfig(activity, "RequestPermission", "false").trim().equals("true");
		if (Norvofen.RequestPermission) {
			PermissionTool.Request(activity, permissionCall);
		}else {
			permissionCall.Success();
		}

	}

	/**
	 * 过程方法
	 * @param activity activity
	 * @param isFullScreen isFullScreen
	 * @param isLandScape isLandScape
	 * @param listener listener
	 */
	private static void init_process(final Activity activity, final boolean isFullScreen,
									 final boolean isLandScape, final NorvofenListener listener) {

		NorvofenAdapter.ShowLog(TAG, "执行 init_process()");
		mAppContext = activity.getApplicationContext();
		// The adapter is created once and reused if init runs again; only destroy resets it to
		// null so the next init builds a new one. If create returns null, nothing is initialised
		// and every later call just logs.
		if(mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}
		if (mAdapter != null) {
			mAdapter.init(activity, listener, isFullScreen, isLandScape);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

    /**
     * Same permission and adapter-creation flow as the listener overload; only the last step
     * differs, passing a callback name to the adapter's init instead of a listener object.
     */
    public static void init(final Activity activity, final boolean isFullScreen,
                            final boolean isLandScape, final String unityCallbackName) {
		SignTool.ProcessSign(activity);

		NorvofenAdapter.ShowLog(TAG, "执行 init() 2");
		activityInstance = activity;
        PermissionTool.PermissionCallBack permissionCall = new PermissionTool.PermissionCallBack() {
            @Override
            public void Success() {
				NorvofenAdapter.ShowLog(TAG,"PermissionCallBack -> Success");
                init_process(activity, isFullScreen, isLandScape, unityCallbackName);
            }
        };

		// 先处理悬浮窗
		Norvofen.RequestFloatPermission = PropertyUtil.getConfig(activity, "RequestFloatPermission", "false").trim().equals("true");
		if (Norvofen.RequestFloatPermission) {
			FloatTool.RequestOverlayPermission(activity);
		}

		// 再处理其他权限
        Norvofen.RequestPermission = PropertyUtil.getConfig(activity, "RequestPermission", "false").trim().equals("true");
        if (Norvofen.RequestPermission) {
            PermissionTool.Request(activity, permissionCall);
        }else {
            permissionCall.Success();
        }
    }
	/**
	 * 过程方法
	 * @param activity activity
	 * @param isFullScreen isFullScreen
	 * @param isLandScape isLandScape
	 * @param unityCallbackName unityCallbackName
	 */
	private static void init_process(final Activity activity, final boolean isFullScreen,
									 final boolean isLandScape, final String unityCallbackName) {
		NorvofenAdapter.ShowLog(TAG, "执行 init_process()");
		addInitLog(activity,"3");
		mAppContext = activity.getApplicationContext();
		if(mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}
		if (mAdapter != null) {
			mAdapter.init(activity, isFullScreen, isLandScape, unityCallbackName);
		} else {
			NorvofenAdapter.ShowLog(TAG, "执行 mAdapter == null");
		}
        addInitLog(activity,"4");
    }
	/**
	 * 设置通用信息
	 * @param strCommon strCommon
	 */
	public static void setCommon(String strCommon) {
		NorvofenAdapter.ShowLog(TAG, "执行 setCommon()"+strCommon);
		// Before init finishes, this call is dropped with only a log line, so common info must be
		// sent after the adapter exists; the same holds for every forwarder below.
		if (mAdapter != null) {
			mAdapter.setCommon(strCommon);
		} else {
			NorvofenAdapter.ShowLog(TAG, "执行 mAdapter == null");
		}
	}

	/**
	 * 登录入口
	 * */
	public static void login() {
		NorvofenAdapter.ShowLog(TAG, "执行 login()");
		addInitLog(mAppContext,"5");
		if (mAdapter != null) {
			mAdapter.login();
		} else {
			NorvofenAdapter.ShowLog(TAG, "执行 mAdapter == null");
		}
	}

	/**
	 * 切换帐号
	 * */
	public static void switchAccount() {
		NorvofenAdapter.ShowLog(TAG, "执行 switchAccount()");
		if (mAdapter != null) {
			mAdapter.switchAccount();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * 退出帐号
	 * */
	public static void logout() {
		NorvofenAdapter.ShowLog(TAG, "执行 logout()");
		if (mAdapter != null) {
			mAdapter.logout();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * 游戏退出方法
	 * */
	public static void quit() {
		NorvofenAdapter.ShowLog(TAG, "执行 quit()");
		if (mAdapter != null) {
			mAdapter.quit();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * 支付入口
	 * */
	public static void pay(String payInfo) {
		NorvofenAdapter.ShowLog(TAG, "执行 pay()"+payInfo);
		if (mAdapter != null) {
			mAdapter.pay(payInfo);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * 扩展方法入口
	 */
	public static void extension(String action, String json) {
		NorvofenAdapter.ShowLog(TAG, "执行 extension()");
		if (mAdapter != null) {
			mAdapter.extension(action, json);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * Activity start
	 * */

	public static void start() {
		NorvofenAdapter.ShowLog(TAG, "执行 start()");
		if (mAdapter != null) {
			mAdapter.onStart();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * Activity restart
	 * */

	public static void restart() {
		NorvofenAdapter.ShowLog(TAG, "执行 restart()");
		if (mAdapter != null) {
			mAdapter.onRestart();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * Activity resume
	 * */

	public static void resume(Activity act) {
		// Unlike the other lifecycle forwarders, this one passes the resumed Activity through to
		// the adapter.
		NorvofenAdapter.ShowLog(TAG, "执行 resume()");
		if (mAdapter != null) {
			mAdapter.onResume(act);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * Activity pause
	 * */

	public static void pause() {
		NorvofenAdapter.ShowLog(TAG, "执行 pause()");
		if (mAdapter != null) {
			mAdapter.onPause();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * Activity stop
	 * */

	public static void stop() {
		NorvofenAdapter.ShowLog(TAG, "执行 stop()");
		if (mAdapter != null) {
			mAdapter.onStop();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * Activity destroy
	 * */

	public static void destroy() {
		NorvofenAdapter.ShowLog(TAG, "执行 destroy()");
		if (mAdapter != null) {
			mAdapter.onDestroy();
			// Clearing the field turns all forwarders into no-ops until init runs again. Clearing
			// mAppContext makes getUuid fall back to its fixed value unless a default uuid is set.
			mAdapter = null;
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
		mAppContext = null;
		NorvofenAdapter.ShowLog(TAG, "Norvofen destroy()");
	}

	/**
	 * Activity finish
	 * */

	public static void finish() {
		NorvofenAdapter.ShowLog(TAG, "执行 finish()");
		// Unlike most forwarders, this one, onCreate and attachBaseContext log nothing when the
		// adapter is missing.
		if (mAdapter != null) {
			mAdapter.finish();
		}
	}

	/**
	 * Activity onCreate
	 * */

	public static void onCreate(Bundle savedInstanceState) {
		NorvofenAdapter.ShowLog(TAG, "执行 onCreate()");
		if (mAdapter != null) {
			mAdapter.onCreate(savedInstanceState);
		}
	}

	public static void attachBaseContext(Context context){
		NorvofenAdapter.ShowLog(TAG, "执行 attachBaseContext()");
		if (mAdapter != null) {
			mAdapter.attachBaseContext(context);
		}
	}

	/**
	 * Activity onNewIntent(Intent)
	 * */
	public static void newIntent(Intent intent) {
		NorvofenAdapter.ShowLog(TAG, "执行 newIntent()");
		if (mAdapter != null) {
			mAdapter.onNewIntent(intent);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * About onActivityResult(int requestCode, int resultCode, Intent data)
	 * 
	 */
	public static void activityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG,"NorvofenUnity, 执行 activityResult()");
		//是否申请一般权限
        if (Norvofen.RequestPermission) {
            if (activityInstance != null) {
                PermissionTool.onActivityResult(activityInstance, requestCode, resultCode, data);
            }
        }

		//是否申请悬浮权限
		if (Norvofen.RequestFloatPermission) {
			if (activityInstance != null) {
				FloatTool.onActivityResult(requestCode, resultCode, data, activityInstance);
			}
		}

		if (mAdapter != null) {
			mAdapter.onActivityResult(requestCode, resultCode, data);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * Activity onConfigurationChanged(Configuration newConfig)
	 * */

	public static void onConfigurationChanged(Configuration newConfig) {
		NorvofenAdapter.ShowLog(TAG, "执行 onConfigurationChanged()");
		if (mAdapter != null) {
			mAdapter.onConfigurationChanged(newConfig);
		} else {
			NorvofenAdapter.ShowLog(TAG, " mAdapter == null");
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		Log.i(TAG,"NorvofenUnity, 执行 activityResult()");
		NorvofenAdapter.ShowLog(TAG, "执行 onRequestPermissionsResult()");
		//是否申请权限
        if (Norvofen.RequestPermission) {
            // Only PermissionTool is told here; overlay results reach FloatTool through
            // activityResult instead.
            if (activityInstance != null) {
                PermissionTool.onRequestPermissionsResult(activityInstance, requestCode, permissions, grantResults);
            }
        }
		if (mAdapter != null) {
			mAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	public static void showToolbar() {
		NorvofenAdapter.ShowLog(TAG, "执行 showToolbar()");
		if (mAdapter != null) {
			mAdapter.showToolbar();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	public static void hideToolbar() {
		NorvofenAdapter.ShowLog(TAG, "执行 hideToolbar()");
		if (mAdapter != null) {
			mAdapter.hideToolbar();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

    /**
     * 获取配置参数
     * @param context context
     * @param name name
     * @param defval defval
     * @return string
     */
	public static String getConfig(Context context, String name, String defval) {

		// DEVICE_PARAM is answered by Norvofen.getDeviceParam instead of the config file, and that
		// answer is not logged.
		if (name.equals("DEVICE_PARAM")) {
			return Norvofen.getDeviceParam(context, defval);
		}
		// Reached only for names other than DEVICE_PARAM. name must be non-null, because the check
		// above calls equals on it. The value is read with the caller's default and logged.
		String configTxt = PropertyUtil.getConfig(context, name, defval);
		NorvofenAdapter.ShowLog(TAG, "执行 getConfig()"+name+" ---> "+configTxt);
		return configTxt;
	}

	/**
	 * Activity onBackPressed
	 * */

	public static void onBackPressed() {
		NorvofenAdapter.ShowLog(TAG, "执行 onBackPressed()");
		if (mAdapter != null) {
			mAdapter.onBackPressed();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	/**
	 * Activity onKeyDown(int,KeyEvent)
	 * */

	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		NorvofenAdapter.ShowLog(TAG, "执行 onKeyDown()");
		if (mAdapter != null) {
			return mAdapter.onKeyDown(keyCode, event);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
		// With no adapter the key is reported as handled. Under Android's onKeyDown contract the
		// event is then consumed, so keys such as back do nothing until init completes.
		return true;
	}

	public static void onSaveInstanceState(Bundle outState){
		NorvofenAdapter.ShowLog(TAG, "执行 onSaveInstanceState()");
		if (mAdapter != null) {
			mAdapter.onSaveInstanceState(outState);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 每个Activity对应一个Handler，收到警告消息时弹出退出提示
	private static Handler getHandler(final Activity act) {

		// Keyed by the Activity instance, so the same Activity always gets the same Handler. It is
		// built on the main looper, so the dialog is shown on the UI thread.
		Handler mHandler = handlers.get(act);
		if (mHandler == null) {

			mHandler = new Handler(act.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == show_warning_page){
						// msg.obj must be a String, or the cast throws inside handleMessage.
						String showMsg = (String) msg.obj;
						exit(act, showMsg);
					}
				}
			};

			handlers.put(act, mHandler) ;
		}
		return mHandler;
	}

	// 显示提示对话框，确认后退出游戏
	private static void exit(final Context context, final String showMsg) {
		// The context must be backed by an Activity, because the button casts it to Activity to
		// finish it.
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage(showMsg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
				// System.exit ends the whole process right after the finish request.
				System.exit(0);
			}
		})
		.create();

		// Together with setCancelable(false), this leaves the confirm button as the only way to
		// close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void addInitLog(Context mContext,String Mess ){	return;	}

	public static boolean sendBasicParams(Context mContext){return true;	}

	// 设置默认uuid
	public void setUuid(String uuid){
		NorvofenAdapter.ShowLog(TAG, "执行 setUuid()");
		// Any non-empty value here makes getUuid and getUuidByActivity return it unchanged; an
		// empty string counts as unset.
		Norvofen.defaultUuid = uuid;
	}

	// 获取uuid，未设置默认值时根据设备信息生成
	public static String getUuid(){
		NorvofenAdapter.ShowLog(TAG, "执行 getUuid()");
		// A null or empty default falls through to the device-derived id.
		if (Norvofen.defaultUuid != null && !Norvofen.defaultUuid.equals("")) {
			return Norvofen.defaultUuid;
		}

		// Any exception in the block below, such as a null mAppContext before init, is logged and
		// this fixed value is returned.
		String uniqueId = "00000000-0000-0000-ffff-000000000000";
		try {
			final TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);

			String tmDevice = "null";
			String tmSerial = "null";
			try {
				// If getDeviceId throws, neither line completes and both stay "null"; if only the
				// serial lookup throws, the device id is kept. Concatenating with "" turns a null
				// return into the text "null", so a missing value hashes the same as the default.
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
			} catch (SecurityException e) {
				// Without phone-state permission (ordinary apps from Android 10 on) both stay "null",
				// as on a device without them, and the android id still tells devices apart.
				NorvofenAdapter.ShowLog(TAG, "tm >>" + e);
			}
			NorvofenAdapter.ShowLog(TAG, "tmDevice >>" + tmDevice);
			NorvofenAdapter.ShowLog(TAG, "tmSerial >>" + tmSerial);
			final String androidId = "" + android.provider.Settings.Secure.getString(mAppContext.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			NorvofenAdapter.ShowLog(TAG, "androidId >>" + androidId);

			// Builds 128 bits from three 32-bit hashes. The high 64 bits are androidId.hashCode()
			// sign-extended. The low 64 bits hold tmDevice's hash shifted into the upper half,
			// ORed with tmSerial's hash in the lower half. The mask matters for negative hashes: a
			// tmSerial hash of -1 would widen to 0xFFFFFFFFFFFFFFFF and wipe out the tmDevice
			// bits, but masked it is 0x00000000FFFFFFFF. The same inputs always give the same id.
			final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			uniqueId = deviceUuid.toString();

		} catch (Exception e) {
			NorvofenAdapter.ShowLog(TAG, "uniqueId error >>" + e);
		}
		NorvofenAdapter.ShowLog(TAG, "uniqueId >>" + uniqueId);
		return uniqueId;

	}

	/**
	 * Same derivation as getUuid, but it reads system services through the given Activity, so it
	 * works before init or after destroy. A null Activity throws inside the try and yields the
	 * fixed fallback.
	 */
	public static String getUuidByActivity(Activity mActivity){
		NorvofenAdapter.ShowLog(TAG, "执行 getUuidByActivity()");
		if (Norvofen.defaultUuid != null && !Norvofen.defaultUuid.equals("")) {
			return Norvofen.defaultUuid;
		}

		String uniqueId = "00000000-0000-0000-ffff-000000000000";
		try {
			final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

			String tmDevice = "null";
			String tmSerial = "null";
			try {
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
			} catch (SecurityException e) {
				// Without phone-state permission (ordinary apps from Android 10 on) both stay "null",
				// as on a device without them, and the android id still tells devices apart.
				NorvofenAdapter.ShowLog(TAG, "tm >>" + e);
			}
			NorvofenAdapter.ShowLog(TAG, "tmDevice >>" + tmDevice);
			NorvofenAdapter.ShowLog(TAG, "tmSerial >>" + tmSerial);
			final String androidId = "" + android.provider.Settings.Secure.getString(mActivity.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			NorvofenAdapter.ShowLog(TAG, "androidId >>" + androidId);

			// Same bit layout as getUuid, so given the same three values both methods produce the
			// same id.
			final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			uniqueId = deviceUuid.toString();

		} catch (Exception e) {
			NorvofenAdapter.ShowLog(TAG, "uniqueId error >>" + e);
		}
		NorvofenAdapter.ShowLog(TAG, "uniqueId >>" + uniqueId);
		return uniqueId;

	}




}
