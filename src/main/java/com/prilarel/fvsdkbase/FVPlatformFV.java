/*
 * Runs the SDK's user flows for an Android host activity: login, account switching, purchases, and
 * web popups for the mall, forum, FAQ, news and account pages. Each flow checks the inherited
 * _inited flag first. It then assigns a new handler to the static FVPopupWebviewActivity.callback
 * and starts the popup with a Bundle of fragment code, page path and size, so the most recently
 * started popup receives the result. Login results pass through processLoginResult, which stores
 * the session in FVSessionManager, starts the avatar download and then hands the result to
 * invokeLoginCallback. While _loginCallback is non-null, a second login or switch call that brings
 * a callback is turned away with a wait message.
 */
package com.prilarel.fvsdkbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.prilarel.fvsdkbase.ui.FVPopupCallback;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.prilarel.fvsdkbase.ui.FVSdkUIConsts;
import com.prilarel.fvsdkbase.ui.FVWelcomeToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FVPlatformFV extends FVPlatformBase
{
    /**
     * Set on the first showWelcomeToast call and never reset in this class, so the welcome toast
     * appears at most once for each instance.
     */
    protected boolean _toastShown = false;
    
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Timber.d( "onCreate..." );
        super.onCreate(activity, savedInstanceState);
        // Runs after the base class setup so that password storage gets the activity as its
        // context.
        FVPasswordStorage.getInstance().setApplicationContext(activity);
    }
    
    @Override
    public void initSdk(FVPlatformBase.LogoutListener logoutCallback, FVPlatformBase.InitListener onComplete)
    {
        super.initSdk(logoutCallback, onComplete);
        // The toast is scheduled only when the current session counts as opened and the inherited
        // _shouldShowWelcomeToast flag is set. Opened means an open state with more than 10
        // minutes of token life left, per FVSession.isOpened.
        final FVSession session = FVSessionManager.getInstance().getActiveSession();
        if(session.isOpened() && _shouldShowWelcomeToast) {
            // The no-argument Handler posts to the calling thread's looper, so the toast runs on
            // that thread about 1000 ms later, using the session object captured here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The session nickname fills the format slot of the fv_welcome_back string
                    // resource.
                    final String welcomeMessage = String.format(_activity.getResources().getString(R.string.fv_welcome_back), session.getUserLoginName());
                    showWelcomeToast( welcomeMessage );
                }
            }, 1000);
        }
    }
    
    /**
     * The flag is set before anything is shown, so later calls do nothing. When a downloaded
     * avatar file exists in the Downloads directory it becomes the toast icon; otherwise the toast
     * is text only.
     */
    protected void showWelcomeToast( String welcomeMessage )
    {
        if(_toastShown == false) {
            _toastShown = true;
            File pictureFile = avatarPictureFile();
            if(pictureFile != null && pictureFile.exists()) {
                Drawable icon = Drawable.createFromPath(pictureFile.getAbsolutePath());
                FVWelcomeToast.getInstance().showToast(_activity, icon, welcomeMessage);
            }else{
                FVWelcomeToast.getInstance().showToast(_activity ,  welcomeMessage);
            }
        }
    }

    /**
     * Maps the active session's avatar URL to a file in the public Downloads directory, named
     * after the last path segment. For example, a URL path /img/u/face.png gives
     * Downloads/face.png. Returns null when the URL is malformed, which includes the default empty
     * avatar URL because it has no protocol. A path ending in '/' gives an empty name, which
     * resolves to the Downloads directory itself.
     */
    protected static File avatarPictureFile() {
        File file = null;
        try {
            FVSession session = FVSessionManager.getInstance().getActiveSession();
            URL url = new URL(session.getAvatarUrl());
            String path = url.getPath();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            File localPath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            file = new File(localPath, fileName);
        }
        catch (MalformedURLException e) { e.printStackTrace(); }
        return file;
    }
    
    /**
     * Fetches the avatar asynchronously into the file that avatarPictureFile picks, so that a
     * later showWelcomeToast can find it. Nothing is requested when that file is null.
     */
    public static void downloadAvatarPicture() {
        FVSession session = FVSessionManager.getInstance().getActiveSession();
        File avatarPicture = avatarPictureFile();
        if(avatarPicture != null) {
            AsyncHttpClient http = new AsyncHttpClient();
            // URL encoding is turned off so the avatar URL is requested exactly as it is stored.
            http.setURLEncodingEnabled(false);
            File pictureFile = avatarPictureFile();
            // The response body is written into the file returned by avatarPictureFile, the same
            // path showWelcomeToast checks. Both outcomes are only logged.
            http.get(session.getAvatarUrl(), new FileAsyncHttpResponseHandler( pictureFile ) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Timber.e("download avatar picture failed, status: %d", statusCode);
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Timber.i("download avatar picture success");
                }
            });
        }
    }

    /**
     * Reuses the current session by refreshing its token when logged in; otherwise it opens
     * account selection. The callback is stored in _loginCallback before either branch, so the
     * result that processLoginResult later passes to invokeLoginCallback can reach it. A null
     * callback is never stored and never rejected.
     */
    @Override
    public void login(CallbackListener callback) {
        Timber.d("login ...");
        if (_inited) {
            if (null != callback) {
                // A pending login turns away the new caller with a wait message and keeps the
                // callback already stored.
                if (null != _loginCallback) {
                    Timber.e("can't calling login until last login process finished");
                    callback.onComplete(Utils.jsonError( _activity.getString(R.string.fv_processing_wait) ));
                    return;
                }
                _loginCallback = callback;
            }
        
            if (isLoggedIn()) {
                Timber.d("session is open, update Prilarel Platform token");
                updateFVToken();
            } else {
                Timber.d("session is closed, calling switch account");
                // switchAccount receives null so it does not mistake the callback just stored for
                // a login already in progress.
                switchAccount( null );
            }
        } else {
            Timber.e("calling login without onCreate sdk..");
            if (null != callback) {
                callback.onComplete(Utils.jsonError( _activity.getString(R.string.fv_init_sdk_failed) ));
            }
        }
    }

    /**
     * Opens the small quick-login popup at /login/selectAccountType, and routes its result through
     * processLoginResult. A null callback leaves any callback already stored by login or
     * showAccountInfo in place. A non-null one is refused while another is pending.
     */
    @Override
    public void switchAccount(CallbackListener callback) {
        Timber.d("switch Account ...");
        if (_inited) {
            if (null != callback) {
                if (null != _loginCallback) {
                    Timber.e("can't calling login until last login process finished");
                    callback.onComplete(Utils.jsonError( _activity.getString(R.string.fv_processing_wait) ));
                    return;
                }
                _loginCallback = callback;
            }
            
            // The popup activity holds one static callback, so this replaces whatever handler an
            // earlier popup left there.
            FVPopupWebviewActivity.callback = new FVPopupCallback()
            {
                @Override
                public void onComplete(JSONObject result) {
                    Timber.d("switchAccount on popup complete, success: %b", result.optBoolean("success", false));
                    processLoginResult( result );
                }
            };
        
            final Bundle extras = new Bundle();
            // The extras select the quick-login fragment, the page path and the small popup size.
            extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_QUICK_LOGIN);
            extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/login/selectAccountType");
            extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_SMALL);
            FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
        }else{
            Timber.e("calling switchAccount without onCreate sdk..");
            if(null != callback) {
                callback.onComplete( Utils.jsonError( "sdk is not inited.") );
            }
        }
    }

    /**
     * On success, builds a new session from the result JSON, makes it active and saves it, starts
     * the avatar download and counts anonymous logins. The result itself is passed on unchanged. A
     * failed result goes straight to invokeLoginCallback.
     */
    protected void processLoginResult( JSONObject result )
    {
        boolean success = result.optBoolean("success", false);
        
        if(success) {
            FVSessionManager manager = FVSessionManager.getInstance();
            FVSession newSession = FVSession.createSessionFromJsonObject(result);
            // setActiveSession also saves the session, so the new login is restored after a
            // restart.
            manager.setActiveSession(_activity, newSession);
            
            // Must follow setActiveSession, because the download reads the avatar URL from the
            // active session.
            downloadAvatarPicture();
            
            boolean isAnonymous = result.optBoolean("is_anonymous", false);
            if(isAnonymous) {
                // The counter sits in the same private preferences file that FVSessionManager
                // uses, under its own key, so it persists across launches. commit writes it
                // synchronously.
                final SharedPreferences sp = _activity.getSharedPreferences("prilarelSessions", Activity.MODE_PRIVATE);
                int count = sp.getInt("anonymous-login", 0);
                SharedPreferences.Editor ed = sp.edit();
                // The pre-increment stores and tests the new count. For example, a stored 2
                // becomes 3, a multiple of 3, so the dialog below is shown; counts 1, 2 and 4 fall
                // through.
                ed.putInt("anonymous-login", ++count);
                ed.commit();
                
                // every third anonymous login, suggest binding the account
                if(count % 3 == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                    builder.setTitle(R.string.fv_hint);
                    builder.setMessage(R.string.fv_bind_anonymous_message);
                    
                    // Binding opens the full-screen profile popup. When that popup completes, the
                    // original login result is delivered and the popup's own result is ignored.
                    builder.setPositiveButton( R.string.fv_bind_anonymous, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FVPopupWebviewActivity.callback = new FVPopupCallback()
                            {
                                @Override
                                public void onComplete(JSONObject _bindResult) {
                                    invokeLoginCallback(result);
                                }
                            };
                            
                            final Bundle extras = new Bundle();
                            extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_ACCOUNT);
                            extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/account/my_profile");
                            extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
                            FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
                        }
                    });
                    // Declining delivers the original login result immediately.
                    builder.setNegativeButton( R.string.fv_anonymousLogin, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            invokeLoginCallback(result);
                        }
                    });
                    builder.show();
                    // Returning here leaves delivery to the dialog buttons, so the login callback
                    // is not also called below.
                    return;
                }
            }
        }
        // Reached for failed logins, non-anonymous logins and anonymous counts that are not
        // multiples of 3.
        invokeLoginCallback(result);
    }

    // Refreshes the active session token; falls back to account selection on failure.
    private void updateFVToken() {
        Timber.d("update prilarel session token");
        // On failure it falls back to switchAccount(null), which keeps the callback that login
        // stored so the popup's result still reaches it.
        FVPlatformAPI.updateFVSession(new FVPlatformAPI.FVPlatformAPICallback() {
            @Override
            public void onComplete(JSONObject result) {
                boolean success = result.optBoolean("success", false);
                if(success) {
                    processLoginResult(result);
                } else {
                    switchAccount(null);
                }
            }
        });
    }
    
    /**
     * Proceeds only when the SDK is initialized, the user is logged in and the app uses custom
     * in-app purchase; if any check fails, the callback gets "sdk is not inited.". The goods are
     * looked up locally, the server creates a channel order, and the full-screen pay proxy popup
     * opens for the returned order id.
     */
    public void purchase(String goodsId,  String cpOrderId, final CallbackListener callback) {
        if (_inited && isLoggedIn() && _appInfo.useCustomIAP()) {
            final FVGoodsInfo goodsInfo = _appInfo.getGoodsInfo(goodsId);

            if (null != goodsInfo) {
                final FVSession session = FVSessionManager.getInstance().getActiveSession();
                
                // The server order must exist first, because the pay popup is opened with its
                // order_id.
                FVPlatformAPI.createChannelOrder(session.getUserId(), cpOrderId, goodsInfo, new FVPlatformAPI.FVPlatformAPICallback() {
                    @Override
                    public void onComplete(JSONObject result) {
                        Timber.d("create Channel Order: " + result.toString());
    
                        boolean success = result.optBoolean("success", false);
                        if (success) {
                            // _purchaseCallback is set only after the order exists; a failed order
                            // creation reports directly to the caller instead.
                            _purchaseCallback = callback;
                            
                            // A missing order_id becomes an empty string, and that string is still
                            // passed to the popup.
                            final String orderId = result.optString("order_id", "");
    
                            FVPopupWebviewActivity.callback = new FVPopupCallback() {
                                @Override
                                public void onComplete(JSONObject result) {
                                    Timber.d("select pay channel on popup complete: " + result.toString());
                                    
                                    boolean success = result.optBoolean("success", false);
                                    // The payment is reported to the tracking library only when a
                                    // tracking app id is set and the popup reports success. The
                                    // price is converted from cents, so 650 becomes 6.5.
                                    if( _dataeyeAppId != null ) {
                                        if(success) {
                                            DCTrackingPoint.paymentSuccess(session.getUserId(), cpOrderId, goodsInfo.priceInCent / 100.0, goodsInfo.currency, "prilarel");
                                        }
                                    }
                                    // The popup result goes to invokePurchaseCallback whether or
                                    // not the payment succeeded.
                                    invokePurchaseCallback(result);
                                }
                            };
    
                            final Bundle extras = new Bundle();
                            extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_PAY);
                            extras.putString(FVSdkUIConsts.FV_ORDER_ID, orderId);
                            extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/payment/pay_proxy");
                            extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
                            FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
                        } else {
                            if(null != callback) {
                                callback.onComplete( Utils.jsonError("fail to create channel order.") );
                            }
                        }
                    }
                });
            } else {
                // An unknown goods id fails here, before any server call.
                if(null != callback) {
                    callback.onComplete( Utils.jsonError("goods is not exists.") );
                }
            }
        }else{
            Timber.e("calling purchase without onCreate sdk..");
            if(null != callback) {
                callback.onComplete( Utils.jsonError("sdk is not inited.") );
            }
        }
    }

    /**
     * Requires an initialized SDK, a logged-in user and a mall enabled in the app info. The popup
     * result is only logged, so the callback is used only for error replies.
     */
    @Override
    public void enterMall(final CallbackListener callback) {
        if (_inited && isLoggedIn()) {
            if(!_appInfo.hasMall()) {
                callback.onComplete( Utils.jsonError("mall is not open."));
            }else {
                FVPopupWebviewActivity.callback = new FVPopupCallback() {
                    @Override
                    public void onComplete(JSONObject result) {
                        Timber.d("open mall on popup complete: " + result.toString());
                    }
                };
                final Bundle extras = new Bundle();
                extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_MALL);
                extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/show_app_mall");
                extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
                FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
            }
        } else {
            Timber.e("calling openmall without onCreate sdk..");
            if (null != callback) {
                callback.onComplete(Utils.jsonError("sdk is not inited."));
            }
        }
    }

    /**
     * Unlike enterMall, this does not require a logged-in user; only the forum flag in the app
     * info is checked.
     */
    @Override
    public void enterBBS(final CallbackListener callback) {
        if (_inited ) {
            if(!_appInfo.hasForum()) {
                callback.onComplete( Utils.jsonError("forum is not open."));
            }else {
                FVPopupWebviewActivity.callback = new FVPopupCallback() {
                    @Override
                    public void onComplete(JSONObject result) {
                        Timber.d("open forum on popup complete: " + result.toString());
                    }
                };
                final Bundle extras = new Bundle();
                extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_FORUM);
                extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/show_app_forum");
                extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
                FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
            }
        } else {
            Timber.e("calling openforum without onCreate sdk..");
            if (null != callback) {
                callback.onComplete(Utils.jsonError("sdk is not inited."));
            }
        }
    }
    
    /**
     * Opens /show_app_games full screen with the FV_ACTIVITY fragment code. No login is needed,
     * and the popup result is only logged.
     */
    @Override
    public void openActivity(final CallbackListener callback)
    {
        if (_inited ) {
            FVPopupWebviewActivity.callback = new FVPopupCallback() {
                @Override
                public void onComplete(JSONObject result) {
                    Timber.d("open activity on popup complete: " + result.toString());
                }
            };
            final Bundle extras = new Bundle();
            extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_ACTIVITY);
            extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/show_app_games");
            extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
            FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
        }else{
            Timber.e("calling openActivity without onCreate sdk..");
            if(null != callback) {
                callback.onComplete( Utils.jsonError("sdk is not inited."));
            }
        }
    }
    
    /**
     * Opens the FAQ page full screen without requiring a login. The callback is used only when the
     * SDK is not initialized.
     */
    @Override
    public void showFaq(final CallbackListener callback)
    {
        if (_inited ) {
            FVPopupWebviewActivity.callback = new FVPopupCallback() {
                @Override
                public void onComplete(JSONObject result) {
                    Timber.d("open faq on popup complete: " + result.toString());
                }
            };
            final Bundle extras = new Bundle();
            extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_FAQ);
            extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/show_app_faq");
            extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
            FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
        }else{
            Timber.e("calling openFAQ without onCreate sdk..");
            if(null != callback) {
                callback.onComplete( Utils.jsonError("sdk is not inited."));
            }
        }
    }

    /**
     * Opens the same /show_app_games page as openActivity, but with the FV_FAQ fragment code. The
     * popup result is only logged.
     */
    @Override
    public void showGameNews(final CallbackListener callback)
    {
        if (_inited ) {
            FVPopupWebviewActivity.callback = new FVPopupCallback() {
                @Override
                public void onComplete(JSONObject result) {
                    Timber.d("open game news on popup complete: " + result.toString());
                }
            };
            final Bundle extras = new Bundle();
            extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_FAQ);
            extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/show_app_games");
            extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
            FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
        }else{
            Timber.e("calling showGameNews without onCreate sdk..");
            if(null != callback) {
                callback.onComplete( Utils.jsonError("sdk is not inited."));
            }
        }
    }

    /**
     * When logged in, opens the profile page with logging out allowed; otherwise it runs
     * switchAccount with the caller's callback. The popup result decides what follows. A logout
     * closes and saves the session, notifies the logout listener and reopens account selection;
     * any other result hands the current session fields to the callback.
     */
    @Override
    public void showAccountInfo( final CallbackListener callback ) {
        if (_inited ) {
            if (isLoggedIn()) {
                
                FVPopupWebviewActivity.callback = new FVPopupCallback()
                {
                    @Override
                    public void onComplete(JSONObject result) {
                        Timber.d("open account on popup complete: " + result.toString());
                        
                        // A missing action reads as null, so only an explicit "logout" value takes
                        // the logout branch.
                        String action = result.optString("action", null);
                        if(action != null && action.equals("logout")) {
                            FVSessionManager manager = FVSessionManager.getInstance();
                            // Only the state changes, and the closed session is still saved with
                            // its user id, so a restart restores it as closed.
                            manager.activeSession.setState(FVSessionState.CLOSED);
                            manager.saveSessions(_activity.getApplicationContext());
                            
                            if (_logoutCallback != null) {
                                _activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _logoutCallback.onLogout();
                                    }
                                });
                            }
    
                            // switchAccount gets the original callback after 500 ms, so the caller
                            // receives the result of the new login.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switchAccount(callback);
                                }
                            },500);
                        }else{
                            // The reply carries success: true plus the session's id, token,
                            // anonymous flag, expiry, email and mobile. It leaves out the
                            // nickname, channel and binding.
                            FVSession session = FVSessionManager.getInstance().getActiveSession();
                            JSONObject sessionResult = new JSONObject();
                            try {
                                sessionResult.put("success", true);
                                sessionResult.put("user_id", session.getUserId());
                                sessionResult.put("access_token", session.getAccessToken());
                                sessionResult.put("is_anonymous", session.isAnonymous());
                                sessionResult.put("expires_at", session.getExpiredAt());
                                sessionResult.put("user_email", session.getUserEmail());
                                sessionResult.put("user_mobile", session.getUserMobile());
    
                                callback.onComplete(sessionResult);
                            }
                            catch (JSONException e) { e.printStackTrace(); }
                        }
                    }
                };
    
                final Bundle extras = new Bundle();
                extras.putInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_FAQ);
                extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, "/account/my_profile?can_log_out=1");
                extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);
                FVPopupWebviewActivity.getInstance().startWithExtras(_activity, extras);
                
            } else {
                switchAccount(callback);
            }
        } else {
            Timber.e("calling openAccount without onCreate sdk..");
            if(null != callback) {
                callback.onComplete( Utils.jsonError("sdk is not inited."));
            }
        }
    }
    

}
