/*
 * Robolectric tests of the LoginActiviy screen that BSGameSDK.login opens for a bare Activity
 * built as the game. Each login callback appends its code, plus the guid on success, to answers.
 * The tests then drive the form through resource names and check toasts, saved preferences, Config
 * and those answers. A saved guid and token, or a client file on external storage holding both,
 * lets the screen sign in without the form. An outdated token, a malformed file or no file shows
 * the form instead. Code 0 marks success and -21 marks a screen closed without a login.
 */
package com.evredex.bluestack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evredex.bluestack.config.Config;
import com.evredex.bluestack.open.BSGameSDK;
import com.evredex.bluestack.util.LogUtil;
import com.prilarel.kfc.GameHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends GameHarness {
    /**
     * Holds each login answer as "code" or "code guid", in arrival order. Tests cut the guid out
     * with substring(2), which works because a success code is the single digit 0.
     */
    private final List<String> answers = new ArrayList<String>();
    /**
     * Kept across open calls within one test, so repeated logins come from the same game activity.
     * A test may set it first to seed preferences before the screen opens.
     */
    private Activity game;

    /** Opens the login screen as the channel does, through BSGameSDK.login. */
    private ActivityController<LoginActiviy> open() {
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
        }
        // A null result records only the code, as happens for -21.
        BSGameSDK.getInstance().login(game, (code, result) -> answers.add(code + (result == null ? "" : " " + result.getGuid())));
        ActivityController<LoginActiviy> screen = follow(game, LoginActiviy.class);
        // Idling the main looper lets work posted to the main thread run before the test inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void fill(LoginActiviy screen, String view, String text) {
        ((EditText) screen.findViewById(screen.findViewResId(view))).setText(text);
    }

    private static void click(LoginActiviy screen, String view) {
        screen.findViewById(screen.findViewResId(view)).performClick();
    }

    private static boolean formShown(LoginActiviy screen) {
        // The tests treat the form as shown when the login button exists; a screen that signed in
        // at once has no such view.
        return screen.findViewById(screen.findViewResId("bs_btn_login")) != null;
    }

    private static String text(LoginActiviy screen, String name) {
        return screen.getString(screen.findResId(name, "string"));
    }

    private void writeClientFile(String content) throws Exception {
        // Writes the client file at windows/BstSharedFolder/bsgpconfig under external storage,
        // where the screen reads a guid and token.
        File dir = new File(Environment.getExternalStorageDirectory(), "windows/BstSharedFolder");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "bsgpconfig"))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void registeringSignsInAndTheSavedTokenSignsInNextTime() {
        LoginActiviy screen = open().get();
        // With no client file and no saved token, the screen reports that the client is not signed
        // in and shows the form.
        assertEquals(text(screen, "bs_login_tip_bs_client_not_login"), ShadowToast.getTextOfLatestToast());
        fill(screen, "bs_et_register_account", "leona");
        fill(screen, "bs_et_register_password", "secret");
        click(screen, "bs_btn_register");
        assertTrue(screen.isFinishing());
        assertEquals(1, answers.size());
        // A success answer reads "0 " followed by the guid. The guid is cut out and then checked
        // against preferences, Config and the submitted log.
        String guid = answers.get(0).substring(2);
        assertEquals("0 " + guid, answers.get(0));
        assertEquals(guid, screen.getPreference(LoginActiviy.LOGIN_FILE, LoginActiviy.LOGIN_FILE_GUID_KEY, ""));
        assertEquals("leona", Config.getUserName());
        assertEquals(guid, Config.getGuid());
        // A log of type 1 must have been written with that guid, and the message text is matched
        // exactly.
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).stream().anyMatch(l -> l.msg.equals("log submitted: type=1 guid=" + guid)));

        ActivityController<LoginActiviy> second = open();
        // The saved guid and token sign in without the form, giving a second success with the same
        // guid.
        assertFalse(formShown(second.get()));
        assertEquals("0 " + guid, answers.get(1));
        second.destroy();
        assertEquals(2, answers.size());   // the -21 of a closing screen follows a success unheard
    }

    @Test
    public void anOutdatedSavedTokenShowsTheForm() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeds a guid and a token the server never issued, so the screen rejects the token as
        // outdated. commit writes synchronously before the screen reads.
        game.getSharedPreferences(LoginActiviy.LOGIN_FILE, Context.MODE_PRIVATE).edit()
                .putString(LoginActiviy.LOGIN_FILE_GUID_KEY, "g-1").putString(LoginActiviy.LOGIN_FILE_ACCESSTOKEN_KEY, "never-issued").commit();
        LoginActiviy screen = open().get();
        assertEquals(text(screen, "bs_login_tip_token_outdate"), ShadowToast.getTextOfLatestToast());
        assertTrue(formShown(screen));
        // An outdated token leads to the form, and no answer is sent because the screen stays
        // open.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void withoutRememberTheTokenIsBlankedAndTheClientFileSignsIn() throws Exception {
        LoginActiviy first = open().get();
        fill(first, "bs_et_register_account", "king");
        fill(first, "bs_et_register_password", "secret");
        click(first, "bs_btn_register");
        // Clearing preferences after registering removes the saved sign-in, so the next screen
        // shows the form.
        first.getSharedPreferences(LoginActiviy.LOGIN_FILE, Context.MODE_PRIVATE).edit().clear().commit();

        LoginActiviy screen = open().get();
        fill(screen, "bs_et_login_account", "king");
        fill(screen, "bs_et_login_password", "secret");
        ((CheckBox) screen.findViewById(screen.findViewResId("bs_cb_login_remember"))).setChecked(false);
        // With remember unchecked, a successful login blanks the saved guid and token. The "x"
        // defaults below show that both keys exist but hold empty strings.
        click(screen, "bs_btn_login");
        String guid = answers.get(1).substring(2);
        assertEquals("", screen.getPreference(LoginActiviy.LOGIN_FILE, LoginActiviy.LOGIN_FILE_GUID_KEY, "x"));
        assertEquals("", screen.getPreference(LoginActiviy.LOGIN_FILE, LoginActiviy.LOGIN_FILE_ACCESSTOKEN_KEY, "x"));

        // A client file built from that guid and the current access token signs in without the
        // form.
        writeClientFile("{\"guid\":\"" + guid + "\",\"token\":\"" + Config.getAccessToken() + "\"}");
        ActivityController<LoginActiviy> third = open();
        assertFalse(formShown(third.get()));
        assertEquals("0 " + guid, answers.get(2));
        // the account name is kept and fills the form next time
        third.get().getSharedPreferences(LoginActiviy.LOGIN_FILE, Context.MODE_PRIVATE).edit().remove(LoginActiviy.LOGIN_FILE_ACCESSTOKEN_KEY).commit();
        // Removing the saved token and the client file forces the form, where the kept account
        // name is then checked.
        new File(Environment.getExternalStorageDirectory(), "windows/BstSharedFolder/bsgpconfig").delete();
        LoginActiviy fourth = open().get();
        assertEquals("king", ((EditText) fourth.findViewById(fourth.findViewResId("bs_et_login_account"))).getText().toString());
    }

    @Test
    public void aClientFileWithoutATokenOrNotJsonShowsTheForm() throws Exception {
        // A guid without a token and text that is not JSON are both treated as if there were no
        // client file.
        for (String content : new String[]{"{\"guid\":\"g-1\"}", "not json"}) {
            writeClientFile(content);
            LoginActiviy screen = open().get();
            assertEquals(text(screen, "bs_login_tip_bs_client_not_login"), ShadowToast.getTextOfLatestToast());
            assertTrue(formShown(screen));
        }
        assertTrue(answers.isEmpty());
    }

    @Test
    public void theFormAnswersMistakesWithAMessage() {
        LoginActiviy screen = open().get();
        fill(screen, "bs_et_register_account", "ralf");
        click(screen, "bs_btn_register");
        // An empty password fails locally. The later messages cover registering an existing
        // account, a wrong password and an unknown account.
        assertEquals("Please enter an account and a password", ShadowToast.getTextOfLatestToast());
        fill(screen, "bs_et_register_password", "secret");
        click(screen, "bs_btn_register");
        // The first registration succeeded and saved its sign-in; clearing that lets a second
        // screen open with the form for the error cases.
        screen.getSharedPreferences(LoginActiviy.LOGIN_FILE, Context.MODE_PRIVATE).edit().clear().commit();
        screen = open().get();
        fill(screen, "bs_et_register_account", "ralf");
        fill(screen, "bs_et_register_password", "other");
        click(screen, "bs_btn_register");
        assertEquals("This account already exists", ShadowToast.getTextOfLatestToast());
        fill(screen, "bs_et_login_account", "ralf");
        fill(screen, "bs_et_login_password", "wrong");
        click(screen, "bs_btn_login");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        fill(screen, "bs_et_login_account", "clark");
        click(screen, "bs_btn_login");
        assertEquals("This account does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Only the one successful registration answered. Failed attempts send nothing and leave
        // the screen open.
        assertEquals(1, answers.size());
    }

    @Test
    public void theTabsAndThePagerMoveTogether() {
        LoginActiviy screen = open().get();
        ViewPager pager = (ViewPager) screen.findViewById(screen.findViewResId("viewpger_login"));
        ((RadioButton) screen.findViewById(screen.findViewResId("rb_register"))).setChecked(true);
        // Checking the register tab moves the pager to page 1 and animates the indicator. Moving
        // the pager back to 0 checks the login tab and resets currentTab.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(screen.indicator.getAnimation());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) screen.findViewById(screen.findViewResId("rb_login"))).isChecked());
        assertEquals(0, screen.currentTab);
    }

    @Test
    public void closingTheScreenWithoutALoginAnswersMinus21() {
        open().destroy();
        // Destroying the screen before any login sends exactly -21 and leaves the guid in Config
        // empty.
        assertEquals("[-21]", answers.toString());
        assertEquals("", Config.getGuid());
    }

    @Test
    public void theScreenStaysThroughARotation() {
        ActivityController<LoginActiviy> controller = open();
        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange can recreate the activity, so the screen is fetched again from the
        // controller. Registering afterwards must still reach the callback exactly once.
        controller.configurationChange(rotated);
        LoginActiviy screen = controller.get();
        fill(screen, "bs_et_register_account", "vice");
        fill(screen, "bs_et_register_password", "secret");
        click(screen, "bs_btn_register");
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("0 "));
    }
}
