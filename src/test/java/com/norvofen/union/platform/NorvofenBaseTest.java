/*
 * Runs the base platform through NorvofenUnity against a local UnionServer and MiCommplatform,
 * whose static loginCode and payCode choose the outcome of each login and payment. Results go into
 * a blocking queue, and next waits up to ten seconds for each one. next then idles the main looper
 * so posted UI work runs before the next step. setUp points the order, notify and product-list
 * URLs at the server and sets access_platform to base on a clone of the config. tearDown restores
 * the config and the MiCommplatform codes and stops the server.
 */
package com.norvofen.union.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.extend.util.HttpUtil;
import com.norvofen.union.util.PropertyUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.UnionServer;

@RunWith(RobolectricTestRunner.class)
public class NorvofenBaseTest {

    /**
     * Payment request; its MoneyAmount of 600 matches the money sent in the notify call below.
     */
    private static final String PAY = "{\"LtAppId\":\"1001\",\"LtInstantId\":\"8001\",\"LtReserve\":\"x\",\"MoneyAmount\":\"600\"}";
    /**
     * A blocking queue lets next wait for results that arrive after the triggering call has
     * returned.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Activity activity;
    private Properties saved;
    private UnionServer union;
    private String url;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PropertyUtil.getConfig(activity, "access_platform", "");
        saved = PropertyUtil.config;
        // A clone is installed so property changes made here and in tests never touch the saved
        // original.
        PropertyUtil.config = (Properties) saved.clone();
        PropertyUtil.config.setProperty("access_platform", "base");
        union = new UnionServer();
        url = "http://127.0.0.1:" + union.port();
        NorvofenUnity.setUrl(new JSONObject().put("productlist", url).put("order", url)
                .put("notify", url).put("ProductListFilePath", "").toString());
    }

    @After
    public void tearDown() {
        NorvofenUnity.destroy();
        PropertyUtil.config = saved;
        // These statics carry across tests, so they are put back to 0 for login and -18003 for
        // pay.
        MiCommplatform.loginCode = 0;
        MiCommplatform.payCode = -18003;
        union.stop();
    }

    private JSONObject next() throws Exception {
        String result = results.poll(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means nothing arrived within ten seconds.
        assertNotNull(result);
        return new JSONObject(result);
    }

    private int code() throws Exception {
        return next().getInt("code");
    }

    private void init() throws Exception {
        NorvofenUnity.init(activity, false, true, results::add);
        assertEquals(100, code());
    }

    private void login() throws Exception {
        NorvofenUnity.login();
        assertEquals(110, code());
    }

    @Test
    public void loginGoesThroughXiaomiAndTheUnionServer() throws Exception {
        init();
        NorvofenUnity.login();
        JSONObject result = next();
        assertEquals(110, result.getInt("code"));
        // The 110 result carries the user id under data.content.uid.
        assertFalse(result.getJSONObject("data").getJSONObject("content").getString("uid").isEmpty());
    }

    @Test
    public void xiaomiLoginFailureAndCancel() throws Exception {
        init();
        // -102 maps to the login failure code 111, and -12 to the cancel code 112.
        MiCommplatform.loginCode = -102;
        NorvofenUnity.login();
        assertEquals(111, code());
        MiCommplatform.loginCode = -12;
        NorvofenUnity.login();
        assertEquals(112, code());
    }

    @Test
    public void realNameCheckRunsAndLoginGoesOn() throws Exception {
        // With this flag set, the real-name check is visible only in the log, so the test scans
        // the log messages for its success line.
        PropertyUtil.config.setProperty("ShowXiaoMi_RealName", "true");
        init();
        login();
        boolean checked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            checked |= item.msg.contains("实名认证（成功）");
        }
        assertTrue(checked);
    }

    @Test
    public void payAnswersPaidUnpaidAndCancel() throws Exception {
        init();
        login();
        // payCode 0 makes the payment succeed with 140, and the order id passed to MiCommplatform
        // is then sent to the server's notify path, which answers success.
        MiCommplatform.payCode = 0;
        NorvofenUnity.pay(PAY);
        assertEquals(140, code());
        String orderId = MiCommplatform.lastBuy.getCpOrderId();
        HashMap<String, String> notify = new HashMap<>();
        notify.put("lt_orderid", orderId);
        notify.put("money", "600");
        assertEquals("success", HttpUtil.request(url + "/charge_demo/notify", notify, "post"));

        // -18003 gives 141, and each pay creates a new order id; -18004 gives 142.
        MiCommplatform.payCode = -18003;
        NorvofenUnity.pay(PAY);
        assertEquals(141, code());
        assertNotEquals(orderId, MiCommplatform.lastBuy.getCpOrderId());
        MiCommplatform.payCode = -18004;
        NorvofenUnity.pay(PAY);
        assertEquals(142, code());
    }

    @Test
    public void quitBeforeAndAfterLoginAndLogout() throws Exception {
        init();
        // Quit answers 133 before login and 130 after it; logout answers 150.
        NorvofenUnity.quit();
        assertEquals(133, code());
        login();
        NorvofenUnity.quit();
        assertEquals(130, code());
        NorvofenUnity.logout();
        assertEquals(150, code());
    }

    @Test
    public void switchAccountWithoutLoginTellsTheGameAndLogsIn() throws Exception {
        init();
        // Switching accounts with nobody logged in sends 120 and then a login result of 110.
        NorvofenUnity.switchAccount();
        assertEquals(120, code());
        assertEquals(110, code());
    }

    @Test
    public void setCommonAndLifecycleReachTheHooks() throws Exception {
        final List<String> hooks = new ArrayList<>();
        // An anonymous subclass records each hook it reaches; _UploadUserInfo builds an SdkInfo
        // from the instance to read the role fields.
        NorvofenBase base = new NorvofenBase() {
            @Override public void _UploadUserInfo() {
                SdkInfo info = new SdkInfo(this);
                hooks.add(info.RoleName + "/" + info.RoleLevel + "/" + info.ServerId);
            }
            @Override public void _OnPause() { hooks.add("pause"); }
            @Override public void _OnResume() { hooks.add("resume"); }
            @Override public void _OnStop() { hooks.add("stop"); }
            @Override public void _OnDestroy() { hooks.add("destroy"); }
            @Override public void _ShowToolbar() { hooks.add("show"); }
            @Override public void _HideToolbar() { hooks.add("hide"); }
        };
        base.init(activity, results::add, false, true);
        assertEquals(100, code());
        // setCommon reaches _UploadUserInfo, and LtInstantId ends up as ServerId, as the first
        // expected entry shows.
        base.setCommon("{\"RoleName\":\"勇者\",\"RoleLevel\":\"3\",\"LtInstantId\":\"8001\"}");
        base.onPause();
        base.onResume(activity);
        base.onStop();
        base.showToolbar();
        base.hideToolbar();
        base.onDestroy();
        // Each public lifecycle and toolbar call reaches its underscore hook exactly once, in call
        // order.
        assertEquals(Arrays.asList("勇者/3/8001", "pause", "resume", "stop", "show", "hide", "destroy"), hooks);
    }
}
