/*
 * Drives FVPlatformFV through a Robolectric host activity the way a channel uses it: build and
 * initialise a platform, trigger an action, then let the popup page close with a JSON result and
 * check what reaches the callback. Every callback appends to one shared results list, so tests
 * read answers by position in arrival order and wait on the list's size. The popup helpers assume
 * the platform has just asked the host to start FVPopupWebviewActivity. pageCloses, waitFor,
 * follow and anonymousSession are inherited from GameHarness.
 */
package com.prilarel.fvsdkbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.prilarel.kfc.GameHarness;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlatformFVTest extends GameHarness {
    /**
     * Every callback in a test appends here, so index 0 is the test's first answer, index 1 the
     * next, and so on. Tests that count answers rely on no other callback firing in between.
     */
    private final List<JSONObject> results = new ArrayList<JSONObject>();
    /**
     * Built on the first platform() call and then reused, so later platforms in the same test
     * share its SharedPreferences and its queue of started activities.
     */
    private Activity host;
    private FVPlatformFV fv;
    /**
     * Set by the logout listener passed to initSdk. The account-info test reads it to see that a
     * logout from the page reached the app.
     */
    private boolean loggedOut = false;

    /** A platform as a channel creates it: onCreate, then initSdk, waiting for the app config. */
    private FVPlatformFV platform() {
        if (host == null) {
            host = Robolectric.buildActivity(Activity.class).setup().get();
        }
        FVPlatformFV platform = new FVPlatformFV();
        platform.onCreate(host, null);
        // A one-element array lets the lambda write the result. If init reports failure it stays
        // false and the wait below never ends.
        final boolean[] inited = {false};
        platform.initSdk(() -> loggedOut = true, success -> inited[0] = success);
        // initSdk answers asynchronously, so the platform is handed back only after its init
        // callback has reported success.
        waitFor(() -> inited[0]);
        return platform;
    }

    /** The popup the platform opened last; returns the URL it loads. */
    private String popupUrl() {
        // The platform may start the popup after the triggering call has returned, so this waits
        // for the pending intent before following it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        follow(host, FVPopupWebviewActivity.class);
        // webView is a static field of the popup activity, so this reads the page of the most
        // recently created popup.
        return shadowOf(FVPopupWebviewActivity.webView).getLastLoadedUrl();
    }

    private JSONObject loginThroughPage() throws Exception {
        // Remembering the size makes the returned session the one this login produced, even when
        // earlier answers are already in the list.
        int before = results.size();
        fv.login(results::add);
        popupUrl();
        // Closing the popup with an anonymous session JSON is what completes the login.
        pageCloses(anonymousSession().toString());
        waitFor(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void loginTakesTheAccountPagesSessionThenRefreshesItsToken() throws Exception {
        fv = platform();
        fv.login(results::add);
        assertEquals("http://localhost:18080/login/selectAccountType", popupUrl());
        // A second login while the first page is still open is refused at once with the processing
        // message. That refusal becomes answer 0.
        fv.login(results::add);
        assertEquals(host.getString(R.string.fv_processing_wait), results.get(0).getString("message"));

        JSONObject page = anonymousSession();
        pageCloses(page.toString());
        waitFor(() -> results.size() == 2);
        assertEquals(page.getString("access_token"), results.get(1).getString("access_token"));
        assertTrue(fv.isLoggedIn());

        // With a session present, login opens no page. It answers with a new access token, which
        // must differ from the page's token and now be held by the session manager.
        fv.login(results::add);
        waitFor(() -> results.size() == 3);
        assertTrue(results.get(2).getBoolean("success"));
        assertFalse(page.getString("access_token").equals(results.get(2).getString("access_token")));
        assertEquals(results.get(2).getString("access_token"), FVSessionManager.getInstance().getActiveSession().getAccessToken());
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    @Test
    public void everyThirdAnonymousLoginOffersBinding() throws Exception {
        fv = platform();
        JSONObject anonymous = anonymousSession();
        // Three anonymous logins in a row. Only the third offers binding, so the first two answer
        // directly and the third waits on the dialog, leaving two answers.
        for (int login = 1; login <= 3; login++) {
            fv.switchAccount(results::add);
            popupUrl();
            pageCloses(anonymous.toString());
            // Idling runs the posted callback and any dialog of one login before the next
            // switchAccount starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, results.size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting opens the profile page. When that page closes with success, the pending login
        // answers with the same anonymous user.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(popupUrl().endsWith("/account/my_profile"));
        pageCloses("{\"success\":true}");
        waitFor(() -> results.size() == 3);
        assertEquals(anonymous.getString("user_id"), results.get(2).getString("user_id"));

        // With the stored anonymous-login count set to 5, the next anonymous login again offers
        // binding, as the dialog used below shows.
        host.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE).edit().putInt("anonymous-login", 5).commit();
        fv.switchAccount(results::add);
        popupUrl();
        pageCloses(anonymous.toString());
        // Declining leaves the account unbound, but the pending login still completes with the
        // anonymous user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> results.size() == 4);
        assertEquals(anonymous.getString("user_id"), results.get(3).getString("user_id"));
    }

    @Test
    public void purchaseCreatesAnOrderAndOpensThePayPage() throws Exception {
        fv = platform();
        // Before any login the purchase is refused at once, giving answer 0. The login below then
        // adds answer 1.
        fv.purchase("gem60", "cp-1", results::add);
        assertEquals("sdk is not inited.", results.get(0).getString("message"));
        loginThroughPage();
        // An unknown goods id is refused without opening a page and becomes answer 2.
        fv.purchase("gem-none", "cp-1", results::add);
        assertEquals("goods is not exists.", results.get(2).getString("message"));

        fv.purchase("gem60", "cp-1", results::add);
        String url = popupUrl();
        // The pay page URL already carries an order id with the channel prefix and digits, so the
        // order exists before the page opens.
        assertTrue(url, url.matches("http://localhost:18080/payment/pay_proxy\\?order_id=channel-\\d+&version=3"));
        // The page's result, including the paid amount, is passed on unchanged as answer 3.
        pageCloses("{\"success\":true,\"paid\":600}");
        waitFor(() -> results.size() == 4);
        assertEquals(600, results.get(3).getInt("paid"));
    }

    @Test
    public void mallForumActivityFaqAndNewsOpenTheirPages() throws Exception {
        fv = platform();
        loginThroughPage();
        // None of these popups is closed, so their callbacks never fire. The only answer in the
        // list stays the login's, which is why the size is 1.
        fv.enterMall(results::add);
        assertTrue(popupUrl().endsWith("/show_app_mall"));
        fv.enterBBS(results::add);
        assertTrue(popupUrl().endsWith("/show_app_forum"));
        fv.openActivity(results::add);
        assertTrue(popupUrl().endsWith("/show_app_games"));
        fv.showFaq(results::add);
        assertTrue(popupUrl().endsWith("/show_app_faq"));
        fv.showGameNews(results::add);
        assertTrue(popupUrl().endsWith("/show_app_games"));
        assertEquals(1, results.size());
    }

    @Test
    public void accountInfoReturnsTheSessionAndItsLogoutReopensAccountSelection() throws Exception {
        fv = platform();
        JSONObject session = loginThroughPage();
        fv.showAccountInfo(results::add);
        // can_log_out=1 asks the profile page to offer logging out.
        assertTrue(popupUrl().endsWith("/account/my_profile?can_log_out=1"));
        pageCloses("{\"success\":true}");
        // A successful close answers with a summary of the current session. The anonymous login is
        // flagged anonymous and has no nick_name.
        JSONObject summary = results.get(1);
        assertEquals(session.getString("user_id"), summary.getString("user_id"));
        assertTrue(summary.getBoolean("is_anonymous"));
        assertFalse(summary.has("nick_name"));

        fv.showAccountInfo(results::add);
        popupUrl();
        // A logout action from the page calls the logout listener and ends the session. The
        // session is saved with state CLOSED under the preference key read below.
        pageCloses("{\"action\":\"logout\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loggedOut);
        assertFalse(fv.isLoggedIn());
        String saved = host.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE).getString("fvactivesession-stub", "");
        assertEquals("CLOSED", new JSONObject(saved).getString("state"));
        // Account selection reopens only after a delay, so the looper is advanced 500 ms before
        // looking for the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(popupUrl().endsWith("/login/selectAccountType"));
    }

    @Test
    public void welcomeBackToastShowsTheDownloadedAvatar() throws Exception {
        fv = platform();
        JSONObject session = loginThroughPage();
        // After login the avatar is downloaded in the background into the public Downloads
        // directory, named after the user id. The wait ends once the file has content.
        File avatar = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                session.getString("user_id") + ".png");
        waitFor(() -> avatar.length() > 0);

        // A new platform started while a session is saved shows a welcome-back toast built from
        // the saved nick name once its main-looper work runs.
        platform();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.toastPopupMessage);
        assertEquals("Welcome back, " + session.getString("nick_name"), message.getText().toString());
        assertNotNull(((ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastPopupIcon)).getDrawable());

        // Without the file the toast is still shown, only without an icon. A total of two toasts
        // means one per restart and no others.
        avatar.delete();
        platform();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastPopupIcon)).getDrawable());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
