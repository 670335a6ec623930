/*
 * Tests FVPopupWebviewActivity and FVUpdateDialog directly, starting them from a game host with
 * chosen extras and then acting as the web page. The test calls the page's JS bridge through page,
 * closes it through pageCloses, and feeds the WebViewClient, permission and activity-result
 * callbacks by hand. Answers come back two ways: answers collects what the popup's static callback
 * receives, while pageCallback parses the javascript: URL the popup loads to reply to the page.
 * callback, webView and isWechatSupported are static, so each test's settings apply to every popup
 * created after them.
 */
package com.prilarel.fvsdkbase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prilarel.fvsdkbase.ChoosePhoto;
import com.prilarel.fvsdkbase.FVPlatformBase;
import com.prilarel.fvsdkbase.FVSession;
import com.prilarel.fvsdkbase.FVSessionManager;
import com.prilarel.fvsdkbase.R;
import com.prilarel.kfc.GameHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PopupPagesTest extends GameHarness {
    /**
     * Receives every popup result in order. Tests index it by how many results earlier steps have
     * produced.
     */
    private final List<JSONObject> answers = new ArrayList<JSONObject>();
    private Activity host;

    /**
     * The static callback is set before the popup starts so the new activity's results land in
     * answers. The controller is returned so a test can drive the popup through pause, stop and
     * destroy.
     */
    private ActivityController<FVPopupWebviewActivity> open(int popupSize, String path) {
        host = startGame();
        FVPopupWebviewActivity.callback = answers::add;
        Bundle extras = new Bundle();
        extras.putInt(FVSdkUIConsts.FV_POPUP_SIZE, popupSize);
        extras.putString(FVSdkUIConsts.FV_POPUP_URL_PATH, path);
        // startWithExtras goes through the host. follow then brings up the popup the host was
        // asked to start.
        FVPopupWebviewActivity.getInstance().startWithExtras(host, extras);
        return follow(host, FVPopupWebviewActivity.class);
    }

    private static String lastUrl() {
        return shadowOf(FVPopupWebviewActivity.webView).getLastLoadedUrl();
    }

    /** The JSON that the page's javascript callback receives. */
    private static JSONObject pageCallback(String function) throws Exception {
        // The popup answers the page by loading javascript:window.acsConfig.<function>('<json>'),
        // so the JSON is the text between the opening "('" and the closing "')".
        String prefix = "javascript:window.acsConfig." + function + "('";
        assertTrue(lastUrl(), lastUrl().startsWith(prefix));
        // For example, for function f and JSON {"a":1}, the URL is
        // javascript:window.acsConfig.f('{"a":1}'). Dropping the prefix and the final two
        // characters "')" leaves {"a":1}.
        return new JSONObject(lastUrl().substring(prefix.length(), lastUrl().length() - 2));
    }

    /**
     * Writes a real 40×20 PNG so the popup has an image to read. The URI must be a file URI,
     * because its path is opened directly.
     */
    private static void writePicture(Uri uri) throws Exception {
        try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * First checks that the popup asked for exactly this permission. It then grants it in the
     * shadow application and delivers a granted result with the same request code, so the popup
     * carries on as after a user approval.
     */
    private static void grant(Activity popup, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(popup).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * The PNG written in must come back re-encoded: success true and a base64 image starting with
     * the JPEG marker bytes FF D8. Masking with 0xFF turns a signed byte such as -1 into 255, so
     * the comparison with 0xFF can hold.
     */
    private static boolean isJpeg(JSONObject answer) throws Exception {
        byte[] image = Base64.decode(answer.getString("image"), Base64.NO_WRAP);
        return answer.getBoolean("success") && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
    }

    @Test
    public void aSmallPopupLoadsThePlatformPageWithItsHeaders() throws Exception {
        FVPopupWebviewActivity popup = open(FVSdkUIConsts.FV_POPUP_SIZE_SMALL, "/login/selectAccountType").get();
        assertEquals("http://localhost:18080/login/selectAccountType", lastUrl());
        assertEquals("kfc-demo", shadowOf(FVPopupWebviewActivity.webView).getLastAdditionalHttpHeaders().get("acs-app-id"));
        float density = popup.getResources().getDisplayMetrics().density;
        // The small size sets the web view parent to 328 dp, converted with the screen density and
        // rounded. For example, density 2 gives 656 px.
        assertEquals(Math.round(328 * density), popup.findViewById(R.id.webview_parent).getLayoutParams().width);
        page("setPageTitle", "Choose an account");
        assertEquals("Choose an account", ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());

        WebViewClient client = shadowOf(FVPopupWebviewActivity.webView).getWebViewClient();
        // A link on the platform server is loaded in the web view again with the same app header.
        // A link elsewhere leaves the loaded URL unchanged and is handed to an external activity
        // as its data.
        client.shouldOverrideUrlLoading(FVPopupWebviewActivity.webView, "http://localhost:18080/login/quick");
        assertEquals("http://localhost:18080/login/quick", lastUrl());
        assertEquals("kfc-demo", shadowOf(FVPopupWebviewActivity.webView).getLastAdditionalHttpHeaders().get("acs-app-id"));
        client.shouldOverrideUrlLoading(FVPopupWebviewActivity.webView, "https://help.example/terms");
        assertEquals("http://localhost:18080/login/quick", lastUrl());
        assertEquals("https://help.example/terms", shadowOf(popup).getNextStartedActivity().getDataString());
    }

    @Test
    public void backCloseAndThePageAnswerThePopupCallback() throws Exception {
        // Back on a popup answers "user cancelled". The remaining popups use size 3.
        open(3, "/show_app_faq").get().onBackPressed();
        assertEquals("user cancelled", answers.get(0).getString("message"));

        ActivityController<FVPopupWebviewActivity> popup = open(3, "/show_app_faq");
        // The close button only finishes the activity. The "closed" answer arrives once the
        // controller has run it through to destroy.
        popup.get().findViewById(R.id.btnClose).performClick();
        assertTrue(popup.get().isFinishing());
        popup.pause().stop().destroy();
        assertEquals("closed", answers.get(1).getString("message"));

        open(3, "/show_app_faq");
        // A close value that is not JSON still answers exactly once, with a message quoting the
        // raw value.
        pageCloses("undefined");
        assertEquals("JSInterface closeWebviewWithResult: undefined", answers.get(2).getString("message"));
        assertEquals(3, answers.size());

        open(3, "/show_app_faq");
        WebViewClient client = shadowOf(FVPopupWebviewActivity.webView).getWebViewClient();
        // A failing subresource is ignored. Only a main-frame error answers, with the error's
        // description as its message.
        client.onReceivedError(FVPopupWebviewActivity.webView, request(false), error("image not found"));
        assertEquals(3, answers.size());
        client.onReceivedError(FVPopupWebviewActivity.webView, request(true), error("host not found"));
        assertEquals("host not found", answers.get(3).getString("message"));
    }

    /**
     * Only isForMainFrame varies; the other methods return fixed values.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost:18080/x"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<String, String>(); }
        };
    }

    /**
     * The description becomes the failure message checked above.
     */
    private static WebResourceError error(final String description) {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void thePageAsksTheAppForDialogsSessionsSupportAndNavigation() throws Exception {
        FVPopupWebviewActivity popup = open(3, "/account/my_profile").get();
        // showAlertDialog takes a title, a message and two button labels. The chosen button
        // reaches the page as a javascript callback URL, 'ok' for positive and 'cancel' for
        // negative, once the looper has run.
        page("showAlertDialog", "Hint", "Leave?", "Stay", "Leave");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.showAlertDialogCallback('ok')", lastUrl());
        page("showAlertDialog", "Hint", "Leave?", "Stay", "Leave");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.showAlertDialogCallback('cancel')", lastUrl());

        // getActiveSession returns the active session as a JSON string, so the page sees the same
        // access token the session manager holds.
        FVSessionManager.getInstance().setActiveSession(popup, FVSession.createSessionFromJsonObject(anonymousSession()));
        assertEquals(FVSessionManager.getInstance().getActiveSession().getAccessToken(),
                new JSONObject((String) page("getActiveSession")).getString("access_token"));
        // None of these pay or sharing integrations reports support in this setup.
        assertFalse((Boolean) page("isWechatPaySupport") || (Boolean) page("isWeiboSupport") || (Boolean) page("isGGPlayPaySupported"));

        // canGoback1 replies through canGoback1Callback, answering 'no' here.
        page("canGoback1");
        assertEquals("javascript:window.acsConfig.canGoback1Callback('no')", lastUrl());
        page("openBrowser", "https://help.example/faq");
        Intent browser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/faq", browser.getDataString());
        // With activity checking on, Robolectric throws when no activity resolves an intent. This
        // second openBrowser call passing shows the popup absorbs a link no app takes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no app takes the link
        page("openBrowser", "weixin://dl/business");
    }

    @Test
    public void aPictureFromTheCameraGoesToThePageAsBase64() throws Exception {
        FVPopupWebviewActivity popup = open(3, "/account/my_profile").get();
        // Choosing the camera first requests the camera permission. Only after the grant does the
        // popup start the capture intent, whose EXTRA_OUTPUT is where the picture must exist
        // before the result arrives.
        page("pickImageFrom", "camera");
        grant(popup, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writePicture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result data is null because the picture is in the output file. The popup reads that
        // file and sends it to pickImageFromCallback.
        shadowOf(popup).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(isJpeg(pageCallback("pickImageFromCallback")));
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedFirst() throws Exception {
        FVPopupWebviewActivity popup = open(3, "/account/my_profile").get();
        // An avatar from the gallery needs the image-read permission first. The popup then starts
        // the chooser with ChoosePhoto.CHOOSE_PHOTO_INTENT as its request code.
        page("pickAvatarFrom", "photoLib");
        grant(popup, Manifest.permission.READ_MEDIA_IMAGES);
        ShadowActivity.IntentForResult gallery = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(ChoosePhoto.CHOOSE_PHOTO_INTENT, gallery.requestCode);
        File picked = new File(popup.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.png");
        writePicture(Uri.fromFile(picked));
        // The chosen file's URI comes back as the result data. Instead of answering, the popup
        // starts a crop on that same URI.
        shadowOf(popup).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop output must hold an image before the crop result is delivered. The cropped
        // picture is what reaches pickAvatarFromCallback.
        writePicture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(popup).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(isJpeg(pageCallback("pickAvatarFromCallback")));
    }

    @Test
    public void wechatPayIsBroadcastOnlyWhereWechatIsSupported() throws Exception {
        FVPopupWebviewActivity popup = open(3, "/payment/pay_proxy").get();
        // While isWechatSupported is false, openWechatPay answers success false, and the receiver
        // registered below is not yet listening.
        assertFalse(new JSONObject((String) page("openWechatPay", "{\"prepay_id\":\"p1\"}")).getBoolean("success"));

        final List<String> broadcasts = new ArrayList<String>();
        // Records the result extra of each local broadcast sent for
        // FVPlatformBase.OPEN_WECHAT_PAY.
        LocalBroadcastManager.getInstance(popup).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("result"));
            }
        }, new IntentFilter(FVPlatformBase.OPEN_WECHAT_PAY));
        // The field is static, so this setting also applies to every later popup in the same
        // process.
        FVPopupWebviewActivity.isWechatSupported = true;
        assertTrue(new JSONObject((String) page("openWechatPay", "{\"prepay_id\":\"p1\"}")).getBoolean("success"));
        // LocalBroadcastManager delivers through the main looper, so it is idled before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast carries the page's JSON with a channel field added.
        JSONObject sent = new JSONObject(broadcasts.get(0));
        assertEquals("p1", sent.getString("prepay_id"));
        assertEquals("wechat", sent.getString("channel"));
        // Input that is not JSON is reported in a toast whose text starts with "openWechatPay
        // error:".
        page("openWechatPay", "not json");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("openWechatPay error:"));
    }

    @Test
    public void thePageUpdatesTheAvatarAndNicknameOfTheSavedSession() throws Exception {
        FVPopupWebviewActivity popup = open(3, "/account/my_profile").get();
        // updateNickname and updateAvatar change the active session and save it under the key read
        // below. updateAvatar also downloads the image into Downloads under the URL's file name.
        FVSessionManager.getInstance().setActiveSession(popup, FVSession.createSessionFromJsonObject(anonymousSession()));
        page("updateNickname", "Shingo");
        page("updateAvatar", "http://localhost:18080/avatar/shingo.png");
        JSONObject saved = new JSONObject(popup.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE).getString("fvactivesession-stub", ""));
        assertEquals("Shingo", saved.getString("nick_name"));
        assertEquals("http://localhost:18080/avatar/shingo.png", saved.getString("avatar_url"));
        File avatar = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "shingo.png");
        waitFor(() -> avatar.length() > 0);
    }

    @Test
    public void aForcedUpdateDialogCannotBeLeftAndSendsForeignLinksToTheBrowser() throws Exception {
        host = startGame();
        Bundle extras = new Bundle();
        // A non-cancelable update dialog hides its exit button and ignores back, so it stays open.
        extras.putString("urlPath", "/package/index");
        extras.putBoolean("cancelable", false);
        new FVUpdateDialog().startWithExtras(host, extras);
        FVUpdateDialog dialog = follow(host, FVUpdateDialog.class).get();
        assertEquals("http://localhost:18080/package/index", shadowOf(dialog.webView).getLastLoadedUrl());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnExit).getVisibility());
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        WebViewClient client = shadowOf(dialog.webView).getWebViewClient();
        // Links off the platform server go to an external activity. Platform links load in the
        // dialog's web view with the app header.
        client.shouldOverrideUrlLoading(dialog.webView, "https://store.example/kof");
        assertEquals("https://store.example/kof", shadowOf(dialog).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(dialog.webView, "http://localhost:18080/package/changes");
        assertEquals("http://localhost:18080/package/changes", shadowOf(dialog.webView).getLastLoadedUrl());
        assertEquals("kfc-demo", shadowOf(dialog.webView).getLastAdditionalHttpHeaders().get("acs-app-id"));

        // With activity checking on, a download of a link no app handles and openBrowser called by
        // reflection on the page's AndroidNativeAPI object must both complete without throwing.
        // Checking is then switched off again.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no app takes these links
        shadowOf(dialog.webView).getDownloadListener().onDownloadStart("market://details?id=kof", "", "", "application/vnd.android.package-archive", 0);
        Object api = shadowOf(dialog.webView).getJavascriptInterface("AndroidNativeAPI");
        api.getClass().getMethod("openBrowser", String.class).invoke(api, "market://details?id=kof");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Reusing the extras with cancelable true gives a dialog whose exit button finishes it.
        extras.putBoolean("cancelable", true);
        new FVUpdateDialog().startWithExtras(host, extras);
        FVUpdateDialog optional = follow(host, FVUpdateDialog.class).get();
        optional.findViewById(R.id.btnExit).performClick();
        assertTrue(optional.isFinishing());
    }

    @Test
    public void theUpdateButtonHandsThePlayerThePackageDownloadUrl() {
        // Here the SDK is initialised, and the update button opens a VIEW intent for the package
        // download link.
        host = startAndInit();
        Bundle extras = new Bundle();
        extras.putString("urlPath", "/package/index");
        new FVUpdateDialog().startWithExtras(host, extras);
        FVUpdateDialog dialog = follow(host, FVUpdateDialog.class).get();
        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent intent = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:18080/package/download", intent.getDataString());
    }
}
