/*
 * Static bridge that forwards the host activity's lifecycle events and game-side SDK requests to
 * the FVSDKKOF singleton, one call per method, with arguments unchanged. The int callback
 * arguments are passed through as given; callLua shows such ints being handed to
 * LuaUtils.invokeLuaCallback together with a message. onCreate records the activity in a static
 * field before the singleton's own onCreate runs. Configuration and focus changes are accepted but
 * not forwarded, and showWebPage alone goes to FVPlatform instead of the singleton.
 */
package com.prilarel.kfc;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.prilarel.fvsdk.FVPlatform;
import com.prilarel.lib.LuaUtils;

public class SDKLifecycle {
	private static final String TAG = "Unity";
	/**
	 * Set by onCreate and kept for the life of the process; the other methods use the activity
	 * passed to them instead.
	 */
	private static UnityPlayerActivity activity;

	public static void onCreate(UnityPlayerActivity activity, Bundle savedInstanceState) {
		SDKLifecycle.activity = activity;
		FVSDKKOF.getInstance().onCreate(activity, savedInstanceState);
	}

	public static void onDestroy(UnityPlayerActivity activity) {
		FVSDKKOF.getInstance().onDestroy(activity);
	}

	public static void onStart(UnityPlayerActivity activity) {
		FVSDKKOF.getInstance().onStart(activity);
	}

	public static void onPause(UnityPlayerActivity activity) {
		FVSDKKOF.getInstance().onPause(activity);
	}

	public static void onResume(UnityPlayerActivity activity) {
		FVSDKKOF.getInstance().onResume(activity);
	}

	public static void onStop(UnityPlayerActivity activity) {
		FVSDKKOF.getInstance().onStop(activity);
	}

	public static void onActivityResult(UnityPlayerActivity activity, int requestCode, int resultCode, Intent data) {
		FVSDKKOF.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Body is empty, so configuration changes reach nothing beyond the host activity.
	 */
	public static void onConfigurationChanged(UnityPlayerActivity activity, Configuration newConfig) {
	}

	public static void onWindowFocusChanged(UnityPlayerActivity activity, boolean hasFocus) {
	}

	public static void onNewIntent(Intent intent) {
		FVSDKKOF.getInstance().onNewIntent(intent);
	}

	/**
	 * Both handles are forwarded unchanged to the singleton's initSDK.
	 */
	public static void initSDK(int onLogout, int onCallback) {
		FVSDKKOF.getInstance().initSDK(onLogout, onCallback);
	}

	public static void login(int onCallback) {
		FVSDKKOF.getInstance().login(onCallback);
	}

	public static void switchAccount(int onCallback) {
		FVSDKKOF.getInstance().switchAccount(onCallback);
	}

	public static void isLoggedIn(int onCallback) {
		FVSDKKOF.getInstance().isLoggedIn(onCallback);
	}

	public static void showAccountInfo(int onCallback) {
		FVSDKKOF.getInstance().showAccountInfo(onCallback);
	}

	/**
	 * goodId and attach are passed through as given; no null or empty check is made here.
	 */
	public static void purchase(String goodId, String attach, int onCallback) {
		FVSDKKOF.getInstance().purchase(goodId, attach, onCallback);
	}

	public static void mall(int onCallback) {
		FVSDKKOF.getInstance().mall(onCallback);
	}

	public static void forum(int onCallback) {
		FVSDKKOF.getInstance().forum(onCallback);
	}

	public static void activity(int onCallback) {
		FVSDKKOF.getInstance().activity(onCallback);
	}

	public static void faq(int onCallback) {
		FVSDKKOF.getInstance().faq(onCallback);
	}

	public static void enterBBS(int onCallback) {
		FVSDKKOF.getInstance().enterBBS(onCallback);
	}
	
	public static void shareGame(String gid, String ret, int onCallback) {
		FVSDKKOF.getInstance().shareGame(gid, ret, onCallback);
	}
	
	public static void updateGameDataFull(String jsonString){
		FVSDKKOF.getInstance().updateGameDataFull(jsonString);
	}
	
	/**
	 * Sends a callback handle and message string to LuaUtils.
	 */
	private static void callLua(int callback, String msg) {
		LuaUtils.invokeLuaCallback(callback, msg);
	}
	
	public static void exitGame(int onCallback){
		FVSDKKOF.getInstance().exitGame(onCallback);
	}
	
	public static void showWebPage(String url){
		// Logs the URL at error level under TAG before handing it to FVPlatform.
		Log.e(TAG, "SDKLifecycle showWebPage:" + url);
		FVPlatform.getInstance().showWebPage(url);
	}
}
