package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the DataEye tracking SDK's agent: it logs each call under the tag "DataEye".
 */
public class DCTrackingAgent {
    static final String TAG = "DataEye";

    public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
        Log.i(TAG, "init appId=" + appId + " channelId=" + channelId);
    }

    public static void resume(Context context) {
        Log.i(TAG, "resume");
    }

    public static void pause(Context context) {
        Log.i(TAG, "pause");
    }
}
