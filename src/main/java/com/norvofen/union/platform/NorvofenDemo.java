/*
 * Simulates a channel with local dialogs in place of a real platform SDK and backs each step with
 * a POST to the demo server. Calls must follow this order: `init` sets a flag that `platformLogin`
 * checks, and the dialog in `platformLogin` stores a user name that `ltuserLogin` sends for the
 * server user id. `createLtOrder` needs that id and stores an order id, and `platformPay` posts
 * all three values to the notify endpoint on a pool thread. Results go back through
 * `DefaultCallback` codes: 10/11/12 for success, failure and cancel; 20/21/22 for pay success,
 * failure and cancel; 30 to 33 for the quit choices.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fxlib.util.FAApk;
import com.fxlib.util.FJThread;
import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.extend.util.HttpUtil;
import com.norvofen.union.util.SystemUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * ltsdk渠道接入及登陆的DemoChannel,仅作为demo的登录演示
 */
public class NorvofenDemo extends NorvofenAdapter {

    /**
     * Each step posts to its own endpoint: login, order creation, and the pay notify that stands
     * in for a platform payment callback.
     */
    private static final String NORVOFEN_LOGIN_URL = "http://api.demo-union.example/user/platlogin";
    private static final String NORVOFEN_ORDER_URL = "http://api.demo-union.example/order/allplat";
    private static final String NORVOFEN_CALLBACK_URL = "http://api.demo-union.example/charge_demo/notify";

    /**
     * Set from the dialog by `platformLogin`, then overwritten by `ltuserLogin` with the platform
     * uid the server returns.
     */
    private String mUserName;
    /**
     * Null means not logged in to the server: `createLtOrder` refuses while it is null, and
     * `switchAccount` and `logout` reset it.
     */
    private String mLtUserId = null;
    private String mLtOrderId;
    private boolean isInitSuccess = false;


    @Override
    protected void init(DefaultCallback callback) {

        // Nothing can fail here; the flag only makes sure `platformLogin` runs after `init`.
        this.isInitSuccess = true;

        callback.onCallback(10, "初始化成功", null);
    }

    @Override
    protected void platformLogin(final DefaultCallback callback) {
        // Code 11 is the failure code used across these steps.
        if (!this.isInitSuccess) {
            callback.onCallback(11, "未初始化", null);
            return;
        }
        float dp = getActivity().getResources().getDisplayMetrics().density;
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Converts 10dp to pixels; at density 2.0 the padding is 20px on every side.
        int dp10 = (int) (10 * dp);
        layout.setPadding(dp10, dp10, dp10, dp10);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextView text = new TextView(getActivity());
        text.setText("用户名：");
        layout.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final EditText edit = new EditText(getActivity());
        edit.setHint("用户名为admin0~admin9");
        layout.addView(edit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed with back or an outside tap, so the user must press login
        // or cancel and exactly one callback fires.
        builder.setCancelable(false);
        builder.setTitle("用户登录：");
        builder.setView(layout);
        builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any text is accepted, even an empty string. The hint's admin0 to admin9 range is
                // not enforced here, so invalid names are rejected only by the server in
                // `ltuserLogin`.
                mUserName = edit.getText().toString().trim();

                callback.onCallback(10, "登录成功", null);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCallback(12, "登录取消", null);
            }
        });
        builder.show();
    }

    @Override
    protected void ltuserLogin(DefaultCallback callback) {
        // Null means `platformLogin` has not completed with its login button.
        if (mUserName == null) {
            callback.onCallback(11, "请先登录", null);
            return;
        }
        try {
            JSONObject platData = new JSONObject(); // 平台登陆参数
            platData.put("version", "1");
            platData.put("user_name", mUserName);

            HashMap<String, String> request = new HashMap<>(); // 登陆请求参数
            request.put("app_id", getLtAppId());
            request.put("channel_id", getLtChannelId());
            // The uuid is sent only when phone-state permission is granted; otherwise the key is
            // left out of the request.
            if (SystemUtil.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                request.put("uuid", NorvofenUnity.getUuidByActivity(getActivity()));
            }
            request.put("plat_type", getAccessPlatform());
            request.put("plat_data", platData.toString());
            String userData = HttpUtil.request(NORVOFEN_LOGIN_URL, request, "post");
            // Any network error or non-JSON reply throws and lands in the catch below as a failure
            // with the exception message.
            JSONObject userJson = new JSONObject(userData);
            if (userJson.getInt("status") != 1) { // 登陆状态, 1-成功, 其他-失败
                callback.onCallback(11, "登录失败", null);
            } else {
                // Reads the server uid from `content` and replaces the dialog name with
                // `platform_data.platform_uid`; either key missing throws and is reported as a
                // failure.
                mLtUserId = userJson.getJSONObject("content").getString("uid");
                mUserName = userJson.getJSONObject("platform_data").getString("platform_uid");
                Log.d("NorvofenAdapter", "乐堂用户ID: " + mLtUserId);
                Log.d("NorvofenAdapter", "Demo用户ID: " + mUserName);
                callback.onCallback(10, "登录成功", userJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCallback(11, "登录失败，Exception: " + e.getMessage(), null);
        }
    }

    @Override
    protected void antiAddictionQuery(DefaultCallback callback) {
        // The demo always answers code 3, an unknown user, for anti-addiction queries.
        callback.onCallback(3, "未知用户", null);
    }

    @Override
    public void switchAccount() {
        // Clearing the server id first means an order cannot be created until the new login
        // completes.
        mLtUserId = null;
        login();
    }

    @Override
    protected void logout(DefaultCallback callback) {
        mLtUserId = null;
        super.logout(callback);
    }

    @Override
    protected void createLtOrder(DefaultCallback callback) {
        // Requires a successful `ltuserLogin`.
        if (mLtUserId == null) {
            callback.onCallback(11, "请先登录", null);
            return;
        }
        try {
            HashMap<String, String> reqData = new HashMap<>();
            reqData.put("userid", mLtUserId);
            // These values come from `getNorvofenInfo`, whereas login uses `getLtAppId()`; a
            // missing key puts null into the request.
            reqData.put("appId", getNorvofenInfo().get("LtAppId"));
            reqData.put("instantid", getNorvofenInfo().get("LtInstantId"));
            reqData.put("reserve", getNorvofenInfo().get("LtReserve"));

            JSONObject platData = new JSONObject(); // 平台参数
            platData.put("version", "1");

            reqData.put("plat_type", getAccessPlatform());
            reqData.put("plat_data", platData.toString());
            String rdata = HttpUtil.request(NORVOFEN_ORDER_URL, reqData, "post");
            // A reply without `orderId` throws and is reported as a failure; an empty id is caught
            // by the length check below.
            mLtOrderId = new JSONObject(rdata).getString("orderId");
            Log.d("NorvofenAdapter", "ltUserId: " + mLtUserId);
            Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);
            if (mLtOrderId != null && mLtOrderId.length() > 0) {
                callback.onCallback(10, "订单创建成功", null);
            } else {
                callback.onCallback(11, "订单创建失败, orderid=0", null);
            }
        } catch (Exception e) {
            callback.onCallback(11, "订单创建失败", null);
            e.printStackTrace();
        }
    }

    private DefaultCallback mPayCallback;

    @Override
    protected void platformPay(final DefaultCallback callback) {
        // Stored before the thread check; the reposted call stores the same callback again, and
        // the pool thread in `requestServer` reads it.
        mPayCallback = callback;
        // Dialogs must be built on the UI thread, so a call from another thread reposts itself to
        // the main handler and returns.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    platformPay(callback);
                }
            });
            return;
        }
        float dp = getActivity().getResources().getDisplayMetrics().density;
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        int dp10 = (int) (10 * dp);
        layout.setPadding(dp10, dp10, dp10, dp10);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextView text = new TextView(getActivity());
        text.setText("支付金额：");
        layout.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final EditText edit = new EditText(getActivity());
        edit.setHint("单位：分");
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The amount field is prefilled with the game's MoneyAmount in fen, but the user can
        // change it.
        edit.setText(getNorvofenInfo().get("MoneyAmount"));
        layout.addView(edit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("确认支付：");
        builder.setView(layout);
        builder.setPositiveButton("支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int money;
                try {
                    // Empty or non-numeric text becomes 0, so it fails the positive check below
                    // just like a negative amount. In that case only an error message is shown and
                    // no pay callback is sent.
                    money = Integer.parseInt(edit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    money = 0; // 空或无效输入按金额不正确处理
                }
                if (money <= 0) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("支付金额不正确")
                            .setPositiveButton("确定", null)
                            .show();
                } else {
                    requestServer(money);
                }
            }

            private void requestServer(final int money) {
                // The HTTP post runs on a cached pool thread because this click handler is on the
                // UI thread; callbacks are therefore delivered off the UI thread.
                FJThread.getCachedPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> reqData = new HashMap<>();
                            reqData.put("user_name", mUserName); // mUserName 由平台登录成功后获取
                            reqData.put("lt_userid", mLtUserId); // mLtUserId 由乐堂登录成功后获取
                            reqData.put("money", "" + money);
                            reqData.put("lt_orderid", mLtOrderId);
                            // A millisecond timestamp stands in for the platform order id, so two
                            // quick payments could get the same value.
                            reqData.put("platform_orderid", "" + System.currentTimeMillis());
                            String rdata = HttpUtil.request(NORVOFEN_CALLBACK_URL, reqData, "post");
                            // Only the exact reply text "success" counts as paid; any other body,
                            // or an exception, gives code 21.
                            if ("success".equals(rdata)) {
                                mPayCallback.onCallback(20, "支付成功", null);
                            } else {
                                mPayCallback.onCallback(21, "支付失败", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPayCallback.onCallback(21, "支付失败", null);
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCallback(22, "支付取消", null);
            }
        });
        builder.show();
    }

    @Override
    protected void quit(final DefaultCallback callback) {
        // Same main-thread repost as in `platformPay`.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    quit(callback);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择退出结果：").setIcon(android.R.drawable.ic_dialog_info);
        String[] type = new String[]{"退出成功", "退出失败", "退出取消", "自定义退出"};
        // The list index maps in order to codes 30 to 33; item 0 is preselected but fires nothing
        // until the user taps an item.
        builder.setSingleChoiceItems(type, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        callback.onCallback(30, "退出成功", null);
                        // Only the success choice finishes the activity, and it does so after the
                        // callback has been sent.
                        getActivity().finish();
                        break;

                    case 1:
                        callback.onCallback(31, "退出失败", null);
                        break;

                    case 2:
                        callback.onCallback(32, "退出取消", null);
                        break;

                    case 3:
                        callback.onCallback(33, "自定义退出", null);
                        break;
                }
                // Every choice closes the dialog, so exactly one quit code is sent for each tap.
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showToolbar() {
        // The demo has no real toolbar; both calls only show a toast.
        printToast("显示工具条");
    }

    @Override
    public void hideToolbar() {
        printToast("隐藏工具条");
    }

}
