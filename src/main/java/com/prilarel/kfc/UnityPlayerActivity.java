/*
 * Forwards each activity callback to SDKLifecycle after the framework's own handling, passing the
 * activity where the SDK needs it.
 */
package com.prilarel.kfc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game's activity: it hands each lifecycle event to SDKLifecycle.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In every override super runs first, so SDKLifecycle sees the activity after the
        // framework has handled the event.
        super.onCreate(savedInstanceState);
        SDKLifecycle.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKLifecycle.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKLifecycle.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKLifecycle.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKLifecycle.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed through unfiltered; sorting the results out is left to
        // SDKLifecycle.
        SDKLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the new intent is passed. getIntent on the activity still returns the old one
        // unless setIntent is called.
        SDKLifecycle.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only for changes the manifest declares as handled; any other change recreates
        // the activity, and onCreate runs again.
        SDKLifecycle.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKLifecycle.onWindowFocusChanged(this, hasFocus);
    }
}
