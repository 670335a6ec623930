/*
 * Serves as the base platform layer that a game activity forwards its lifecycle calls to. It
 * gathers device and manifest settings into static fields, which getExtraHeaders turns into
 * request headers. onCreate must run first: it stores the activity, reads meta-data, plants a
 * Timber tree and initialises config, URL builder, session manager and socket. initSdk then
 * fetches app info and reports through the InitListener. Login and purchase results pass through
 * invoke methods that post to the main thread and clear the stored listener so each fires once,
 * while onResume schedules a timeout that fails any listener still pending.
 */
package com.prilarel.fvsdkbase;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.prilarel.fvsdkbase.ui.FVPopupCallback;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.prilarel.fvsdkbase.ui.FVSdkUIConsts;
import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FVPlatformBase  {
    /**
     * These statics are filled in by onCreate and read by getExtraHeaders; any that onCreate has
     * not yet reached, or skipped through an early return, stay null and go out as null header
     * values.
     */
    public static boolean _debugMode = false;
    public static String _appId = null;
    public static String _location = null;
    public static String _lang = null;
    public static String _deviceId = null;
    public static String _deviceModel = null;
    public static String _osver = null;
    public static String _tzName = null;
    public static String _mem = null;
    /**
     * Sent as the channel argument of FVPlatformAPI.getAppInfo in requestAppInfo.
     */
    public static String _payChannel = "prilarel";
    public static String _dataeyeAppId = null;
    protected static String _localPackageName = null;
    /**
     * Stays 1 until onCreate reads the real versionCode; fvCheckUpdate compares it against the
     * server's newest version.
     */
    protected static int _localPackageVersion = 1;
    public static boolean isWechatSupported = false;
    public static boolean isWeiboSupported = false;
    public static boolean isQQSuported = false;

    public static final String OPEN_WECHAT_PAY = "com.prilarel.fvsdk.wechat.openWechatPay";

    /**
     * A new map is built on each call, so callers may add to it freely. The version is turned into
     * text by concatenation, e.g. 1 becomes "1". User, token and channel headers are added only
     * when the active session is opened, so requests made before login carry only app and device
     * headers.
     */
    public static Map<String, String> getExtraHeaders() {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("acs-app-id", _appId);
        extraHeaders.put("acs-locale", _lang);
        extraHeaders.put("acs-device-id", _deviceId);
        extraHeaders.put("acs-location", _location);
        extraHeaders.put("acs-device-model", _deviceModel);
        extraHeaders.put("acs-os-ver", _osver);
        extraHeaders.put("acs-timezone", _tzName);
        extraHeaders.put("acs-platform", "android");
        extraHeaders.put("acs-device-memory", _mem);
        extraHeaders.put("acs-package-id", _localPackageName);
        extraHeaders.put("acs-package-version", "" + _localPackageVersion);

        FVSession fvSession = FVSessionManager.getInstance().getActiveSession();
        if (fvSession.isOpened()) {
            extraHeaders.put("acs-user-id", fvSession.getUserId());
            extraHeaders.put("acs-access-token", fvSession.getAccessToken());
            extraHeaders.put("acs-channel", fvSession.getChannel());
        }

        return extraHeaders;
    }

    /**
     * Planted when debug mode is off: VERBOSE and DEBUG entries are dropped, so the many Timber.d
     * calls in this class print nothing, and other priorities go to Log.println without the
     * Throwable.
     */
    private static class ReleaseTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG)
                return;

            Log.println(priority, tag, message);
        }
    }

    /**
     * Returns a device ID cached in the prilarel_acs preferences and creates it on the first call.
     * The value is always prefixed android_id. and built from ANDROID_ID, except when ANDROID_ID
     * equals one fixed value, in which case a random UUID is used instead. Because the result is
     * stored, a randomly generated ID stays the same on later calls.
     */
    public static String getUniversalID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prilarel_acs", Context.MODE_PRIVATE);
        String deviceId = sp.getString("device_id", "");
        if (Utils.isNullOrEmpty(deviceId)) {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ("9774d56d682e549c".equals(androidId)) {
                String uuid = UUID.randomUUID().toString();
                deviceId = "android_id." + uuid;
            } else {
                deviceId = "android_id." + androidId;
            }
            SharedPreferences.Editor activeEditor = sp.edit();
            activeEditor.putString("device_id", deviceId);
            // commit writes synchronously, so the ID is persisted before it is returned.
            activeEditor.commit();
        }
        return deviceId;
    }

    /**
     * Receives the success flag of the app-info request; requestAppInfo clears it after the first
     * call.
     */
    public interface InitListener {
        public void onComplete(boolean success);
    }

    /**
     * Stored in _logoutCallback by initSdk.
     */
    public interface LogoutListener {
        public void onLogout();
    }

    /**
     * Receives JSON results; the error results produced here come from Utils.jsonError.
     */
    public interface CallbackListener {
        public void onComplete(JSONObject result);
    }

    /**
     * Bound to the main looper, so login, purchase and timeout callbacks run on the UI thread
     * whichever thread supplied the result.
     */
    protected static final Handler _uiHandler = new Handler(Looper.getMainLooper());

    protected InitListener _initCallback = null;
    /**
     * Set only when app info loads successfully; while it is false, onNetworkAvailable retries the
     * request.
     */
    protected boolean _inited = false;
    protected FVAppInfo _appInfo = null;

    protected Activity _activity = null;

    protected String _wechatAppId = null;
    protected String _weiboAppKey = null;
    protected String _qqAppId = null;

    /**
     * Read from the showWelcome meta-data, which defaults to true.
     */
    protected boolean _shouldShowWelcomeToast = true;

    /**
     * _isFront and _tsBringToFront are read by checkCallbacks to decide whether a pending request
     * has timed out.
     */
    protected boolean _isFront = false;

    protected LogoutListener _logoutCallback = null;
    /**
     * Pending listeners; each is set to null right after its first call, so a result and a timeout
     * can never both reach the same listener.
     */
    protected CallbackListener _loginCallback = null;
    protected CallbackListener _purchaseCallback = null;

    /**
     * Changed only when the orientation meta-data is exactly "portrait".
     */
    protected FVOrientation _orientation = FVOrientation.LANDSCAPE;
    private long _tsBringToFront = 0;

    /**
     * Keeps the automatic update comparison to a single run for each instance.
     */
    private boolean _isFvUpdateChecked = false;

    public void onLaunchActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Later methods use _activity, so onCreate must run before them. Static device fields are set
     * before the try block, so they are filled even when manifest configuration is missing.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Timber.d("onCreate...");

        this._activity = activity;
        _localPackageName = _activity.getPackageName();

        // labelRes is 0 when the label is not a string resource, so there is nothing to look up;
        // the game data's app name then stays unset.
        int applicationLabelId = activity.getApplicationContext().getApplicationInfo().labelRes;
        if(0 == applicationLabelId) {
            Timber.e("Application label is not configured, you should add \"android:label=\"@string/app_name\"\" attribute to Application tag in AndroidManifest.xm.");
        } else {
            String appName = activity.getResources().getString(applicationLabelId);
            FVGameData.getCurrentGameData().setAppName(appName);
        }

        final String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the manufacturer is kept as is; for example
        // manufacturer "ABC" with model "X1" becomes "ABC|X1", while model "ABC X1" stays "ABC
        // X1".
        if (model.startsWith(manufacturer)) {
            _deviceModel = model;
        } else {
            _deviceModel = manufacturer + "|" + model;
        }
        _tzName = TimeZone.getDefault().getID();
        _osver = "android " + Build.VERSION.RELEASE;
        _deviceId = getUniversalID(this._activity);

        // read configs in AndroidManifest.xml
        try {
            _localPackageVersion = _activity.getPackageManager().getPackageInfo(_localPackageName, PackageManager.GET_META_DATA).versionCode;
            Bundle bundle = _activity.getPackageManager().getApplicationInfo(_localPackageName, PackageManager.GET_META_DATA).metaData;
            // Replacing missing meta-data with an empty bundle lets every later getBoolean or
            // getString return its default instead of failing.
            if (bundle == null) bundle = new Bundle();

            _debugMode = bundle.getBoolean("com.prilarel.sdk.debugMode", false);
            // A tree is planted only when none exists, so calling onCreate again does not add a
            // second tree and duplicate every log line.
            if (Timber.treeCount() == 0) {
                if (_debugMode) {
                    Timber.plant(new Timber.DebugTree());
                } else {
                    Timber.plant(new ReleaseTree());
                }

            }
            _shouldShowWelcomeToast = bundle.getBoolean("com.prilarel.sdk.showWelcome", true);
            _appId = bundle.getString("com.prilarel.sdk.appId");
            if (Utils.isNullOrEmpty(_appId)) {
                Timber.e("com.prilarel.sdk.appId is not configured at AndroidManifest.xml, please add following lines:\n%s\n",
                        "        <meta-data\n" +
                        "            android:name=\"com.prilarel.sdk.appId\"\n" +
                        "            android:value=\"INPUT YOUR PRILAREL PLATFORM APP ID HERE\" />"
                );
                // Returning here skips the rest of the try block and the memory read below, so
                // location, language, memory and all service setup stay unset.
                return;
            }

            //orientation
            String orientation = bundle.getString("com.prilarel.sdk.orientation");
            if (orientation != null && TextUtils.equals(orientation, "portrait")) {
                _orientation = FVOrientation.PORTRAIT;
            }

            _location = bundle.getString("com.prilarel.sdk.location");
            // A missing or empty location also ends setup early, because the URL builder and
            // socket both depend on it.
            if (_location == null || TextUtils.isEmpty(_location)) {
                Timber.e("com.prilarel.sdk.location is not configured at AndroidManifest.xml, please add following lines:\n%s\n",
                        "        <meta-data\n" +
                                "            android:name=\"com.prilarel.sdk.location\"\n" +
                                "            android:value=\"(cn) for China mainland, (en) for oversea apps\" />"
                );
                return;
            } else if (_location.equals("dev")) {
                // The value dev is replaced by a different location name before it reaches
                // FVUrlBuilder.init.
                _location = "xiaobin";
            }
            // Built as language, "-r", then country, e.g. language en and country US give
            // "en-rUS".
            _lang = Locale.getDefault().getLanguage() + "-r" + Locale.getDefault().getCountry();
            // DataEye tracking
            _dataeyeAppId = bundle.getString("com.prilarel.sdk.dataeyeAppId");
            String dataEyeChannelId = bundle.getString("com.prilarel.sdk.dataeyeChannelId");
            // Tracking starts only when both the app ID and the channel ID are non-empty; other
            // code checks only _dataeyeAppId for null.
            if(_dataeyeAppId!=null && dataEyeChannelId!=null && !_dataeyeAppId.isEmpty() && !dataEyeChannelId.isEmpty()){
                DCTrackingAgent.initWithAppIdAndChannelId(_activity,_dataeyeAppId,dataEyeChannelId);
            }

            Utils.logKeyHash(_activity);
            FVConfig.init(_activity);
            // The URL builder must be initialised with the location before the socket asks it for
            // host and port.
            FVUrlBuilder.getInstance().init(_location);
            FVSessionManager.getInstance().init(_activity);
            FVSocket.getInstance().init(FVUrlBuilder.getInstance().getSocketHost(),
                    FVUrlBuilder.getInstance().getSocketPort());

        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the error is only printed and execution continues to
            // the memory read.
            e.printStackTrace();
        }

        ActivityManager activityManager = (ActivityManager) _activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // totalMem is a byte count, stored as decimal text for the device-memory header.
        _mem = "" + info.totalMem;
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    /**
     * Records when the activity came to the front and, only if a login or purchase listener is
     * still pending, schedules the timeout check.
     */
    public void onResume() {
        Timber.d("onResume...");
        _isFront = true;
        _tsBringToFront = SystemClock.uptimeMillis();

        if (_loginCallback != null || _purchaseCallback != null)
            checkCallbacks();
        DCTrackingAgent.resume(_activity);

        FVSocket.getInstance().resume();
    }

    public void onPause() {
        Timber.d("onPause...");
        DCTrackingAgent.pause(_activity);
        // Clearing the flag makes any scheduled timeout check do nothing while the activity is in
        // the background.
        _isFront = false;

        FVSocket.getInstance().pause();
    }

    public void onStop() {
        Timber.d("onStop...");
    }


    public void onDestroy() {
        Timber.d("onDestroy...");
        FVSessionManager.getInstance().onDestroy(_activity);
    }

    public void onTerminate() {
        Timber.d("onTerminate...");
    }

    public void onBackPressed() {
        Timber.d("onBackPressed...");

    }

    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState...");
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult,requestCode=" + requestCode + ", resultCode=" + resultCode);

        // The base version only logs the codes and returns false.
        return false;
    }

    public void onNewIntent(Intent intent) {

    }


    public FVAppInfo getAppInfo() {
        return _appInfo;
    }

    public String getLocation() {
        return _location;
    }

    public boolean isDebugMode() {
        return _debugMode;
    }

    public String getWechatAppId() {
        return _wechatAppId;
    }

    public String getWeiboAppKey() {
        return _weiboAppKey;
    }

    public String getQQAppId() {
        return _qqAppId;
    }

    public void onWechatPayResp(Bundle result) {
    }

    public void onWechatLoginResp(Bundle result) {

    }

    /**
     * A null active session counts as not logged in.
     */
    public boolean isLoggedIn() {
        FVSession session = FVSessionManager.getInstance().getActiveSession();
        boolean ret = false;
        if (session != null) {
            ret = session.isOpened();
        }

        Timber.d("isLoggedIn: " + ret);
        return ret;

    }

    /**
     * Serialises the active session to a JSON string, the same way sessionJson does.
     */
    public String getFVSession() {
        FVSession session = FVSessionManager.getInstance().getActiveSession();
        return session.toJsonObject().toString();
    }


    /**
     * Returns an empty string rather than null when there is no session or it has no channel.
     */
    public String sessionSDK() {
        FVSession session = FVSessionManager.getInstance().getActiveSession();
        String ret = "";

        if (session!=null && session.getChannel() != null){
            ret = session.getChannel();
        }

        return ret;
    }


    public String sessionJson() {
        FVSession session = FVSessionManager.getInstance().getActiveSession();
        return session.toJsonObject().toString();
    }

    /**
     * Without a network connection this only shows a toast. The init listener stays stored, so a
     * later onNetworkAvailable call can still complete it.
     */
    public void initSdk(LogoutListener logoutCallback, InitListener initCallback) {
        _logoutCallback = logoutCallback;
        _initCallback = initCallback;

        if (!NetworkUtil.isNetworkAvailable(_activity)) {
            Toast.makeText(_activity, R.string.fv_network_not_connected, Toast.LENGTH_LONG).show();
        } else {
            requestAppInfo();
        }
    }

    public void onNetworkAvailable() {
        // A non-null _location shows that onCreate passed the location check, so the URL builder
        // is ready for the request.
        if (!_inited && _location != null) {
            requestAppInfo();
        }

    }

    /**
     * The init listener is called whether or not the request succeeds, then cleared, so retries
     * from onNetworkAvailable do not notify it again. A missing success field counts as failure.
     */
    private void requestAppInfo() {
        FVPlatformAPI.getAppInfo(_payChannel, new FVPlatformAPI.FVPlatformAPICallback() {
            @Override
            public void onComplete(JSONObject result) {
                Timber.d("get app info: " + result.toString());

                boolean success = result.optBoolean("success", false);

                if (success) {
                    _appInfo = new FVAppInfo(result);
                    _inited = true;
                    // This runs only after _appInfo has been set, because fvCheckUpdate reads the
                    // newest version from it.
                    fvCheckUpdate();
                }

                if (_initCallback != null) {
                    _initCallback.onComplete(success);
                    _initCallback = null;
                }
            }
        });
    }

    public void onNetworkDisconnected() {

    }


    /*
      @retval:   是否自动检测FireVale更新
    */
    protected boolean shouldCheckFvUpdate() {
        // This base value turns fvCheckUpdate off; an override that returns true enables the
        // one-time version comparison.
        return false;
    }

    //FVSDK自动更新
    private void fvCheckUpdate() {
        if (shouldCheckFvUpdate() && !_isFvUpdateChecked) {
            // The flag is set before the comparison, so the check is not repeated even when no
            // dialog is shown.
            _isFvUpdateChecked = true;

            // For example, local version 3 against newest 5 shows the dialog; 5 against 5 does
            // not.
            if (_localPackageVersion < _appInfo.newestVersion()) {
                showUpdateDialog();
            }
        }
    }

    private void showUpdateDialog() {
        FVUpdateDialog dialog = new FVUpdateDialog();

        Bundle extra = new Bundle();
        extra.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/package/index");
        // The dialog can be dismissed only when the server does not force the update.
        extra.putBoolean(FVSdkUIConsts.FV_CANCELABLE, !_appInfo.forceUpdate());

        dialog.startWithExtras(_activity, extra);
    }


    //手动调用更新
    public void fvUpdate(Activity activity) {
        // Opens the package download URL from _appInfo in a viewer, so app info must already have
        // loaded successfully.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_appInfo.packageDownloadUrl())));
    }

    public void login(CallbackListener callback) {
        // The base login, switchAccount and logout answer straight away with an error result.
        callback.onComplete(Utils.jsonError("login is not implemented"));
    }

    public void switchAccount(CallbackListener callback) {
        callback.onComplete(Utils.jsonError("switchAccount is not implemented"));
    }

    public void logout(CallbackListener callback) {
        callback.onComplete(Utils.jsonError("logout is not implemented"));
    }

    /**
     * Copies the role fields into the shared game data, reports a login to tracking when it is
     * configured and a session is open, then tells the socket to push the new data.
     */
    private void updateGameData(String appUserId, String appUserName, int zoneId,
                                String zoneName, int roleLevel, int balance, String vipLevel) {
        Timber.d("updateGameData(" + appUserId + ", " + appUserName + ", " + zoneId + ", " + zoneName + ", " + roleLevel + ")");

        FVGameData gd = FVGameData.getCurrentGameData();

        gd.setAppUserId(appUserId);
        gd.setAppUserName(appUserName);
        gd.setAppUserLevel(roleLevel);
        gd.setZoneId(zoneId);
        gd.setZoneName(zoneName);
        gd.setBalance(balance);
        gd.setVipLevel(vipLevel);

        if (_dataeyeAppId != null) {
            FVSession session = FVSessionManager.getInstance().activeSession;
            if (session.isOpened()) {
                DCTrackingPoint.login(session.getUserId());
            }
        }

        FVSocket.getInstance().updateGameData();
    }

    /**
     * 调用示例：
     * <p/>
     * HashMap<String, String> eventParams = new HashMap<String, String>();
     * eventParams.put("roleid", "test_roleid");
     * eventParams.put("rolename", "test_rolename");
     * eventParams.put("rolelevel", "11");
     * eventParams.put("zoneid", "1");
     * eventParams.put("zonename", "test_zonename");
     * eventParams.put("balance", "[{\"balanceid\": \"1\", \"balancename\": \"\u6e38\u6232\u5e01\", \"balancenum\": \"11\"}]");
     * eventParams.put("vip", "1");
     */
    public void updateGameData(HashMap<String, String> eventParams) {
        // Integer.parseInt throws for a missing or non-numeric rolelevel or zoneid, and nothing
        // here catches that, so the exception reaches the caller.
        String appUserId = eventParams.get("roleid");
        String appUserName = eventParams.get("rolename");
        int roleLevel = Integer.parseInt(eventParams.get("rolelevel"));
        int zoneId = Integer.parseInt(eventParams.get("zoneid"));
        String zoneName = eventParams.get("zonename");
        String balance = eventParams.get("balance");
        String vipLevel = eventParams.get("vip");
        // Stays 0 unless the first array entry has balanceid "1"; for the sample above, optInt
        // turns the text "11" into 11.
        int mainBalance = 0;
        try {
            JSONArray balances = new JSONArray(balance);
            if (balances != null) {
                JSONObject firstBalance = balances.optJSONObject(0);
                if (firstBalance != null) {
                    if (firstBalance.optString("balanceid").equals("1"))
                        mainBalance = firstBalance.optInt("balancenum");
                    else
                        Timber.e("updateGameData 参数错误，balance项必须是json array的字符串， 数组的每一项必须都是{\"balanceid\": \"N\", \"balancename\": \"代币名称\", \"balancenum\": \"余额(整型)\"}， 数组的第一个数据balanceid必须为1，而且必须是游戏的主代币");
                } else
                    Timber.e("updateGameData 参数错误，balance项必须是json array的字符串， 数组的每一项必须都是{\"balanceid\": \"N\", \"balancename\": \"代币名称\", \"balancenum\": \"余额(整型)\"}， 数组的第一个数据balanceid必须为1，而且必须是游戏的主代币");
            } else {
                Timber.e("updateGameData 参数错误，balance项必须是json array的字符串， 数组的每一项必须都是{\"balanceid\": \"N\", \"balancename\": \"代币名称\", \"balancenum\": \"余额(整型)\"}， 数组的第一个数据balanceid必须为1，而且必须是游戏的主代币");
            }
        } catch (JSONException e) {
            Timber.e("updateGameData 参数错误，balance项必须是json array的字符串， 数组的每一项必须都是{\"balanceid\": \"N\", \"balancename\": \"代币名称\", \"balancenum\": \"余额(整型)\"}， 数组的第一个数据balanceid必须为1，而且必须是游戏的主代币");
        }
        // Called even when the balance could not be parsed, in which case the balance passed on is
        // 0.
        updateGameData(appUserId, appUserName, zoneId, zoneName, roleLevel, mainBalance, vipLevel);
    }

    /**
     * 创建一条社交动态，基础实现不支持
     *
     * @param seedId   动态模板id
     * @param params   tags参数
     * @param callback
     */
    public void publishSocialSeed(int seedId, final HashMap<String, String> params, FVPlatformAPI.FVPlatformAPICallback callback) {
        // Only logs; the callback is never called.
        Timber.e("publish social seed is not support!");
    }

    public void invokePublishSocialSeedCallback(JSONObject result) {

    }

    public void showToolbar() {
        Timber.d("showToolbar ...");
    }

    public void hideToolbar() {
        Timber.d("hideToolbar ...");
    }

    public void enterMall(CallbackListener callback) {
        // A null callback is allowed; enterMall and the similar methods below then do nothing.
        if (callback != null)
            callback.onComplete(Utils.jsonError("not implemented"));
    }

    public void enterBBS(CallbackListener callback) {
        if (callback != null)
            callback.onComplete(Utils.jsonError("not implemented"));
    }

    public void openActivity(CallbackListener callback) {
        if (callback != null)
            callback.onComplete(Utils.jsonError("not implemented"));
    }

    public void showFaq(CallbackListener callback) {
        if (callback != null)
            callback.onComplete(Utils.jsonError("not implemented"));
    }

    public void showGameNews(CallbackListener callback) {
        if (callback != null)
            callback.onComplete(Utils.jsonError("not implemented"));
    }

    public void showAccountInfo(CallbackListener callback) {
        if (callback != null)
            callback.onComplete(Utils.jsonError("not implemented"));
    }

    public void showWebPage(String url) {
        // Replaces the popup's static callback with one that does nothing before opening the given
        // URL path in a full-screen popup.
        FVPopupWebviewActivity.callback = new FVPopupCallback() {
            @Override
            public void onComplete(JSONObject result) {

            }
        };
        Bundle extras = new Bundle();
        extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, url);
        extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
        FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
    }

    /**
     * doExit runs only from the positive button; the negative button or cancelling just dismisses
     * the dialog.
     */
    public void exitGame(final Runnable doExit) {
        String title = _activity.getString(R.string.fv_exit_dialog_title);
        String message = _activity.getString(R.string.fv_exit_dialog_message);
        String no = _activity.getString(R.string.fv_exit_dialog_no);
        String yes = _activity.getString(R.string.fv_exit_dialog_yes);

        new AlertDialog.Builder(_activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doExit.run();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    public void invokeLoginCallback(final JSONObject result) {
        // Posted to the main thread. On success the new session becomes active, the socket channel
        // is joined or reset, and account creation is tracked if tracking is on. The listener then
        // receives the result whether or not login succeeded.
        _uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getBoolean throws when success is missing; the catch then only prints it and
                    // the listener stays pending until a timeout clears it.
                    boolean success = result.getBoolean("success");

                    //golbal user success
                    if(success){
                        FVSessionManager manager = FVSessionManager.getInstance();
                        FVSession newSession = FVSession.createSessionFromJsonObject(result);
                        manager.setActiveSession(_activity, newSession);
                        FVSocket.getInstance().joinOrResetChannel();

                        if (_dataeyeAppId != null) {
                            DCTrackingPoint.createAccount(newSession.getUserId());
                        }
                    }

                    if (_loginCallback != null) {
                        _loginCallback.onComplete(result);
                        _loginCallback = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void invokePurchaseCallback(final JSONObject result) {
        // Posted to the main thread so the purchase listener always runs there; it is cleared
        // after the first delivery.
        _uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_purchaseCallback != null) {
                    _purchaseCallback.onComplete(result);
                    _purchaseCallback = null;
                }
            }
        });
    }

    // 10秒后若界面仍在前台且回调未完成，以超时错误结束登录/充值回调
    protected void checkCallbacks() {
        // Elapsed time is measured from the latest onResume. For example, resume at 1000 ms and a
        // run at 11000 ms gives 10000 elapsed, so it times out. If the activity resumed again at
        // 5000 ms, only 6000 have elapsed, so this run does nothing and the run scheduled by the
        // newer resume decides.
        _uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                if (_isFront && now - _tsBringToFront >= 10000) {
                    if (_loginCallback != null) {
                        _loginCallback.onComplete(Utils.jsonError("login timeout"));
                        _loginCallback = null;
                    }

                    if (_purchaseCallback != null) {
                        _purchaseCallback.onComplete(Utils.jsonError("purchase timeout"));
                        _purchaseCallback = null;
                    }
                }
            }
        }, 10000);
    }

    /**
     * Reads the activity's current configuration, not the orientation chosen from meta-data.
     */
    protected boolean getLandscape() {
        return _activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
