/*
 * Bridges a game to a per-platform login and payment backend chosen at run time from
 * configuration, with results delivered as JSON strings. The static factory loads a concrete
 * subclass by name, and the caller then starts it with one of the two init overloads before using
 * login, pay, quit, logout or extension. Each public flow hops to the UI thread when needed and
 * calls an abstract or overridable step that a subclass implements. The step's internal result
 * code is mapped to an outward code, and listenerCallBack sends that code to an NorvofenListener,
 * a Unity object, or both. Role and product data from setCommon and pay merge into one shared map
 * that subclasses read through getNorvofenInfo.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fxlib.util.FAApk;
import com.fxlib.util.FJThread;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装LTSDK
 */
public abstract class NorvofenAdapter {
	
	public static final String TAG = "NorvofenAdapter";
		
	/** 
	 * 加载不同平台sdk_adapter
	 */
	public static NorvofenAdapter create(Context context) {
		
		ShowLog(TAG, "------norvofen_lib，版本：v2020-03-28 10.03------");
		// The "access_platform" value selects the subclass, and the same key is read again by init
		// into mAccessPlatform.
		String ap = PropertyUtil.getConfig(context, "access_platform", "");
		
		ShowLog(TAG, "access_platform: " + ap);
		String clsNm = "";
		
		// A non-empty "platform_smali" value replaces "access_platform" for class loading only, so
		// getAccessPlatform can still return the other value.
		String smali = PropertyUtil.getConfig(context, "platform_smali", "");
		if (!smali.equals(""))
			ap = smali;
		
		// With neither key set there is no adapter, and callers get null rather than a default
		// implementation.
		if("".equals(ap)){
			return null;
		}
		
		// Capitalizes only the first character and keeps the rest, so "abc" loads
		// "com.norvofen.union.platform.NorvofenAbc". The class must extend NorvofenAdapter and have a
		// public no-argument constructor. Any failure is logged and yields null.
		ap = ap.substring(0, 1).toUpperCase(Locale.ROOT) + ap.substring(1);
		clsNm = "com.norvofen.union.platform." + "Norvofen" + ap;
		try {
			// The cast throws ClassCastException when the loaded class is not a NorvofenAdapter;
			// it is caught below like a missing class, so the result is also null.
			NorvofenAdapter adapter = (NorvofenAdapter) Class.forName(clsNm).newInstance();
			ShowLog(TAG, "load Adapter: " + clsNm);
			return adapter;
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	private Activity mActivity;
	private Context mAppContext;
	private NorvofenListener mListener = null;
	private String unityCallbackName = null;
	/**
	 * Accumulates keys across setCommon and pay calls. Later values overwrite earlier ones per
	 * key, and nothing removes keys except onDestroy.
	 */
	private Map<String, String> mPayInfo = new HashMap<String, String>();
	private boolean isFullScreen = false;
	private boolean isLandScape = false;
	private String mAccessPlatform;
	private String mLtAppId;
	private String mLtChannelId;
	private boolean isDebug;
	/**
	 * Read by the login flow when the user JSON is built, so a subclass must set these before its
	 * anti-addiction query calls back.
	 */
	public boolean isAdult = false;
	public String userAge = "0";
	
	/**
	 * The dialog shown while login runs; replaced by each login call and dismissed by whichever
	 * login outcome arrives first.
	 */
	private ProgressDialog mLoginDialog;

	/**
	 * Subclass contract: report 10 for success; any other code is forwarded as 101, and 10 becomes
	 * 100.
	 */
	protected abstract void init(final DefaultCallback callback);

	/**
	 * Subclass contract: 10 starts the second login stage, 12 is forwarded as 112, and every other
	 * code as 111.
	 */
	protected abstract void platformLogin(final DefaultCallback callback);

	/**
	 * Runs on a pooled background thread. On 10 the data must be a JSONObject with a "content"
	 * object. 11 and 12 map to 111 and 112, and other codes produce no outward callback.
	 */
	protected abstract void ltuserLogin(final DefaultCallback callback);
	
	/**
	 * Runs on a pooled background thread. 10 continues to platformPay, 11 and 12 map to 141 and
	 * 142, and other codes are dropped.
	 */
	protected abstract void createLtOrder(final DefaultCallback callback);
	
	/**
	 * Codes 20, 22 and 23 map to 140, 142 and 143; every other code is reported as 141 failure.
	 */
	protected abstract void platformPay(final DefaultCallback callback);
	
	public abstract void switchAccount();
	
	/********************************* ltsdk接口 ******************************* */
	/**
	 * 初始化SDK
	 * @param act UnityPlayerActivity
	 */
	public final void init(final Activity act, final boolean isFullScreen, final boolean isLandScape, final String unityCallbackName) {
		// When called off the UI thread, the whole call is re-posted with the same arguments and
		// this invocation returns, so setup finishes asynchronously.
		if(!FAApk.isUiThread()){
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					init(act, isFullScreen, isLandScape, unityCallbackName);
				}
			});
			return;
		}

		// The listener field is left as it was, so a listener set by an earlier call to the other
		// overload keeps receiving results too.
		this.mActivity = act;
		this.mAppContext = mActivity.getApplicationContext();
		// This overload delivers results to Unity. The other overload delivers them to an
		// NorvofenListener. listenerCallBack sends to whichever of the two is set.
		this.unityCallbackName = unityCallbackName;
		this.isFullScreen = isFullScreen;
		this.isLandScape = isLandScape;
		
		// 接入渠道
		mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");
		// AppId
		mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
		// 渠道Id
		mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");
		// 是否调试模式
		isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true");
		if (isDebug) {
			printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
		}

		// Config is read before the subclass init so that the subclass can use getLtAppId and
		// related getters inside its own init.
		init(new DefaultCallback() {
			
			@Override
			public void onCallback(int resultCode, String msg, Object data) {
				if(resultCode != 10){
					listenerCallBack(101, msg, null);
				}else{
					listenerCallBack(100, msg, null);
				}
			}
		});
	}

	/**
	 * 初始化SDK
	 * @param act UnityPlayerActivity
	 */
	public final void init(final Activity act, final NorvofenListener listener, final boolean isFullScreen, final boolean isLandScape) {
		// Same setup as the Unity overload, but it stores the listener instead of the callback
		// method name.
		if(!FAApk.isUiThread()){
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					init(act, listener, isFullScreen, isLandScape);
				}
			});
			return;
		}

		this.mActivity = act;
		this.mAppContext = mActivity.getApplicationContext();
		this.mListener = listener;
		this.isFullScreen = isFullScreen;
		this.isLandScape = isLandScape;
		
		// 接入渠道
		mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");
		// AppId
		mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
		// 渠道Id
		mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");
		// 是否调试模式
		isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true");
		if (isDebug) {
			printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
		}

		init(new DefaultCallback() {
			
			@Override
			public void onCallback(int resultCode, String msg, Object data) {
				if(resultCode != 10){
					listenerCallBack(101, msg, null);
				}else{
					listenerCallBack(100, msg, null);
				}
			}
		});
	}

	/**
	 * 用户登录，登录结果返回至监听器
	 */
	public final void login() {
		// Login needs the UI thread for the progress dialog, so off-thread calls are re-posted.
		if(!FAApk.isUiThread()){
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
			return;
		}

		//登录前展示加载中对话框，登录成功或登录失败后关闭加载中对话框
		//加载中对话框最多存在10秒，10秒后自动关闭
		if(mLoginDialog != null && mLoginDialog.isShowing())
			mLoginDialog.dismiss();
		// Clearing the field first means that, with loading disabled, the outcome handlers below
		// find null and skip dismissal.
		mLoginDialog = null;
		// Compared case-insensitively and defaulting to "true", so only an explicit other value
		// hides the dialog.
		if("true".equalsIgnoreCase(PropertyUtil.getConfig(getAppContext(), "norvofen_showloginloading", "true"))){
			mLoginDialog = new ProgressDialog(getActivity());
			mLoginDialog.setMessage("正在处理...");
			mLoginDialog.setCancelable(false);
			mLoginDialog.show();

			// Fallback that dismisses this dialog after 10 seconds if no login path has closed it,
			// then ends the timer's thread.
			final ProgressDialog loginDialog = mLoginDialog;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// 取消dialog
					if(loginDialog.isShowing())
						loginDialog.dismiss();
					timer.cancel();
				}
			}, 10000);
		}

		// Login has two stages. The platform login runs first, then on success the second-stage
		// login runs on a background thread, then the anti-addiction query runs, and only then is
		// 110 reported.
		platformLogin(new DefaultCallback() {
			
			@Override
			public void onCallback(int resultCode, String msg, Object data) {
				ShowLog(TAG, "渠道登录结果: code=" + resultCode + ", info=" + msg);
				switch (resultCode) {
				case 10: {//渠道登录成功
					successHandler();
					}break;
				case 12: {//渠道登录失败，错误信息在msg中返回
					listenerCallBack(112, msg, null);
					if(mLoginDialog != null && mLoginDialog.isShowing())
						mLoginDialog.dismiss();
					}break;

				default: {//渠道登录失败，错误信息在msg中返回
					listenerCallBack(111, msg, null);
					if(mLoginDialog != null && mLoginDialog.isShowing())
						mLoginDialog.dismiss();
					}break;
				}
			}

			private void successHandler() {

				// The second stage is moved off the calling thread, so the callbacks from there
				// on, including listenerCallBack, run on whatever thread the subclass uses.
				FJThread.getCachedPool().execute(new Runnable() {
					
					@Override
					public void run() {

						ltuserLogin(new DefaultCallback() {
							
							@Override
							public void onCallback(int resultCode, String msg, Object data) {
								ShowLog(TAG, "ltuser_login: code=" + resultCode + ", info=" + msg);
								switch (resultCode) {
								case 10: {//登录成功
									antiAddictionHandler(data);
									}break;
								case 11: {//登录失败，错误信息在msg中返回
									listenerCallBack(111, msg, null);
									if(mLoginDialog != null && mLoginDialog.isShowing())
										mLoginDialog.dismiss();
									}break;
								case 12: {//登录失败，错误信息在msg中返回
									listenerCallBack(112, msg, null);
									if(mLoginDialog != null && mLoginDialog.isShowing())
										mLoginDialog.dismiss();
									}break;
								
								// Any other code leaves the login unreported, and the dialog then
								// closes only through the 10-second timer.
								default:
									break;}
							}

							private void antiAddictionHandler(final Object userdata) {
								// 用户实名认证
								antiAddictionQuery(new DefaultCallback() {
		
									@Override
									public void onCallback(int resultCode, String msg, Object data) {
										// Starts at 3 (unknown); only query codes 1 and 2 set 1
										// (adult) or 2 (minor), and any other code also triggers
										// realNameRegister.
										int userType = 3;
										switch (resultCode) {
										case 1:
											// 成年用户
											ShowLog(TAG, "成年用户");
											userType = 1;
											break;
										case 2:
											// 未成年用户
											ShowLog(TAG, "未成年用户");
											userType = 2;
											break;
										default:
											// 未知用户类型
											ShowLog(TAG, "未知用户类型");
											userType = 3;
											realNameRegister();
											break;
										}
										// For example, data {"content":{"uid":"7"}} with query
										// code 1 goes out as code 110 with content
										// {"uid":"7","user_type":1,"isAdult":false,"userAge":"0"}
										// if the public fields still hold their defaults. A
										// missing "content" object gives 111 instead.
										try {
											JSONObject userJson = (JSONObject)userdata;
											userJson.getJSONObject("content").put("user_type", userType);
											userJson.getJSONObject("content").put("isAdult", isAdult)
											.put("userAge", userAge);
											listenerCallBack(110, "登录成功", userJson.toString());
										} catch (JSONException e) {
											Log.e(TAG, "登录失败：" + e.getMessage());
											listenerCallBack(111, "登录失败", null);
										}
										// Runs on both the success and the JSON-failure path, so
										// the dialog closes once the user type is known.
										if(mLoginDialog != null && mLoginDialog.isShowing())
											mLoginDialog.dismiss();
									}
								});
							}
						});

					}
				});

			}
		});
	}
	
	/**
	 * 用户实名认证查询
	 */
	protected void antiAddictionQuery(DefaultCallback callback) {
		// Default answers "adult" immediately and synchronously; subclasses with real-name checks
		// override this and call back with 1, 2 or another code.
		callback.onCallback(1, "成年用户", null);
	}
	
	/**
	 * 用户实名认证注册
	 */
	protected void realNameRegister() {
		// Default only logs. It is called for the unknown user type before the login result is
		// sent, and it does not delay that result.
		ShowLog(TAG, "用户实名认证");
	}

	/**
	 * 设置通用信息。
	 */
	public void setCommon(String strCommon) {
		// Only the keys listed in getPayInfo survive parsing, and invalid JSON contributes
		// nothing.
		Map<String, String> NorvofenInfo = getPayInfo(strCommon);
		
		mPayInfo.putAll(NorvofenInfo);
		
		ShowLog(TAG, "NorvofenInfo: " + mPayInfo.toString());
		
		// Passes the whole accumulated map to the Map overload, which merges it into itself. The
		// contents stay the same and are logged again, and a subclass override of that overload
		// receives the full map.
		setCommon(getNorvofenInfo());
	}

	/**
	 * 设置通用信息。
	 */
	public void setCommon(Map<String, String> common) {
		// Merges rather than replaces, so keys from earlier calls stay until overwritten.
		mPayInfo.putAll(common);
		
		ShowLog(TAG, "NorvofenInfo: " + mPayInfo.toString());
	}

	/**
	 * 调用支付,支付结果将返回至监听器
	 */
	public final void pay(String strNorvofenInfo) {
		// Parsing happens on the caller's thread before any hop. The re-posted call uses the Map
		// overload, which shows the same dialog.
		final Map<String, String> NorvofenInfo = getPayInfo(strNorvofenInfo);
		if(!FAApk.isUiThread()){
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					pay(NorvofenInfo);
				}
			});
			return;
		}

		mPayInfo.putAll(NorvofenInfo);
		ShowLog(TAG, "NorvofenInfo: " + mPayInfo.toString());

		// Only the exact lowercase "true" enables the confirmation; the default is to pay at once.
		if("true".equals(PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false"))){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle("提示");
			// MoneyAmount is taken as a whole number of cents, so "600" is shown as 6.00. The
			// value comes from the merged map and may come from an earlier call.
			double dPay = Double.parseDouble(mPayInfo.get("MoneyAmount"))/100.0;
			DecimalFormat df = new DecimalFormat("0.00");
			String strPay = df.format(dPay);
			String productName = mPayInfo.get("ProductName");
			builder.setMessage("花费￥" + strPay + "元购买“"+productName+"”？");
			builder.setPositiveButton("购买",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clickPay();
					}
				}
			);
			// Cancelling closes the dialog without calling clickPay, so no pay result code is sent
			// to the listener or Unity.
			builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
			);
			builder.show();
		}else{
			clickPay();
		}
	}

	/**
	 * 调用支付,支付结果将返回至监听器
	 */
	public final void pay(final Map<String, String> NorvofenInfo) {
		// Same flow as the String overload, starting from an already-built map.
		if(!FAApk.isUiThread()){
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					pay(NorvofenInfo);
				}
			});
			return;
		}

		mPayInfo.putAll(NorvofenInfo);
		ShowLog(TAG, "NorvofenInfo: " + mPayInfo.toString());

		if("true".equals(PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false"))){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle("提示");
			double dPay = Double.parseDouble(mPayInfo.get("MoneyAmount"))/100.0;
			DecimalFormat df = new DecimalFormat("0.00");
			String strPay = df.format(dPay);
			String productName = mPayInfo.get("ProductName");
			builder.setMessage("花费￥" + strPay + "元购买“"+productName+"”？");
			builder.setPositiveButton("购买",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clickPay();
					}
				}
			);
			builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
			);
			builder.show();
		}else{
			clickPay();
		}
	}

	/**
	 * Pay has two stages. The order is created on a pooled thread first, and only a 10 from that
	 * step leads to platformPay.
	 */
	protected void clickPay() {
		FJThread.getCachedPool().execute(new Runnable() {
			
			@Override
			public void run() {
				createLtOrder(new DefaultCallback() {
					
					@Override
					public void onCallback(int resultCode, String msg, Object data) {
						switch (resultCode) {
						case 10: {
							successHandler();
							}break;
						case 11: {
							listenerCallBack(141, msg, null);
							}break;
						case 12: {
							listenerCallBack(142, msg, null);
							}break;

						// Codes other than 10, 11 and 12 end the payment with no outward callback.
						default:
							break;
						}
					}

					private void successHandler() {

						platformPay(new DefaultCallback() {
							
							@Override
							public void onCallback(int resultCode, String msg, Object data) {
								// For example, a platform result of 22 goes out as 142, the same
								// outward code as a 12 from order creation.
								switch (resultCode) {
								case 20:
									listenerCallBack(140, msg, null);
									break;
								case 22:
									listenerCallBack(142, msg, null);
									break;
								case 23:
									listenerCallBack(143, msg, null);
									break;
								
								default:
									listenerCallBack(141, msg, null);
									break;
								}
							}
						});

					}
				});
			}
		});
	}

	/**
	 * 显示浮点工具栏
	 */
	public void showToolbar() {
	}

	/**
	 * 隐藏浮点工具栏
	 */
	public void hideToolbar() {
	}

	/**
	 * 退出游戏，渠道SDK无退出游戏接口，游戏需自行处理
	 */
	public final void quit() {
		// Outward codes are the internal ones plus 100: 30 becomes 130, 32 becomes 132, 33 becomes
		// 133, and any other code becomes 131.
		quit(new DefaultCallback() {
			
			@Override
			public void onCallback(int resultCode, String msg, Object data) {
				switch (resultCode) {
				case 30: {
					listenerCallBack(130, msg, null);
					}break;
				
				case 32: {
					listenerCallBack(132, msg, null);
					}break;
				
				case 33: {
					listenerCallBack(133, msg, null);
					}break;

				default:{
					listenerCallBack(131, msg, null);
					}break;
				}
			}
		});
	}

	/**
	 * Default reports 33 synchronously, so with no override quit always yields outward code 133.
	 */
	protected void quit(DefaultCallback callback) {
		//渠道SDK无退出游戏接口，游戏需自行处理
		callback.onCallback(33, "自定义退出", null);
	}

	/**
	 * 注销用户
	 */
	public final void logout() {

		logout(new DefaultCallback() {
			
			@Override
			public void onCallback(int resultCode, String msg, Object data) {
				// Only 10 and 11 are forwarded, as 150 and 151; other codes are silent.
				switch (resultCode) {
				case 10: {//注销用户成功
					listenerCallBack(150, msg, null);
					}break;
				
				case 11: {//注销用户失败
					listenerCallBack(151, msg, null);
					}break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * Default succeeds at once, giving outward code 150.
	 */
	protected void logout(DefaultCallback callback) {
		callback.onCallback(10, "注销成功", null);
	}
	
	/**
	 * 扩展接口
	 */
	public final void extension(final String action, final String params) {
		// The callback's data is cast to String and passed as the data field. 10, 11 and 12 map to
		// 160, 161 and 162, and other codes are dropped.
		extension(action, params, new DefaultCallback() {
			
			@Override
			public void onCallback(int resultCode, String msg, Object data) {
				switch (resultCode) {
				case 10:
					listenerCallBack(160, msg, (String)data);
					break;
				case 11:
					listenerCallBack(161, msg, (String)data);
					break;
				case 12:
					listenerCallBack(162, msg, (String)data);
					break;
				
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Default only logs and never calls back, so extension produces no result unless a subclass
	 * overrides this.
	 */
	protected void extension(String action, String params, DefaultCallback callback) {
		ShowLog(TAG, "执行拓展接口：" + action + "|" + params);
	}
	
	protected Activity getActivity() {
		return mActivity;
	}
	
	protected Context getAppContext() {
		return mAppContext;
	}
	
	protected boolean isFullScreen() {
		return isFullScreen;
	}
	
	protected boolean isLandScape() {
		return isLandScape;
	}
	
	protected Map<String, String> getNorvofenInfo() {
		return mPayInfo;
	}
	
	protected String getAccessPlatform() {
		return mAccessPlatform;
	}
	
	protected String getLtAppId() {
		return mLtAppId;
	}
	
	protected String getLtChannelId() {
		return mLtChannelId;
	}
	
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * APP 切换账号时调用
	 * @param info 切换账号信息
	 */
	protected final void platformAccountSwitch(final String info) {
		ShowLog(TAG, "platformAccountSwitch()");
		// Reports code 120 with the switch info as the info field and an empty object as data.
		listenerCallBack(120, info, null);
	}

	protected final void printToast(final String toast) {
		printToast(toast, Toast.LENGTH_LONG);
	}
	
	protected final void printToast(final String toast, final int duration) {
		// Ignored before init has set the activity, and for null or empty text.
		if(mActivity == null || toast == null || "".equals(toast)) return;
		if(!FAApk.isUiThread()){
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					printToast(toast, duration);
				}
			});
			return;
		}
		Toast.makeText(mActivity, toast, duration).show();
	}

	protected void listenerCallBack(int code, String info, String data) {
		
		ShowLog("NorvofenAdapter", "执行 -> listenerCallBack");
		
		// Null or empty data becomes an empty JSON object, so the "data" field is always present.
		if (data == null || data.equals(""))
			data = "{}";
		String JsonStr = "";
		
		try{
			JSONObject JSON = new JSONObject();
			JSON.put("code", code);
			JSON.put("info", info);
			
			// 兼容 data字段 String 或 json
			data = data.trim();
			// Trimmed text wrapped in braces is parsed and nested as an object, and other text is
			// stored as a string. For example, "abc" becomes "data":"abc" while {"a":1} becomes
			// "data":{"a":1}. If any step throws, the catch below leaves JsonStr empty.
			if(data.startsWith("{") && data.endsWith("}")){
				JSONObject obj = new JSONObject(data);
				JSON.put("data", obj);
			}else{
				JSON.put("data", data);
			}
			JsonStr = JSON.toString();
		}
		catch (Exception e){
			
		}
		
		// Listener and Unity delivery are independent; either, both or neither may run for the
		// same result.
		if (mListener != null){
			mListener.onCallBack(JsonStr);
			ShowLog("NorvofenAdapter", "mListener：\r\n" + JsonStr);
		}else{
			ShowLog("NorvofenAdapter", "init(, NorvofenListener listener,) —— 回调参数:listener==null");
		}
		
		// Unity results always go to the game object "SDKLinkUI", calling the method name given to
		// init.
		if(unityCallbackName != null){
			this.sendMessageToUnity("SDKLinkUI", unityCallbackName, JsonStr);
			ShowLog("NorvofenAdapter", "unityCallbackName -> " + unityCallbackName + "\r\n" + JsonStr);
		}else{
			ShowLog("NorvofenAdapter", "init(,,, String unityCallbackName) —— 回调参数:unityCallbackName==null");
		}
	}

	/********************************* activity生命周期 ******************************* */

	public void onResume(Activity act) {

	}

	public void onPause() {
	
	}

	public void onStart() {
	
	}

	public void onRestart() {
	
	}

	public void onStop() {
	
	}

	public void onNewIntent(Intent intent) {
	
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
	
	}

	public void onBackPressed() {
		ShowLog(TAG, "NorvofenAdapter.onBackPressed()");
	}

	/**
	 * Every key reports as handled by returning true; the back key also runs onBackPressed, which
	 * subclasses may override.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ShowLog(TAG, "NorvofenAdapter.onKeyDown() keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}

	public void onSaveInstanceState(Bundle outState) {
	
	}

	public void onDestroy() {
		ShowLog(TAG, "NorvofenAdapter.onDestroy()");
		// Empties the shared pay map and drops the reference.
		if (mPayInfo!=null){
			mPayInfo.clear();
			mPayInfo=null;
		}
	}

	public void finish(){
	
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
	}

	
	
	public void attachBaseContext(Context newBase) {
		
	}
	
	/********************************* unity3d ******************************* */

	/**
	 * 向Unity3d发送消息
	 * @param objName Unity3d中gameObject
	 * @param callbackName Unity3d中的MonoBehaviour中的回调方法名称
	 * @param msg 传回unity3d中的数据
	 */
	private void sendMessageToUnity(String objName, String callbackName, String msg) {
		try {
			// An empty method name skips sending, and any exception from the Unity call is logged
			// rather than thrown.
			if((callbackName == null) || ("".equals(callbackName))) {
				ShowLog("NorvofenAdapter", "callbackName is null");
				return;
			}
			ShowLog("NorvofenAdapter", "send msg to " + callbackName + " and message is " + msg);
			UnityPlayer.UnitySendMessage(objName, callbackName, msg);
			ShowLog("NorvofenAdapter", "send finish ");
		} catch (Exception e) {
			ShowLog("NorvofenAdapter", "send error " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Picks only the keys listed below into a new map and ignores others. Invalid JSON is printed
	 * and yields an empty map.
	 */
	public Map<String, String> getPayInfo(String strPayInfo) {
		Map<String, String> data = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(strPayInfo);
			//角色信息
			setData(data, jsonObject, "LtJoyId");
			setData(data, jsonObject, "LtAppId");
			setData(data, jsonObject, "LtInstantId");
			setData(data, jsonObject, "LtInstantAlias");
			setData(data, jsonObject, "LtReserve");
			setData(data, jsonObject, "AppName");
			setData(data, jsonObject, "RoleId");
			setData(data, jsonObject, "RoleName");
			setData(data, jsonObject, "RoleLevel");
			setData(data, jsonObject, "RoleFighting");
			setData(data, jsonObject, "RoleVipLevel");
			setData(data, jsonObject, "RoleBalance");
			setData(data, jsonObject, "RolePartyName");
			//商品信息
			setData(data, jsonObject, "ProductId");
			setData(data, jsonObject, "ProductName");
			setData(data, jsonObject, "ProductIcon");
			setData(data, jsonObject, "ProductDescript");
			setData(data, jsonObject, "MoneyAmount");
			setData(data, jsonObject, "AppExt1");
			setData(data, jsonObject, "AppExt2");
			//角色扩展信息
			setData(data, jsonObject, "roleCTime");
			setData(data, jsonObject, "sceneType");
			setData(data, jsonObject, "professionId");
			setData(data, jsonObject, "profession");
			setData(data, jsonObject, "gender");
			setData(data, jsonObject, "RolePartyId");
			setData(data, jsonObject, "partyId");
			setData(data, jsonObject, "partyName");
			setData(data, jsonObject, "friendlist");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	private void setData(Map<String, String> data, JSONObject jsonObject,
			String key) {
		// Absent keys are skipped, so merging the result never erases a value stored earlier. A
		// value that getString rejects is printed and its key left out.
		if (jsonObject.has(key)) {
			try {
				String value = jsonObject.getString(key);
				if (value == null) {
					value = "null";
				}
				data.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void ShowLog(final String TAG, final String msg) {
		// Logging is gated by the static Norvofen.ShowLog flag, checked on the caller's thread at
		// call time.
		if (!Norvofen.ShowLog) return;
		// Each message is posted to the main thread, so a log line is written after the call
		// returns, in posting order.
		FAApk.getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, msg);
			}
		});
	}
}
