/*
 * Lets a Robolectric test observe what a game would see. It keeps every line printed to System.out
 * that begins with "UnitySendMessage" in a shared queue, and it inspects dialogs through
 * ShadowDialog. listenToUnity has to be called before any message is awaited. nextUnityMessage and
 * nextDialog both poll through waitFor, which idles the main looper so that posted UI work and
 * callbacks run on the test thread.
 */
package com.norvofen.union.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * What the player and Unity see: the dialogs on screen and the messages UnitySendMessage prints.
 */
public final class Screen {

    /**
     * Filled by the wrapped System.out from whatever thread prints. nextUnityMessage takes from it
     * in arrival order, and callers may peek with isEmpty.
     */
    public static final BlockingQueue<String> unity = new LinkedBlockingQueue<>();
    /**
     * Makes listenToUnity idempotent, so System.out is wrapped only once while this class is
     * loaded.
     */
    private static boolean listening;

    /** Keeps each line that the Unity stand-in prints, and still prints it. */
    public static void listenToUnity() {
        if (listening) {
            return;
        }
        listening = true;
        // Only println(String) is intercepted; text written through print or the other println
        // overloads is echoed but never queued.
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                if (line != null && line.startsWith("UnitySendMessage")) {
                    unity.add(line);
                }
            }
        });
    }

    /** Runs the main looper until the condition holds, 20 seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20000 ms from now. The looper is idled before each check, so a condition
        // that already holds returns without sleeping; otherwise polling repeats every 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // A timeout is an AssertionError, so it fails the surrounding JUnit test.
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next message Unity receives, as JSON. */
    public static JSONObject nextUnityMessage() throws Exception {
        waitFor(() -> !unity.isEmpty());
        String line = unity.take();
        // Everything after the first ": " is parsed as JSON. For example, a line "UnitySendMessage
        // x: {"code":110}" gives {"code":110}. Without ": ", indexOf returns -1, so parsing starts
        // at index 1.
        return new JSONObject(line.substring(line.indexOf(": ") + 2));
    }

    /** Waits for a new alert dialog on screen. */
    public static AlertDialog nextDialog(Dialog previous) {
        // A dialog counts as new only if it is a different object from previous, is an AlertDialog
        // and is showing. Passing null accepts any showing AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text fields of a dialog, in order. */
    public static List<EditText> editTexts(Dialog dialog) {
        List<EditText> edits = new ArrayList<>();
        // The walk starts at the window's decor view and goes depth-first, so the fields come in
        // layout order.
        collect(dialog.getWindow().getDecorView(), edits);
        return edits;
    }

    private static void collect(View view, List<EditText> edits) {
        // An EditText's own children are not searched, and a view that is neither an EditText nor
        // a ViewGroup ends the branch.
        if (view instanceof EditText) {
            edits.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), edits);
            }
        }
    }
}
