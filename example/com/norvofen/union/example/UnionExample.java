/*
 * Drives one whole session through NorvofenUnity under Robolectric. It starts UnionServer as a
 * proxy and, for the base channel, points all URLs at it. It then creates ExampleUnityActivity and
 * calls login, setCommon, pay, logout and quit in order, waiting after each for the Unity message
 * printed to System.out. In the default demo channel, each step's dialog is answered by clicking
 * it. Each step consumes exactly one Unity message, so a step that sent none or two would shift
 * every later read.
 */
package com.norvofen.union.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.util.PropertyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.UnionServer;

/**
 * The start: Unity can't run here, so this plays the game's part under Robolectric beside the union
 * stand-in: login, setCommon, pay, logout, quit, printing what Unity receives.
 * mvn -B -q test -Dtest=UnionExample [-Duser=admin3] [-Damount=600] [-Dchannel=base]
 */
@RunWith(RobolectricTestRunner.class)
public class UnionExample {

    @Test
    public void play() throws Exception {
        String user = System.getProperty("user", "admin1");
        String amount = System.getProperty("amount", "600");
        // Any channel value other than "base" counts as demo, including the default.
        boolean demo = !"base".equals(System.getProperty("channel", "demo"));
        UnionServer union = UnionServer.startAsProxy();
        Screen.listenToUnity();
        if (!demo) {
            // getConfig is called first so the config file is loaded and PropertyUtil.config is
            // non-null. The override then survives, because getConfig never reloads a non-null
            // config.
            PropertyUtil.getConfig(RuntimeEnvironment.getApplication(), "access_platform", "");
            PropertyUtil.config.setProperty("access_platform", "base");
            // All three URLs point at the local server's port, and the product list path is left
            // empty.
            String url = "http://127.0.0.1:" + union.port();
            NorvofenUnity.setUrl("{\"productlist\":\"" + url + "\",\"order\":\"" + url + "\",\"notify\":\"" + url
                    + "\",\"ProductListFilePath\":\"\"}");
        }
        ActivityController<ExampleUnityActivity> game = Robolectric.buildActivity(ExampleUnityActivity.class).setup();
        // Consumes the message sent during activity setup, so later reads see only the result of
        // each step.
        Screen.nextUnityMessage();

        NorvofenUnity.login();
        if (demo) {
            AlertDialog login = Screen.nextDialog(null);
            // The first text field of the login dialog receives the user name.
            Screen.editTexts(login).get(0).setText(user);
            login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // loggedIn is true only when the code is 110. It decides whether a pay dialog is expected.
        boolean loggedIn = Screen.nextUnityMessage().getInt("code") == 110;

        NorvofenUnity.setCommon("{\"LtAppId\":\"1001\",\"LtInstantId\":\"8001\",\"LtReserve\":\"\",\"RoleId\":\"10086\",\"RoleName\":\"勇者\",\"RoleLevel\":\"10\"}");
        // Remembered so that nextDialog waits for a dialog other than the one already showing.
        AlertDialog previous = (AlertDialog) ShadowDialog.getLatestDialog();
        NorvofenUnity.pay("{\"MoneyAmount\":\"" + amount + "\",\"ProductId\":\"gem60\",\"ProductName\":\"60钻石\"}");
        if (demo && loggedIn) {
            AlertDialog pay = Screen.nextDialog(previous);
            pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After confirming, either a Unity message arrives or a different dialog replaces the
            // pay dialog. If only a dialog appears, its message is printed and no Unity message is
            // read.
            Screen.waitFor(() -> !Screen.unity.isEmpty() || ShadowDialog.getLatestDialog() != pay);
            if (Screen.unity.isEmpty()) {
                System.out.println("支付对话框: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
            }
        }
        // The pay result is read unless the demo flow ended in a dialog with nothing queued. In
        // base mode, or when not logged in, a message is always awaited.
        if (!Screen.unity.isEmpty() || !demo || !loggedIn) {
            Screen.nextUnityMessage();
        }

        NorvofenUnity.logout();
        Screen.nextUnityMessage();

        previous = (AlertDialog) ShadowDialog.getLatestDialog();
        NorvofenUnity.quit();
        if (demo) {
            AlertDialog quit = Screen.nextDialog(previous);
            // Picks the first list item of the quit dialog.
            shadowOf(quit.getListView()).performItemClick(0);
        }
        Screen.nextUnityMessage();
        // The activity is taken through pause, stop and destroy before the server is stopped.
        game.pause().stop().destroy();
        union.stop();
    }
}
