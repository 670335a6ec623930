/*
 * Exercises the bridge the game calls: SDKLifecycle methods invoked with numeric handles, with
 * each handle's answer read back through luaAnswer and whether it was freed through released.
 * Logins pass through the LoginActiviy screen and BSGameSDK, sessions through FVSessionManager and
 * the prilarelSessions preferences. Live updates go over a push socket whose messages the harness
 * server records. After startAndInit, handle 2 holds the init answer, so tests number their own
 * calls from 3.
 */
package com.prilarel.kfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evredex.bluestack.open.BSGameSDK;
import com.evredex.bluestack.ui.LoginActiviy;
import com.prilarel.fvsdk.FVPlatform;
import com.prilarel.fvsdkbase.FVGameData;
import com.prilarel.fvsdkbase.FVSessionManager;
import com.prilarel.fvsdkbase.R;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class GameBridgeTest extends GameHarness {

    /**
     * Turns each recorded socket message into "type:user_id", with an empty id when the payload
     * has none, so tests can look for entries such as "join:" plus a given user id.
     */
    private List<String> socketTypes() {
        List<String> types = new java.util.ArrayList<String>();
        for (JSONObject message : server.socketMessages()) {
            types.add(message.optString("type") + ":" + message.optJSONObject("payload").optString("user_id", ""));
        }
        return types;
    }

    @Test
    public void initSdkLoadsTheAppConfig() {
        startAndInit();
        // Handle 2 answers success. The app config then supplies goods prices in cents and the app
        // name.
        assertEquals("{\"success\":true}", luaAnswer(2));
        assertEquals(600, FVPlatform.getInstance().getAppInfo().getGoodsInfo("gem60").priceInCent);
        assertEquals("KOF Demo", FVPlatform.getInstance().getAppInfo().appName());
    }

    @Test
    public void initSdkWithoutNetworkWaitsForTheNetworkToComeBack() {
        UnityPlayerActivity activity = startGame();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // Removing the active network makes initSDK show the not-connected toast instead of
        // loading the config. Until init completes, login is refused as not inited.
        shadowOf(cm).setActiveNetworkInfo(null);
        SDKLifecycle.initSDK(1, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.fv_network_not_connected), ShadowToast.getTextOfLatestToast());
        SDKLifecycle.login(3);
        assertEquals("{\"success\":false,\"message\":\"sdk is not inited.\"}", luaAnswer(3));

        // Restoring the network and sending the connectivity broadcast lets the waiting init
        // finish and answer handle 2.
        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(activity.getPackageName()));
        assertEquals("{\"success\":true}", luaAnswer(2));
    }

    @Test
    public void switchAccountBindsTheBluestackLoginToAPlatformSession() throws Exception {
        UnityPlayerActivity activity = startAndInit();
        // The login answer names its sdk and is saved under the stub key with the same access
        // token.
        JSONObject session = new JSONObject(switchAccountAs(activity, "kyo"));
        assertTrue(session.getBoolean("success"));
        assertEquals("bluestack", session.getString("sdk"));
        assertTrue(FVPlatform.getInstance().isLoggedIn());
        String saved = activity.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE).getString("fvactivesession-stub", "");
        assertEquals(session.getString("access_token"), new JSONObject(saved).getString("access_token"));
        // The socket join is sent asynchronously, so the test waits for it.
        waitFor(() -> socketTypes().contains("join:" + session.getString("user_id")));

        SDKLifecycle.isLoggedIn(4);
        assertEquals("{\"success\":true,\"isLoggedIn\":true}", luaAnswer(4));
    }

    @Test
    public void closingTheLoginScreenFailsTheLogin() {
        UnityPlayerActivity activity = startAndInit();
        SDKLifecycle.switchAccount(3);
        // Destroying the login screen without signing in fails the pending switch with the
        // screen's error code.
        follow(activity, LoginActiviy.class).destroy();
        assertEquals("{\"success\":false,\"message\":\"Bluestack login failed: -21\"}", luaAnswer(3));
    }

    @Test
    public void loginRefreshesTheTokenOfALoggedInPlayerOrLogsInAgainWhenRefused() throws Exception {
        UnityPlayerActivity activity = startAndInit();
        // With no session, login goes through the login screen, where a new user registers.
        SDKLifecycle.login(3);
        registerOnLoginScreen(activity, "iori");
        String first = new JSONObject(luaAnswer(3)).getString("access_token");

        // With a live session, login refreshes the token without a screen. The new token differs
        // from the first and is now held by the session manager.
        SDKLifecycle.login(4);
        JSONObject refreshed = new JSONObject(luaAnswer(4));
        assertTrue(refreshed.getBoolean("success"));
        assertFalse(first.equals(refreshed.getString("access_token")));
        assertEquals(refreshed.getString("access_token"), FVSessionManager.getInstance().getActiveSession().getAccessToken());

        // a token the server no longer knows: login falls back to the Bluestack login screen,
        // which signs in with the remembered Bluestack token
        FVSessionManager.getInstance().setActiveSession(activity, com.prilarel.fvsdkbase.FVSession.createSessionFromString(
                FVSessionManager.getInstance().getActiveSession().toJsonObject().put("access_token", first).toString()));
        // The refused refresh starts the login screen. The same user comes back with yet another
        // token.
        SDKLifecycle.login(5);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        follow(activity, LoginActiviy.class);
        JSONObject again = new JSONObject(luaAnswer(5));
        assertEquals(refreshed.getString("user_id"), again.getString("user_id"));
        assertFalse(refreshed.getString("access_token").equals(again.getString("access_token")));
    }

    @Test
    public void aLoginStillWaitingTenSecondsAfterTheGameCameBackTimesOut() {
        startAndInit();
        SDKLifecycle.switchAccount(3);   // the login screen is left open
        // Pause, resume and pause again leave the game in the background. Twelve seconds there
        // produce no answer for handle 3, so the wait ends only while the game is in the
        // foreground.
        game.pause().resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(ShadowLog.getLogsForTag("Lua").stream().noneMatch(l -> l.msg.startsWith("callback 3 <- ")));
        // After resuming, ten more seconds bring the "login timeout" answer.
        game.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("{\"success\":false,\"message\":\"login timeout\"}", luaAnswer(3));
    }

    @Test
    public void purchaseIsUnpaidUnlessTheBillingServicePaysIt() throws Exception {
        UnityPlayerActivity activity = startAndInit();
        switchAccountAs(activity, "terry");

        SDKLifecycle.purchase("gem60", "cp-1", 3);
        // The second purchase is refused at once while the first is still processing. The first
        // then fails as not completed, because the billing service has not been told to pay.
        SDKLifecycle.purchase("gem60", "cp-2", 4);
        assertEquals("{\"success\":false,\"message\":\"last purchase is processing, please wait a while\"}", luaAnswer(4));
        assertEquals("{\"success\":false,\"message\":\"payment not completed\\nerror_code: -4\"}", luaAnswer(3));

        // With setPaid(true) the billing service reports payment, so the next purchase succeeds.
        BSGameSDK.getInstance().setPaid(true);
        SDKLifecycle.purchase("gem300", "cp-3", 5);
        assertEquals("{\"success\":true,\"message\":\"success\"}", luaAnswer(5));

        SDKLifecycle.purchase("gem-none", "cp-4", 6);
        assertEquals("{\"success\":false,\"message\":\"goodsId does not exist\"}", luaAnswer(6));
    }

    @Test
    public void updateGameDataFullFillsTheGameDataAndTellsTheSocket() throws Exception {
        UnityPlayerActivity activity = startAndInit();
        String userId = new JSONObject(switchAccountAs(activity, "mai")).getString("user_id");
        // Level and zone arrive as JSON numbers. Balance is a string holding an array, and the
        // entry with balanceid "1" gives the balance, here 88.
        SDKLifecycle.updateGameDataFull("{\"roleid\":\"r9\",\"rolename\":\"Mai\",\"rolelevel\":12,\"zoneid\":3,"
                + "\"zonename\":\"East\",\"vip\":\"2\",\"balance\":\"[{\\\"balanceid\\\":\\\"1\\\",\\\"balancenum\\\":\\\"88\\\"}]\"}");
        FVGameData gd = FVGameData.getCurrentGameData();
        assertEquals("r9", gd.getAppUserId());
        assertEquals(12, gd.getAppUserLevel());
        assertEquals(3, gd.getZoneId());
        assertEquals(88, gd.getBalance());
        // The update also goes out on the socket with no user id in its payload. The last recorded
        // message carries the role and zone fields.
        waitFor(() -> socketTypes().contains("updateGameData:"));
        JSONObject sent = server.socketMessages().get(server.socketMessages().size() - 1).getJSONObject("payload");
        assertEquals("r9", sent.getString("app_user_id"));
        assertEquals("East", sent.getString("zone_name"));
        assertTrue(socketTypes().contains("join:" + userId));

        // a balance that is not an array of {balanceid 1, ...} leaves 0
        SDKLifecycle.updateGameDataFull("{\"roleid\":\"r9\",\"rolelevel\":1,\"zoneid\":3,\"balance\":\"[{\\\"balanceid\\\":\\\"2\\\",\\\"balancenum\\\":\\\"5\\\"}]\"}");
        assertEquals(0, gd.getBalance());
        SDKLifecycle.updateGameDataFull("{\"roleid\":\"r9\",\"rolelevel\":1,\"zoneid\":3,\"balance\":\"88\"}");
        assertEquals(0, gd.getBalance());
    }

    @Test
    public void exitGameAnswersLuaOnYes() {
        startAndInit();
        // The positive button of the exit confirmation answers handle 3 with an empty string.
        SDKLifecycle.exitGame(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", luaAnswer(3));
    }

    @Test
    public void showWebPageOpensThePopupWithThePlatformHeaders() {
        UnityPlayerActivity activity = startAndInit();
        // showWebPage takes a full URL and opens the popup with the platform's app and location
        // headers.
        SDKLifecycle.showWebPage("http://localhost:18080/news/1");
        follow(activity, FVPopupWebviewActivity.class);
        ShadowWebView web = shadowOf(FVPopupWebviewActivity.webView);
        assertEquals("http://localhost:18080/news/1", web.getLastLoadedUrl());
        assertEquals("kfc-demo", web.getLastAdditionalHttpHeaders().get("acs-app-id"));
        assertEquals("stub", web.getLastAdditionalHttpHeaders().get("acs-location"));
    }

    @Test
    public void theOtherPagesAnswerNotImplementedOnThisChannel() throws Exception {
        UnityPlayerActivity activity = startAndInit();
        SDKLifecycle.showAccountInfo(3);
        SDKLifecycle.mall(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither handle was answered or freed.
        assertFalse(released(3) || released(4));   // both need a login first

        switchAccountAs(activity, "ryo");
        SDKLifecycle.showAccountInfo(3);
        SDKLifecycle.mall(4);
        SDKLifecycle.forum(5);
        SDKLifecycle.activity(6);
        SDKLifecycle.faq(7);
        SDKLifecycle.enterBBS(8);
        // Once logged in, each of these pages answers "not implemented" on this channel and frees
        // its handle.
        for (int handle = 3; handle <= 8; handle++) {
            assertEquals("{\"success\":false,\"message\":\"not implemented\"}", luaAnswer(handle));
            assertTrue(released(handle));
        }
    }

    @Test
    public void interopTestCallRepliesAndReleases() {
        // testCall replies to the handle given as its last argument and then frees it.
        InteropTest.testCall("hi", 1.5f, true, 42);
        assertEquals("happy reply", luaAnswer(42));
        assertTrue(released(42));
    }

    @Test
    public void socketPingsJoinsResetsAndReconnects() throws Exception {
        UnityPlayerActivity activity = startAndInit();
        String kyo = new JSONObject(switchAccountAs(activity, "kyo")).getString("user_id");
        waitFor(() -> socketTypes().contains("join:" + kyo));

        // each ping after the first is sent 5 s after the pong to the one before
        int pings = server.pings();
        // Each check advances the main looper one second, so the 5 s gap elapses within a few
        // rounds. Two more pings than before show the cycle repeats.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.pings() >= pings + 2;
        });

        // Clearing the login screen's saved file makes the next switch a fresh login as another
        // user. The socket then reports a reset for that user.
        activity.getSharedPreferences(LoginActiviy.LOGIN_FILE, Context.MODE_PRIVATE).edit().clear().commit();
        String chizuru = new JSONObject(switchAccountAs(activity, "chizuru")).getString("user_id");
        waitFor(() -> socketTypes().contains("reset:" + chizuru));

        int joins = java.util.Collections.frequency(socketTypes(), "join:" + chizuru);
        // After the server drops its clients, advancing 3 s per check gives the client time to
        // reconnect. A further join for the same user shows it rejoined.
        server.dropClients();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return java.util.Collections.frequency(socketTypes(), "join:" + chizuru) > joins;
        });
    }

    @Test
    public void pauseClosesThePushSocketAndResumeJoinsAgain() throws Exception {
        UnityPlayerActivity activity = startAndInit();
        String kyo = new JSONObject(switchAccountAs(activity, "kyo")).getString("user_id");
        waitFor(() -> socketTypes().contains("join:" + kyo));
        game.pause();
        // Pausing logs "pause" under the DataEye tag and stops the socket joining.
        assertTrue(ShadowLog.getLogsForTag("DataEye").stream().anyMatch(l -> l.msg.equals("pause")));
        int joins = java.util.Collections.frequency(socketTypes(), "join:" + kyo);
        // the network comes back while the game is in the background
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(activity.getPackageName()));
        // A real one-second wait lets background work started by the broadcast run, then five
        // seconds of looper time follow. The join count must not change while paused.
        long end = System.nanoTime() + 1_000_000_000L;
        waitFor(() -> System.nanoTime() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(joins, java.util.Collections.frequency(socketTypes(), "join:" + kyo));
        // Resuming reconnects and joins again.
        game.resume();
        waitFor(() -> java.util.Collections.frequency(socketTypes(), "join:" + kyo) > joins);
    }

    @Test
    public void onDestroySavesTheSessionAndTheNextStartRestoresIt() throws Exception {
        UnityPlayerActivity activity = startAndInit();
        String token = new JSONObject(switchAccountAs(activity, "athena")).getString("access_token");
        // With the saved sessions cleared before destroy, the restart can only restore the token
        // if onDestroy writes the session again.
        activity.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE).edit().clear().commit();
        game.pause().stop().destroy();
        freshSdk();
        startGame();
        assertEquals(token, FVSessionManager.getInstance().getActiveSession().getAccessToken());

        game.pause().stop().destroy();
        freshSdk();
        // A stored session that is not valid JSON is not restored, so the player reports not
        // logged in.
        activity.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE).edit().putString("fvactivesession-stub", "{not json").commit();
        startAndInit();
        SDKLifecycle.isLoggedIn(3);
        assertEquals("{\"success\":true,\"isLoggedIn\":false}", luaAnswer(3));
    }
}
