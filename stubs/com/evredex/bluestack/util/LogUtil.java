package com.evredex.bluestack.util;

import android.util.Log;

/**
 * Bluestack SDK stand-in: logs under the tag "BSGameSDK".
 */
public class LogUtil {
    public static final String TAG = "BSGameSDK";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
