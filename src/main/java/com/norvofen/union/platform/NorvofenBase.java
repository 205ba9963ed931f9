/*
 * Bridges the game's channel layer to the MiCommplatform SDK: initialisation reads the app id from
 * config, login and account switch both go through one shared login listener, and payment and exit
 * forward SDK result codes to the base class's success, cancel and fail reports. The login
 * listener stores the SDK session, adds the login parameters and then runs an optional real-name
 * check before reporting success. `_Quit` depends on that stored session, so the SDK exit dialog
 * is used only after a successful login. Lifecycle and toolbar hooks are empty or call the empty
 * toolbar hooks.
 */
package com.norvofen.union.platform;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvofen.union.util.PropertyUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

public class NorvofenBase extends BaseFunction {
	/**
	 * Filled by `_Init` and read by payment and the login listener; it stays empty if `_Init` has
	 * not run or the config key is missing.
	 */
	private String AppId = "";
	
	@Override
    public void _Init() {
		
		MiCommplatform.getInstance().onUserAgreed(activity);
			
		 // The key defaults to an empty string, and the value is trimmed so stray whitespace in
		 // the config does not reach the login or payment data.
		 this.AppId = PropertyUtil.getConfig(activity, "xiaomi_app_id", "").trim();
			
			// Success is reported whatever the app id turned out to be; a blank id is not checked
			// here.
			this.initSuccess();

		
    }
	 
	@Override
    public void _PlatformLogin() {
        Tools.showText("小米渠道登录 -> _PlatformLogin()");

        // `_SwitchAccount` makes the same call with the same listener, so a switch ends in the
        // same success, cancel or fail paths as a first login.
        MiCommplatform.getInstance().miLogin(activity, loginListener);

    }
	@Override
    public void _SwitchAccount() {
        MiCommplatform.getInstance().miLogin(activity, loginListener);
    }


    @Override
    public void _PlatformPay() {

        // Reads role, server and amount values from this instance, so the game must have uploaded
        // them before paying.
        SdkInfo info = new SdkInfo(this);

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(LtOrderId);
        // Joins the app id and order id with a comma, so app id "123" and order "A9" give
        // "123,A9".
        miBuyInfo.setCpUserInfo(AppId + "," + LtOrderId);
        miBuyInfo.setAmount(info.MoneyAmount_Int);
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", info.Balance);
        mBundle.putString("vip", info.RoleVipLevel);
        mBundle.putString("lv", info.RoleLevel);
        mBundle.putString("partyName", info.RolePartyName);
        mBundle.putString("roleName", info.RoleName);
        mBundle.putString("roleId", info.RoleId);
        // The SDK's server name field receives the server id, not a display name.
        mBundle.putString("serverName", info.ServerId);
        miBuyInfo.setExtraInfo(mBundle); // 设置用户信息

        try {
            MiCommplatform.getInstance().miUniPay(getActivity(), miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    // Codes 0 and -18004 map to success and cancel as the inline notes say, and
                    // -18006 is deliberately ignored, so none of the three reports fires for it.
                    // Any other code counts as a failure.
                    switch (code) {
                        case 0:// 购买成功
                            paySuccess();
                            break;
                        case -18004:// 取消购买
                            payCancel();
                            break;
                        case -18006:// 不处理
                            break;
                        default:// 购买失败
                            payFail();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // If `miUniPay` throws, the error is only printed, and this method sends no pay report
            // for that attempt.
            e.printStackTrace();
        }

    }

    @Override
    public void _Quit() {
        // The session is set only by a successful login, so before login the game's own exit path
        // runs instead of the SDK exit dialog.
        if (!TextUtils.isEmpty(session)) {
            MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                public void onExit(int code) {
                    // Only code 10001 leads to `quitSuccess`; any other exit code sends nothing
                    // back.
                    if (code == 10001) {

                        quitSuccess();
                    }
                }

            });
        } else {
            quitCustom();
        }
    }


    @Override
    public void _ShowToolbar() {

    }//显示工具条
    @Override
    public void _HideToolbar() {

    }//隐藏工具条

    @Override
    public void _OnPause() {

    }

    @Override
    public void _OnResume() {

        // The toolbar hooks are empty, so resume and stop currently have no visible effect.
        _ShowToolbar();

    }

    @Override
    public void _OnStop() {

        _HideToolbar();

    }

    @Override
    public void _OnDestroy() {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void _UploadUserInfo() {
        
    }


	@Override
	public void _UploadExample() {
        // 创建角色
        Map<String,String> map = new HashMap<>();
        // Fixed sample values that show the key names `setCommon` expects for role creation.
        map.put("LtInstantId","8001");
        map.put("RoleName","角色名称");
        map.put("RoleLevel","1");
        setCommon(map);
	}


	/**
	 * Every outcome calls `call`: success, failure, close, the feature being switched off, or an
	 * exception. Login therefore always continues whatever the verification result, and a null
	 * callback is tolerated.
	 */
	private void ShowPlatRealName(boolean forceRealName, final Tools.CallBackF call){

		
		try {			
			
			// Only a case-insensitive "true" for ShowXiaoMi_RealName turns the check on; a missing
			// key defaults to off.
			boolean ShowXiaoMi_RealName = PropertyUtil.getConfig(activity, "ShowXiaoMi_RealName","false").trim().equalsIgnoreCase("true");

			if(ShowXiaoMi_RealName){

				MiCommplatform.getInstance().realNameVerify(
						activity, forceRealName, new OnRealNameVerifyProcessListener() {

							@Override
							public void onSuccess() {						
								
								Tools.showText("调用小米渠道实名认证（成功）");		
								
								if(call!=null){
									call.F();
								}				
								
							}

							@Override
							public void onFailure() {						
								
								Tools.showText("调用小米渠道实名认证（失败）");
								
								if(call!=null){
									call.F();
								}				
								
							}

							@Override
							public void closeProgress() {						
								
								Tools.showText("调用小米渠道实名认证（取消）");
								
								if(call!=null){
									call.F();
								}				
								
							}
						});

			}else{
				
				if(call!=null){
					call.F();
				}				
			
			}
			
		}catch (Exception e) {
			
			if(call!=null){
				call.F();
			}				
			
		}
		

	
	}
	
	
    /**
     * Empty until a login succeeds; `_Quit` uses it to decide which exit path to take.
     */
    String session = "";
    OnLoginProcessListener loginListener = new OnLoginProcessListener() {
        public void finishLoginProcess(int code, MiAccountInfo accountInfo) {

            switch (code) {
                case 0:
                    String userId = accountInfo.getUid();
                    String session = accountInfo.getSessionId();
                    // The local `session` shadows this field, so the assignment has to go through
                    // `NorvofenBase.this`.
                    NorvofenBase.this.session = session;

                    // These parameters are added before success is reported, because the success
                    // report goes out inside the real-name callback.
                    AddLoginParams("version","2");
                    AddLoginParams("sdkVersio","v20200413_3.2.1_A");
                    AddLoginParams("appid",AppId);
                    AddLoginParams("uid",userId);
                    AddLoginParams("session",session);


                    // Success is deferred until `ShowPlatRealName` calls back, and `RealNameForce`
                    // decides whether the SDK forces verification.
                    ShowPlatRealName(RealNameForce, new Tools.CallBackF() {
                        @Override
                        public void F() {
                            Platform_loginSuccess();
                        }
                    });

                    return;
                case -12:

                    platform_loginCancel();

                    return;

                case -18006:
                    // 不处理
                    return;

                // After showing the package-name hint this case has no `break`, so it falls
                // through to `default` and ends in the failure report below.
                case -102:
                    //当使用非正式的包名时，渠道会登录失败。请确保使用已配置在渠道后台的正式游戏包名，再尝试登录。
                    Tools.showText("使用非正式的包名时，渠道会登录失败。请确保使用已配置在渠道后台的正式游戏包名，再尝试登录。测试包名 com.ltgame.atmollt.mi");

                default:
                    break;
            }

            // Reached for -102 and for every code not handled above; codes 0, -12 and -18006
            // return before this point.
            Platform_loginFail();

            Tools.showText("渠道登录失败， code:" + code + " MiAccountInfo:" + accountInfo);
        }
    };

}
