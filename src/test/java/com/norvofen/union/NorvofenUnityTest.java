package com.norvofen.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorvofenUnityTest {

    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        NorvofenUnity.destroy();
    }

    @Test
    public void initReportsSuccessToTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorvofenUnity.init(activity, false, true, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, new JSONObject(results.get(0)).getInt("code"));
    }
}
