package com.dataeye.tracking.sdk.trackingAPI;

import android.util.Log;

/**
 * Stand-in for the DataEye tracking SDK's events: it logs each event under the tag "DataEye".
 */
public class DCTrackingPoint {

    public static void login(String accountId) {
        Log.i(DCTrackingAgent.TAG, "login " + accountId);
    }

    public static void createAccount(String accountId) {
        Log.i(DCTrackingAgent.TAG, "createAccount " + accountId);
    }

    public static void paymentSuccess(String accountId, String orderId, double amount, String currency, String payType) {
        Log.i(DCTrackingAgent.TAG, "paymentSuccess " + accountId + " " + orderId + " " + amount + " " + currency + " " + payType);
    }
}
