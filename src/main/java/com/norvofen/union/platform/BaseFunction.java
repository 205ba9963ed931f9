/*
 * Bridges the adapter's step methods to a channel subclass's _Xxx hooks. For init, login, pay and
 * quit, the adapter's callback is stored in a field and the hook is called. The subclass later
 * reports through initSuccess, Platform_loginSuccess, paySuccess and similar methods, which replay
 * the stored callback with a fixed code: 10/11/12 for init and login, 20/21/22 for pay, 30/33 for
 * quit. A reporter called before its step has started finds the field null. ltuserLogin posts the
 * collected login params to the server and keeps the returned uid, which createLtOrder requires.
 */
package com.norvofen.union.platform;

import android.app.Activity;

import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.extend.util.HttpUtil;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道接入基类：把适配器的各步骤转成渠道实现的 _Xxx 方法，渠道结果再转回适配器的结果码
 */
public abstract class BaseFunction extends NorvofenAdapter {

    protected Activity activity;
    protected String LtOrderId = "";
    /**
     * Set in init from config key RealNameForce: true only for "true" in any letter case, with
     * surrounding spaces allowed.
     */
    protected boolean RealNameForce = false;

    /**
     * Accumulates across calls and is never cleared here, so keys from one login stay in later
     * ones unless overwritten.
     */
    private final HashMap<String, String> mLoginParams = new HashMap<>();
    /**
     * null means no server login yet. ltuserLogin sets it on success; switchAccount clears it.
     */
    private String mLtUserId = null;
    /**
     * Set by switchAccount, so the next platformLogin calls _SwitchAccount once instead of
     * _PlatformLogin.
     */
    private boolean mSwitching = false;
    private DefaultCallback mInitCallback, mLoginCallback, mPayCallback, mQuitCallback;

    public abstract void _Init();
    public abstract void _PlatformLogin();
    public abstract void _SwitchAccount();
    public abstract void _PlatformPay();
    public abstract void _Quit();
    public abstract void _ShowToolbar();
    public abstract void _HideToolbar();
    public abstract void _OnPause();
    public abstract void _OnResume();
    public abstract void _OnStop();
    public abstract void _OnDestroy();
    public abstract void _UploadUserInfo();
    public abstract void _UploadExample();

    @Override
    protected void init(DefaultCallback callback) {
        // The activity is fetched before _Init, so the hook can use it.
        activity = getActivity();
        RealNameForce = PropertyUtil.getConfig(activity, "RealNameForce", "false").trim().equalsIgnoreCase("true");
        mInitCallback = callback;
        _Init();
    }

    public void initSuccess() {
        mInitCallback.onCallback(10, "初始化成功", null);
    }

    @Override
    protected void platformLogin(DefaultCallback callback) {
        mLoginCallback = callback;
        // The flag is reset before the hook runs, so later logins go back to _PlatformLogin
        // whatever the switch reports.
        if (mSwitching) {
            mSwitching = false;
            _SwitchAccount();
        } else {
            _PlatformLogin();
        }
    }

    public void Platform_loginSuccess() {
        mLoginCallback.onCallback(10, "登录成功", null);
    }

    public void platform_loginCancel() {
        mLoginCallback.onCallback(12, "登录取消", null);
    }

    public void Platform_loginFail() {
        mLoginCallback.onCallback(11, "登录失败", null);
    }

    /** 切换账号：通知游戏后走同一条登录流程 */
    @Override
    public void switchAccount() {
        // Notifies the game first, then forgets the uid so orders fail until the next server
        // login. The flag is set before login() runs the login flow again.
        platformAccountSwitch("切换账号");
        mLtUserId = null;
        mSwitching = true;
        login();
    }

    /** 渠道登录参数，由 ltuserLogin 作为 plat_data 发送 */
    public void AddLoginParams(String key, String value) {
        mLoginParams.put(key, value);
    }

    @Override
    protected void ltuserLogin(DefaultCallback callback) {
        try {
            HashMap<String, String> request = new HashMap<>(); // 登陆请求参数
            request.put("app_id", getLtAppId());
            request.put("channel_id", getLtChannelId());
            request.put("plat_type", getAccessPlatform());
            // The params go out as a JSON object string, e.g. {"token":"abc"}; an empty map sends
            // {}.
            request.put("plat_data", new JSONObject(mLoginParams).toString());
            String userData = HttpUtil.request(NorvofenUnity.productlist + "/user/platlogin", request, "post");
            JSONObject userJson = new JSONObject(userData);
            if (userJson.getInt("status") != 1) { // 登陆状态, 1-成功, 其他-失败
                callback.onCallback(11, "登录失败", null);
            } else {
                // A missing content or uid throws and ends in the catch with code 11. On success
                // the uid is kept for createLtOrder, and the whole response is passed as data.
                mLtUserId = userJson.getJSONObject("content").getString("uid");
                ShowLog(TAG, "乐堂用户ID: " + mLtUserId);
                callback.onCallback(10, "登录成功", userJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCallback(11, "登录失败，Exception: " + e.getMessage(), null);
        }
    }

    @Override
    protected void createLtOrder(DefaultCallback callback) {
        // Without a uid no order request is sent and the callback gets code 11.
        if (mLtUserId == null) {
            callback.onCallback(11, "请先登录", null);
            return;
        }
        try {
            HashMap<String, String> reqData = new HashMap<>();
            reqData.put("userid", mLtUserId);
            // A key absent from getNorvofenInfo() is put into the request as null.
            reqData.put("appId", getNorvofenInfo().get("LtAppId"));
            reqData.put("instantid", getNorvofenInfo().get("LtInstantId"));
            reqData.put("reserve", getNorvofenInfo().get("LtReserve"));
            reqData.put("plat_type", getAccessPlatform());
            reqData.put("plat_data", new JSONObject().put("version", "1").toString());
            String rdata = HttpUtil.request(NorvofenUnity.order + "/order/allplat", reqData, "post");
            // A missing orderId throws into the catch. An empty one reaches the orderid=0 branch.
            // The value stays in the protected field for subclasses to read.
            LtOrderId = new JSONObject(rdata).getString("orderId");
            ShowLog(TAG, "orderId: " + LtOrderId);
            if (LtOrderId.length() > 0) {
                callback.onCallback(10, "订单创建成功", null);
            } else {
                callback.onCallback(11, "订单创建失败, orderid=0", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCallback(11, "订单创建失败", null);
        }
    }

    @Override
    protected void platformPay(DefaultCallback callback) {
        // The callback must be stored before the hook runs, because the hook may report back
        // synchronously.
        mPayCallback = callback;
        _PlatformPay();
    }

    public void paySuccess() {
        mPayCallback.onCallback(20, "支付成功", null);
    }

    public void payFail() {
        mPayCallback.onCallback(21, "支付失败", null);
    }

    public void payCancel() {
        mPayCallback.onCallback(22, "支付取消", null);
    }

    @Override
    protected void quit(DefaultCallback callback) {
        mQuitCallback = callback;
        _Quit();
    }

    public void quitSuccess() {
        mQuitCallback.onCallback(30, "退出成功", null);
    }

    public void quitCustom() {
        mQuitCallback.onCallback(33, "自定义退出", null);
    }

    @Override
    public void setCommon(Map<String, String> common) {
        // super runs first, so the new info is stored before _UploadUserInfo reads it.
        super.setCommon(common);
        _UploadUserInfo();
    }

    @Override
    public void showToolbar() {
        _ShowToolbar();
    }

    @Override
    public void hideToolbar() {
        _HideToolbar();
    }

    @Override
    public void onPause() {
        _OnPause();
    }

    @Override
    public void onResume(Activity act) {
        _OnResume();
    }

    @Override
    public void onStop() {
        _OnStop();
    }

    @Override
    public void onDestroy() {
        _OnDestroy();
        // The subclass hook runs before the adapter's own teardown.
        super.onDestroy();
    }
}
