/*
 * Tests how UTDid picks its uuid. A value in the SD-card file wins, then the one in shared
 * preferences, and with neither stored the uuid is derived from ANDROID_ID. Whatever is chosen is
 * written back to both stores. Each call to init resets UTDid's initialized flag so the lookup
 * runs again.
 */
package com.norvofen.union.extend.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UTDidTest {

    private String init(Context context) {
        // Resetting the flag makes init run its lookup again instead of keeping the earlier state.
        UTDid.initialized = false;
        UTDid.init(context, false);
        return UTDid.getUuid();
    }

    @Test
    public void uuidIsMadeFromTheDeviceThenFoundInPrefsOrOnTheSdCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The card must read as mounted for the file on external storage to be read and written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        File sd = new File(Environment.getExternalStorageDirectory(), UTDid.configFileName);
        SharedPreferences prefs = context.getSharedPreferences("UTSystemConfigForJoyGame", Context.MODE_PRIVATE);

        String made = init(context);
        // With nothing stored, the uuid is the name-based UUID of the ANDROID_ID bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4".getBytes()).toString(), made);
        assertEquals(made, prefs.getString("uuid", null));
        assertEquals(made, Files.readString(sd.toPath()));
        JSONObject oaid = new JSONObject(UTDid.getOaid());
        assertTrue(oaid.getBoolean("support"));
        assertFalse(oaid.getString("OAID").isEmpty());

        // Changing ANDROID_ID and deleting the file shows that the preferences value is reused and
        // the file is recreated from it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertTrue(sd.delete());
        assertEquals(made, init(context));
        assertEquals(made, Files.readString(sd.toPath()));

        // A value in the file overrides the preferences and is copied into them.
        Files.writeString(sd.toPath(), "sd-card-uuid");
        assertEquals("sd-card-uuid", init(context));
        assertEquals("sd-card-uuid", prefs.getString("uuid", null));
    }
}
