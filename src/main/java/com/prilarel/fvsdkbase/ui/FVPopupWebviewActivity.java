/*
 * Hosts a web page in a popup or full-screen activity and reports one JSON outcome to a static
 * callback. A caller sets callback and calls startWithExtras, and onCreate reads the extras to
 * size the view, build the page URL and configure the WebView. The page calls native code through
 * the AndroidNativeAPI bridge for the title, dialogs, image picking, WeChat pay and closing with a
 * result. Native code answers by running window.acsConfig functions in the page. The callback,
 * WebView and support flags are static, and invokePopupCallback clears the callback after use, so
 * only the first outcome reported per launch reaches the caller.
 */
package com.prilarel.fvsdkbase.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.fvsdkbase.BitmapUtils;
import com.prilarel.fvsdkbase.ChoosePhoto;
import com.prilarel.fvsdkbase.FVPlatformBase;
import com.prilarel.fvsdkbase.FVPlatformFV;
import com.prilarel.fvsdkbase.FVSession;
import com.prilarel.fvsdkbase.FVSessionManager;
import com.prilarel.fvsdkbase.FVUrlBuilder;
import com.prilarel.fvsdkbase.R;
import com.prilarel.fvsdkbase.Utils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FVPopupWebviewActivity extends Activity {

    /**
     * Static so the bridge and public methods such as showOrder and wechatLogin can reach the
     * current page; it is set in onCreate and set back to null in onDestroy.
     */
    public static WebView webView = null;
    /**
     * Capability flags filled in onCreate and read by the JavaScript bridge; because they are
     * static and set only inside the probes, a failed probe leaves the value from an earlier
     * launch in place.
     */
    public static boolean isWechatSupported = false;
    public static boolean isWeiboSupported = false;
    public static boolean isQQSupported = false;
    public static boolean isGGPlayPaySupported = false;
    /**
     * Receives the outcome once: invokePopupCallback nulls it after the call, so a caller must
     * assign it again before each launch.
     */
    public static FVPopupCallback callback;
    /**
     * Holds the last activity created (onCreate overwrites it), and the bridge posts its UI work
     * through it.
     */
    private static FVPopupWebviewActivity _instance;
    private ProgressBar _loading = null;
    private ImageButton _btnBack;
    private ImageButton _btnClose;
    private TextView _txtTitle;
    /**
     * Created anew by each pick request from the page; onActivityResult and
     * onRequestPermissionsResult depend on an earlier pick having set it.
     */
    private ChoosePhoto choosePhoto = null;

    /**
     * Returns the stored instance, creating one under a class lock if none is set yet; onCreate
     * later replaces it with the activity the system starts.
     */
    public static FVPopupWebviewActivity getInstance() {
        if (_instance == null) {
            synchronized (FVPopupWebviewActivity.class) {
                if (_instance == null)
                    _instance = new FVPopupWebviewActivity();
            }
        }
        return _instance;
    }

    /**
     * Delivers a result at most once per assigned callback. For example, closeWebviewWithResult
     * reports success and clears the callback, then finish triggers onDestroy, whose "closed"
     * error finds callback null and is only logged.
     */
    public void invokePopupCallback(JSONObject result) {
        if (callback != null) {
            callback.onComplete(result);
            callback = null;
        } else {
            Timber.i("-------------callback is null");
        }
    }

    /**
     * Launches the class of the stored instance, so _instance must be set (for example through
     * getInstance) before this call; the extras carry the size, fragment code, URL path and order
     * id that onCreate reads.
     */
    public void startWithExtras(Activity fromActivity, Bundle extras) {
        Intent myIntent = new Intent();
        myIntent.setClass(fromActivity, _instance.getClass());
        myIntent.putExtras(extras);

        fromActivity.startActivity(myIntent);
    }

    /**
     * Converts dp to pixels with integer math: on a 480 dpi screen, 328 dp gives 480*328/160 = 984
     * px, and any remainder is dropped.
     */
    private int getPixelsFromDp(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (metrics.densityDpi * size) / DisplayMetrics.DENSITY_DEFAULT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity the system actually started as the instance that the bridge and
        // public methods use.
        _instance = this;

        //prevent close the dialog when click outside of the dialog
        setFinishOnTouchOutside(false);

        // The launch intent must carry extras; without them getExtras returns null and the next
        // line throws.
        final Bundle data = getIntent().getExtras();
        // A missing size defaults to fullscreen, and only the small size changes the layout below.
        int popSize = data.getInt(FVSdkUIConsts.FV_POPUP_SIZE, FVSdkUIConsts.FV_POPUP_SIZE_FULLSCREEN);

        setContentView(R.layout.fva_popup_webview);

        _btnBack = (ImageButton) findViewById(R.id.btnBack);
        _btnClose = (ImageButton) findViewById(R.id.btnClose);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtTitle.setText("");
        // Close just finishes; onDestroy then reports the "closed" error if no result was sent
        // yet.
        _btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Back walks the page history first and closes the popup only when there is nothing left
        // to go back to.
        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        final RelativeLayout wvLayout = (RelativeLayout) findViewById(R.id.webview_parent);
        if (popSize == FVSdkUIConsts.FV_POPUP_SIZE_SMALL) {
            // Small popups get a fixed 328 by 238 dp box centred in the parent; other sizes keep
            // the size set in the layout file.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getPixelsFromDp(328), getPixelsFromDp(238));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            wvLayout.setLayoutParams(lp);
        }

        // WeChat is usable only when the entry activities and the WeChat SDK are bundled
        try {
            // If any of the three classes is missing the flag is not touched; otherwise it copies
            // the platform's own WeChat setting.
            String packageId = getPackageName();
            Class.forName(packageId + ".wxapi.WXEntryActivity");
            Class.forName(packageId + ".wxapi.WXPayEntryActivity");
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            isWechatSupported = FVPlatformBase.isWechatSupported;
        } catch (ClassNotFoundException e) {
        }

        // Google Play billing counts as supported only when both classes load and the billing
        // library reports its service available. Because the classes are loaded by name, this
        // module does not need them at compile time, and any exception leaves the flag unchanged.
        try {
            Class.forName("com.prilarel.fvsdk.FVGGPlayPurchase");
            Class<?> clazz = Class.forName("com.anjlab.android.iab.v3.BillingProcessor");
            Method method = clazz.getMethod("isIabServiceAvailable", Context.class);
            // The static method is called with a null receiver, and its Boolean result is unboxed
            // into the flag.
            isGGPlayPaySupported = (Boolean) method.invoke(null, this.getApplicationContext());

        } catch (Exception e) {
        }

        isWeiboSupported = FVPlatformBase.isWeiboSupported;


        _loading = (ProgressBar) findViewById(R.id.loading);
        Uri.Builder uri;

        // The fragment code defaults to select-login; only the pay code adds query parameters
        // below.
        int fragmentCode = data.getInt(FVSdkUIConsts.FV_FRAGMENT_CODE, FVSdkUIConsts.FV_SELECT_LOGIN);
        String path = data.getString(FVSdkUIConsts.FV_POPUP_URL_PATH, "");
        // An absolute path starting with http is used as it stands; anything else, including the
        // empty default, is resolved through FVUrlBuilder.
        if (path.startsWith("http")) {
            uri = Uri.parse(path).buildUpon();
        } else {
            uri = FVUrlBuilder.getInstance().createURLBuilder(path);
        }

        switch (fragmentCode) {
            case FVSdkUIConsts.FV_PAY:
                // Pay pages get the order id (empty if missing) and version 3 appended as query
                // parameters.
                String orderId = data.getString(FVSdkUIConsts.FV_ORDER_ID, "");
                uri.appendQueryParameter("order_id", orderId);
                uri.appendQueryParameter("version", "3");
                break;

            default:
                break;
        }

        // Built once and captured by the client below as the origin that decides which links stay
        // inside the WebView.
        final Uri pageUri = uri.build();
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                if (Utils.isSameOrigin(pageUri, target)) {
                    view.loadUrl(url, FVPlatformBase.getExtraHeaders());
                } else {
                    Utils.startActivityIfHandled(FVPopupWebviewActivity.this, new Intent(Intent.ACTION_VIEW, target));
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Cancelling aborts the load on any certificate error, so the page does not
                // appear.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Timber.d("Webview on start");
                // Shows the progress bar at each page start; onProgressChanged hides it again at
                // 100.
                _loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Timber.d("Webview on finished");
                // Pairs with the pre-KitKat setting below: image loading stays off until the first
                // page finishes, then it is switched on.
                if (!webView.getSettings().getLoadsImagesAutomatically())
                    webView.getSettings().setLoadsImagesAutomatically(true);


            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Callback used on older API levels: any load error is reported to the caller as
                // error JSON, which uses up the callback.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Timber.d("Webview on error: %s", description);
                JSONObject result = Utils.jsonError(description);
                invokePopupCallback(result);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                Timber.d("Webview on error: %s", rerr.getDescription().toString());
                JSONObject result = Utils.jsonError(rerr.getDescription().toString());
                if (req.isForMainFrame())
                    invokePopupCallback(result);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Copies page console output into the app log with its source and line.
                Timber.i("[CONSOLE][%s:%d] %s", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100, and the bar hides only at exactly 100.
                _loading.setProgress(newProgress);
                if (newProgress == 100) {
                    _loading.setVisibility(ProgressBar.INVISIBLE);
                }
            }
        });


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // From KitKat on, images load at once; older versions defer them until onPageFinished and
        // get an explicit database path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
            settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The page sees this fixed string instead of the system user agent.
        settings.setUserAgentString("fvacwebbrowser android");
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        webView.setDownloadListener(new MyDownloadListener());
        // Exposes JSInterface to page scripts as window.AndroidNativeAPI.
        webView.addJavascriptInterface(new JSInterface(), "AndroidNativeAPI");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Loads the same address as pageUri, sending the platform's extra headers with the first
        // request.
        webView.loadUrl(uri.toString(), FVPlatformBase.getExtraHeaders());
    }

    @Override
    protected void onDestroy() {

        Timber.d("popWebview on destory");
        // Reports "closed" only if no outcome was delivered yet; otherwise the callback is already
        // null and this just logs.
        invokePopupCallback(Utils.jsonError("closed"));

        // Stops and destroys the WebView and drops the static reference, so a later launch starts
        // with a fresh one.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public void showOrder(JSONObject result) {
        // Passes the JSON text as a single-quoted JavaScript string to the page's success handler;
        // needs a live webView.
        webView.loadUrl("javascript:window.acsConfig.showSuccessCallback('" + result.toString() + "')");
    }

    public void wechatLogin(String state, String code) {
        // Hands the WeChat login state and code to the page callback; like showOrder, it needs the
        // popup to be open.
        webView.loadUrl("javascript:window.acsConfig.wechatLoginCallback('" + state + "', '" + code + "')");

    }

    @Override
    public void onBackPressed() {
        // The back key reports a user-cancel error before finishing, so the later "closed" report
        // in onDestroy is skipped.
        invokePopupCallback(Utils.jsonError("user cancelled"));
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick leaves the page without any
        // callback.
        if (resultCode == FVPopupWebviewActivity.RESULT_OK) {
            if (requestCode == ChoosePhoto.CHOOSE_PHOTO_INTENT) {
                // A gallery pick returns a URI in data, while a camera capture returns none and is
                // read from the URI ChoosePhoto created.
                if (data != null && data.getData() != null) {
                    choosePhoto.handleGalleryResult(data);
                } else {
                    choosePhoto.handleCameraResult(choosePhoto.getCameraUri());
                }
                // Without cropping the photo is returned at once; with cropping, the result comes
                // later under SELECTED_IMG_CROP and is read from the crop URL.
                if (!choosePhoto.getShouldCrop()) {
                    returnPhoto(choosePhoto.getCameraUri());
                }

            } else if (requestCode == ChoosePhoto.SELECTED_IMG_CROP) {
                returnPhoto(choosePhoto.getCropImageUrl());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After a permission prompt, the matching pick restarts only if the first permission was
        // granted; a denial leaves the page without a reply.
        if (requestCode == ChoosePhoto.REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                choosePhoto.doPickImageFromCamera();
            }
        } else if (requestCode == ChoosePhoto.REQUEST_GALLERY_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                choosePhoto.doPickImageFromGallery();
            }
        }
    }

    private void returnPhoto(Uri uri) {
        // Decodes the image and scales non-avatar images with photoZoom using 1136 and 640. It
        // then Base64-encodes the image and hands it to the avatar or image callback on the page
        // as {success: true, image: ...}.
        Bitmap bitmap = BitmapUtils.getBitmapFromUri(this, uri);
        if (!choosePhoto.getShouldCrop()) {
            bitmap = BitmapUtils.photoZoom(bitmap, 1136, 640);
        }
        String file = BitmapUtils.Bitmap2StrByBase64(bitmap);

        JSONObject result = toJsonResult(file);

        if (choosePhoto.getShouldCrop()) {
            webView.loadUrl("javascript:window.acsConfig.pickAvatarFromCallback('" + result.toString() + "')");
        } else {
            webView.loadUrl("javascript:window.acsConfig.pickImageFromCallback('" + result.toString() + "')");
        }
    }

    /**
     * Builds the success object; if put throws, the object is returned as far as it was filled.
     */
    private JSONObject toJsonResult(final String file) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", true);
            result.put("image", file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, so every view change
     * is posted through runOnUiThread; return values go straight back to the calling script.
     */
    private class JSInterface {

        @JavascriptInterface
        public void setPageTitle(final String title) {
            FVPopupWebviewActivity._instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _txtTitle.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void closeWebviewWithResult(final String resultstr) {
            Timber.i("JSInterface closeWebviewWithResult: %s", resultstr);
            FVPopupWebviewActivity._instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject result = null;
                    if (resultstr == null || resultstr.equals("undefined")) {
                        result = Utils.jsonError("JSInterface closeWebviewWithResult: " + resultstr);
                    } else {
                        try {
                            result = new JSONObject(resultstr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = Utils.jsonError("JSInterface closeWebviewWithResult: " + resultstr);
                        }
                    }
                    invokePopupCallback(result);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void showAlertDialog(final String title, final String message, final String cancelBtnTitle, final String okBtnTitle) {
            FVPopupWebviewActivity._instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each button answers through window.showAlertDialogCallback with ok or
                    // cancel; dismissing the dialog any other way sends nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FVPopupWebviewActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(okBtnTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            webView.loadUrl("javascript:window.showAlertDialogCallback('ok')");
                        }
                    });
                    builder.setNegativeButton(cancelBtnTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            webView.loadUrl("javascript:window.showAlertDialogCallback('cancel')");
                        }
                    });
                    builder.show();
                }
            });
        }

        @JavascriptInterface
        public String getActiveSession() {
            // Returns the active session as JSON text; an active session must exist.
            return FVSessionManager.getInstance().getActiveSession().toJsonObject().toString();
        }

        /**
         * This and the next two methods return the flags probed in onCreate.
         */
        @JavascriptInterface
        public boolean isWechatPaySupport() {
            return isWechatSupported;
        }

        @JavascriptInterface
        public boolean isWeiboSupport() {
            return isWeiboSupported;
        }

        @JavascriptInterface
        public boolean isGGPlayPaySupported() {
            return isGGPlayPaySupported;
        }

        @JavascriptInterface
        public boolean isMediaSourceTypeAvailable(String mediaType) {
            // Every media type is reported as available, whatever mediaType names.
            return true;
        }

        @JavascriptInterface
        public void pickImageFrom(String type) {
            choosePhoto = new ChoosePhoto(FVPopupWebviewActivity.this);
            switch (type) {
                case "camera":
                    choosePhoto.pickImageFromCamera(false);
                    break;
                case "photoLib":
                    choosePhoto.pickImageFromGallery(false);
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public void pickAvatarFrom(String type) {
            choosePhoto = new ChoosePhoto(FVPopupWebviewActivity.this);
            switch (type) {
                case "camera":
                    choosePhoto.pickImageFromCamera(true);
                    break;
                case "photoLib":
                    choosePhoto.pickImageFromGallery(true);
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public String openWechatPay(final String jsonstr) {
            String r;
            if (isWechatSupported) {
                FVPopupWebviewActivity._instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = null;
                            if (jsonstr == null || jsonstr.equals("undefined")) {
                                result = Utils.jsonError("JSInterface openWechatPay: " + jsonstr);
                            } else {
                                try {
                                    result = new JSONObject(jsonstr);
                                    result.put("channel", "wechat");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Timber.i("-------------------- ready to load wechat pay");
                            Intent intent = new Intent();
                            intent.setAction(FVPlatformBase.OPEN_WECHAT_PAY);
                            intent.putExtra("result", result.toString());
                            LocalBroadcastManager.getInstance(FVPopupWebviewActivity._instance).sendBroadcast(intent);
                        } catch (Exception ex) {
                            Toast.makeText(FVPopupWebviewActivity._instance, "openWechatPay error:" + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                r = Utils.jsonSuccess("ok").toString();
            } else {
                r = Utils.jsonError("not support wechat pay or params error").toString();
            }

            return r;
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            // Opens the URL in an external app, if one can handle it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Utils.startActivityIfHandled(FVPopupWebviewActivity.this, browserIntent);
        }

        @JavascriptInterface
        public void canGoback1() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result = "no";
                    if (webView.canGoBack()) {
                        result = "yes";
                    }
                    webView.loadUrl("javascript:window.acsConfig.canGoback1Callback('" + result + "')");
                }
            });
        }

        @JavascriptInterface
        public void updateAvatar(String url) {
            FVSession session = FVSessionManager.getInstance().getActiveSession();
            session.setAvatarUrl(url);
            FVSessionManager.getInstance().saveSessions(getApplicationContext());

            FVPlatformFV.downloadAvatarPicture();
        }

        @JavascriptInterface
        public void updateNickname(String nickname) {
            FVSession session = FVSessionManager.getInstance().getActiveSession();
            session.setUserLoginName(nickname);
            FVSessionManager.getInstance().saveSessions(getApplicationContext());
        }
    }

    /**
     * Downloads are not handled inside the WebView: the file URL goes to an external app, if one
     * handles it.
     */
    private class MyDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Utils.startActivityIfHandled(FVPopupWebviewActivity.this, intent);
        }
    }
}
