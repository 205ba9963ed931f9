/*
 * Forwards each lifecycle callback, result, back press and configuration change of a plain
 * Activity to the static NorvofenUnity facade, after setting it up in onCreate with a Unity
 * callback name. NorvofenUnity is called after super in every callback except two. In onDestroy it
 * runs first. In onBackPressed super is never called.
 */
package com.norvofen.union.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.norvofen.union.NorvofenUnity;

/**
 * Does the part of the game's Unity player activity: init with a Unity callback name, then forwards
 * its lifecycle, results, back key and configuration changes to NorvofenUnity.
 */
public class ExampleUnityActivity extends Activity {

    /**
     * Passed to NorvofenUnity.init as its last argument. Every message Unity gets goes to this one
     * method name.
     */
    public static final String CALLBACK = "OnSdkCallback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before NorvofenUnity.onCreate, so the activity and flags are handed over
        // before the saved state is.
        NorvofenUnity.init(this, false, true, CALLBACK);
        NorvofenUnity.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NorvofenUnity.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorvofenUnity.restart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorvofenUnity.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorvofenUnity.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorvofenUnity.stop();
    }

    @Override
    protected void onDestroy() {
        // This is the reverse order of the other callbacks: NorvofenUnity tears down before the
        // activity's own teardown starts.
        NorvofenUnity.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorvofenUnity.newIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NorvofenUnity.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NorvofenUnity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity does not finish itself on back;
        // what happens is left to NorvofenUnity.onBackPressed.
        NorvofenUnity.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorvofenUnity.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NorvofenUnity.onSaveInstanceState(outState);
    }
}
