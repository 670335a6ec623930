/*
 * Bridges a Unity activity and Lua callers to the FVPlatform SDK. The lifecycle methods forward
 * straight to FVPlatform. onCreate must run first, because it stores the activity that every
 * public call uses to post work with runOnUiThread. Each public method hops to the UI thread and
 * calls its protected do-counterpart. That counterpart invokes the platform and sends the
 * listener's JSON, as a string, to a Lua callback id. Subclasses can override the do-methods and
 * keep the thread hop.
 */
package com.prilarel.kfc;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.prilarel.fvsdk.FVPlatform;
import com.prilarel.fvsdkbase.FVPlatformBase;
import com.prilarel.lib.LuaUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FVSDKKOFBase {

  final protected String TAG = "Unity";
  protected UnityPlayerActivity activity;

  /**
   * -99 marks that no callback id is stored. doInitSDK checks for it to decide whether an earlier
   * id must be released.
   */
  protected int onLogoutCallback = -99;
  protected int onInitCallback = -99;

  public FVSDKKOFBase() {

  }

  /**
   * Must come before any public call, since it sets the activity those calls post to. The platform
   * receives the same activity and bundle.
   */
  public void onCreate(UnityPlayerActivity activity, Bundle bundle) {
    this.activity = activity;
    FVPlatform.getInstance().onCreate(this.activity, bundle);
  }

  /**
   * The activity parameter is unused in these lifecycle forwards; only the platform call matters.
   */
  public void onStart(UnityPlayerActivity activity) {
    FVPlatform.getInstance().onStart();
  }

  public void onDestroy(UnityPlayerActivity activity) {
    FVPlatform.getInstance().onDestroy();
  }

  public void onPause(UnityPlayerActivity activity) {
    FVPlatform.getInstance().onPause();
  }

  public void onResume(UnityPlayerActivity activity) {
    FVPlatform.getInstance().onResume();
  }

  public void onStop(UnityPlayerActivity activity) {
    FVPlatform.getInstance().onStop();
  }

  public void onActivityResult(UnityPlayerActivity activity, int requestCode, int resultCode, Intent data) {
    FVPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  public void onConfigurationChanged(UnityPlayerActivity activity, Configuration newConfig) {

  }

  public void onWindowFocusChanged(UnityPlayerActivity activity, boolean hasFocus) {

  }

  public void onNewIntent(Intent intent) {
    FVPlatform.getInstance().onNewIntent(intent);
  }

  /**
   * The work runs later on the UI thread. Until the posted runnable executes, the stored callback
   * fields still hold the previous ids.
   */
  public void initSDK(final int onLogout, final int onInit) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doInitSDK(onLogout, onInit);
      }
    });
  }

  protected void doInitSDK(final int onLogout, final int onInit) {
    // Re-initialising releases the previous pair before storing the new one. For example,
    // initSDK(7, 8) after initSDK(3, 4) releases 3 and 4, then stores 7 and 8.
    if (onLogoutCallback != -99) {
      releaseLua(onLogoutCallback);
    }

    if (onInitCallback != -99) {
      releaseLua(onInitCallback);
    }

    onLogoutCallback = onLogout;
    onInitCallback = onInit;

    // The logout listener always reports {"success":true}, while the init listener reports the
    // flag it receives. Both use callLuaNoRelease because these ids stay in the fields until the
    // next initSDK releases them.
    FVPlatform.getInstance().initSdk(new FVPlatformBase.LogoutListener() {
      @Override
      public void onLogout() {
        JSONObject result = new JSONObject();
        try {
          result.put("success", true);
          callLuaNoRelease(onLogout, result.toString());
        } catch (JSONException e) {
          Log.e(TAG, "json error: " + e.getMessage());
        }
      }
    }, new FVPlatformBase.InitListener() {
      @Override
      public void onComplete(boolean success) {
        JSONObject result = new JSONObject();
        try {
          result.put("success", success);
          callLuaNoRelease(onInit, result.toString());
        } catch (JSONException e) {
          Log.e(TAG, "json error: " + e.getMessage());
        }
      }
    });
  }

  public void login(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doLogin(onComplete);
      }
    });
  }

  /**
   * The platform's JSON result is passed on unchanged as a string through callLua, not the
   * NoRelease variant used for the init callbacks.
   */
  protected void doLogin(final int onComplete) {
    FVPlatform.getInstance().login(new FVPlatformBase.CallbackListener() {
      @Override
      public void onComplete(JSONObject data) {
        String result = data.toString();
        callLua(onComplete, result);
      }
    });
  }

  public void switchAccount(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doSwitchAccount(onComplete);
      }
    });
  }

  protected void doSwitchAccount(final int onComplete) {
    FVPlatform.getInstance().switchAccount(new FVPlatformBase.CallbackListener() {
      @Override
      public void onComplete(JSONObject data) {
        String result = data.toString();
        callLua(onComplete, result);
      }
    });
  }

  public void isLoggedIn(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doIsLoggedIn(onComplete);
      }
    });
  }

  /**
   * Answers directly from isLoggedIn without a platform listener. For example, Lua receives
   * success true and isLoggedIn false when no user is signed in.
   */
  protected void doIsLoggedIn(final int onComplete) {
    JSONObject result = new JSONObject();
    try {
      result.put("success", true);
      result.put("isLoggedIn", FVPlatform.getInstance().isLoggedIn());
      callLua(onComplete, result.toString());
    } catch (JSONException e) {
      Log.e(TAG, "json error: " + e.getMessage());
    }
  }

  public void showAccountInfo(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doShowAccountInfo(onComplete);
      }
    });
  }

  protected void doShowAccountInfo(final int onComplete) {
    // When no user is logged in, the platform is not called and this Lua callback is never
    // invoked.
    if (FVPlatform.getInstance().isLoggedIn()) {
      FVPlatform.getInstance().showAccountInfo(new FVPlatformBase.CallbackListener() {
        @Override
        public void onComplete(JSONObject data) {
          String result = data.toString();
          callLua(onComplete, result);
        }
      });
    }
  }

  public void purchase(final String itemId, final String cpOrderId, final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doPurchase(itemId, cpOrderId, onComplete);
      }
    });
  }

  protected void doPurchase(final String itemId, final String cpOrderId, final int onComplete) {
    // Same login gate as doShowAccountInfo. itemId and cpOrderId are forwarded as given.
    if (FVPlatform.getInstance().isLoggedIn()) {
      FVPlatform.getInstance().purchase(itemId, cpOrderId, new FVPlatformBase.CallbackListener() {
        @Override
        public void onComplete(JSONObject data) {
          String result = data.toString();
          callLua(onComplete, result);
        }
      });
    }
  }

  public void mall(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doMall(onComplete);
      }
    });
  }

  protected void doMall(final int onComplete) {
    // Same login gate: a logged-out call never answers the Lua callback.
    if (FVPlatform.getInstance().isLoggedIn()) {
      FVPlatform.getInstance().enterMall(new FVPlatformBase.CallbackListener() {
        @Override
        public void onComplete(JSONObject data) {
          String result = data.toString();
          callLua(onComplete, result);
        }
      });
    }
  }

  public void forum(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doForum(onComplete);
      }
    });
  }

  protected void doForum(final int onComplete) {
    // The forum entry point maps to the platform's showGameNews.
    FVPlatform.getInstance().showGameNews(new FVPlatformBase.CallbackListener() {
      @Override
      public void onComplete(JSONObject data) {
        String result = data.toString();
        callLua(onComplete, result);
      }
    });
  }

  public void activity(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doActivity(onComplete);
      }
    });
  }

  protected void doActivity(final int onComplete) {
    FVPlatform.getInstance().openActivity(new FVPlatformBase.CallbackListener() {
      @Override
      public void onComplete(JSONObject data) {
        String result = data.toString();
        callLua(onComplete, result);
      }
    });
  }

  public void faq(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doFaq(onComplete);
      }
    });
  }

  protected void doFaq(final int onComplete) {
    FVPlatform.getInstance().showFaq(new FVPlatformBase.CallbackListener() {
      @Override
      public void onComplete(JSONObject data) {
        String result = data.toString();
        callLua(onComplete, result);
      }
    });
  }

  public void enterBBS(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doEnterBBS(onComplete);
      }
    });
  }

  protected void doEnterBBS(final int onComplete) {
    FVPlatform.getInstance().enterBBS(new FVPlatformBase.CallbackListener() {
      @Override
      public void onComplete(JSONObject data) {
        String result = data.toString();
        callLua(onComplete, result);
      }
    });
  }

  public void shareGame(final String seedId, final String jsonString, final int onComplete) {

  }

  protected void doShareGame(final String seedId, final String jsonString, final int onComplete) {

  }

  public void updateGameDataFull(final String info) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doUpdateGameDataFull(info);
      }
    });
  }

  /**
   * For example, info {"level":5,"vip":true} becomes the map level→"5", vip→"true" before it is
   * sent.
   */
  protected void doUpdateGameDataFull(final String info) {
    JSONObject json = fromJsonString(info);
    HashMap<String, String> gameData = new HashMap<String, String>();
    toHashMap(json, gameData);
    FVPlatform.getInstance().updateGameData(gameData);
  }

  /**
   * callLua, callLuaNoRelease and releaseLua each wrap the matching LuaUtils call, which keeps the
   * Lua plumbing in one place for subclasses.
   */
  protected void callLua(int functionId, String content) {
    LuaUtils.invokeLuaCallback(functionId, content);
  }

  protected void callLuaNoRelease(int functionId, String content) {
    LuaUtils.invokeLuaCallbackNoRelease(functionId, content);
  }

  protected void releaseLua(int functionId) {
    LuaUtils.releaseLuaCallback(functionId);
  }

  public void exitGame(final int onComplete) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doExitGame(onComplete);
      }
    });
  }

  protected void doExitGame(final int onComplete) {
    // The platform decides when to run this runnable. Lua then receives an empty string.
    FVPlatform.getInstance().exitGame(new Runnable() {
      @Override
      public void run() {
        callLua(onComplete, "");
      }
    });
  }

  /**
   * Returns null when the text is not valid JSON; the error is only printed.
   */
  public JSONObject fromJsonString(String data) {
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Each value is stored in its toString form, so nested objects and arrays become JSON text and a
   * JSON null becomes "null". A key whose lookup fails gets "". Keys already in the map are
   * overwritten.
   */
  public void toHashMap(JSONObject json, HashMap<String, String> map) {
    Iterator<String> iterator = json.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      String value = "";
      try {
        value = json.get(key).toString();
      } catch (JSONException e) {
        e.printStackTrace();
      }
      map.put(key, value);
    }
  }

}
