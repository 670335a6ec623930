/*
 * Base class for Robolectric game tests. Before each test, freshSdk starts a PlatformServer and
 * resets the SDK's static state: singleton holders are cleared, other flags are set by name, and
 * the log is cleared. Tests then call startGame or startAndInit before any SDK call, because the
 * SDK calls need the activity. The helpers drive the main looper while they wait for answers that
 * Lua logs under the tag "Lua" as "callback <handle> <- <answer>". They also fill in the Bluestack
 * login screen and call the popup WebView's JavaScript interface, which needs a popup page to be
 * open.
 */
package com.prilarel.kfc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evredex.bluestack.config.Config;
import com.evredex.bluestack.open.BSGameSDK;
import com.evredex.bluestack.ui.LoginActiviy;
import com.prilarel.fvsdk.FVPlatform;
import com.prilarel.fvsdkbase.FVGameData;
import com.prilarel.fvsdkbase.FVPlatformAPI;
import com.prilarel.fvsdkbase.FVSessionManager;
import com.prilarel.fvsdkbase.FVSocket;
import com.prilarel.fvsdkbase.FVUrlBuilder;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.prilarel.stub.PlatformServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host: starts the platform server stand-in, gives every test fresh SDK singletons
 * (the sandbox keeps static state between tests), starts the game activity and reads what Lua
 * received from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    /**
     * Assigned anew by freshSdk before every test.
     */
    protected PlatformServer server;
    /**
     * Null until startGame runs; GameLauncher uses it to take the activity through pause, stop and
     * destroy.
     */
    protected ActivityController<UnityPlayerActivity> game;

    @Before
    public void freshSdk() throws Exception {
        server = PlatformServer.start();
        // Only static fields whose type is the declaring class itself are cleared, so the next
        // getInstance builds a fresh object. For example, BSGameSDK.instance goes, and with it the
        // paid flag that setPaid sets.
        for (Class<?> type : new Class<?>[]{FVPlatform.class, FVSDKKOF.class, FVSessionManager.class,
                FVUrlBuilder.class, FVGameData.class, FVPopupWebviewActivity.class, BSGameSDK.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    // The holders are private, as BSGameSDK.instance is, so they must be made
                    // accessible before set.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The singleton loop skips this flag because it is a boolean, not an FVPlatform, so it is
        // reset by name.
        setStatic(FVPlatform.class, "_bluestack_inited", false);
        // FVSocket is not in the list above, so getInstance returns the earlier test's object;
        // clear runs on it before its static fields are reset.
        FVSocket.getInstance().clear();
        setStatic(FVSocket.class, "_socket", null);
        setStatic(FVSocket.class, "_isConnecting", false);
        setStatic(FVSocket.class, "_isFront", true);
        // Static callbacks left by an earlier test would otherwise still be reachable in this one.
        FVPopupWebviewActivity.callback = null;
        FVPopupWebviewActivity.isWechatSupported = false;
        LoginActiviy.callbackListener = null;
        // BSGameSDK.pay answers -2, "not logged in", while the guid is empty, so payments fail
        // until a login sets it.
        Config.setGuid("");
        // luaAnswer and released scan the whole "Lua" log, so entries from an earlier test with
        // the same handle would match.
        ShadowLog.clear();
    }

    /**
     * getDeclaredField looks only at this exact class, not its superclasses, and throws
     * NoSuchFieldException if the name is absent.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected UnityPlayerActivity startGame() {
        // setup takes the activity through create, start and resume, as Robolectric's setup does.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        return game.get();
    }

    /** Starts the game and inits the SDK, waiting for Lua's init answer on handle 2. */
    protected UnityPlayerActivity startAndInit() {
        UnityPlayerActivity activity = startGame();
        // Lua's answer to init arrives on the second argument, handle 2, and the next line blocks
        // until it does.
        SDKLifecycle.initSDK(1, 2);
        luaAnswer(2);
        return activity;
    }

    /** Runs the main looper until the condition holds, while real HTTP and socket calls finish. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is 15_000_000_000 ns, which is 15 seconds from now.
        long end = System.nanoTime() + 15_000_000_000L;
        try {
            // The condition is checked first, so one that already holds returns without idling.
            while (!condition.call()) {
                if (System.nanoTime() > end) {
                    // fail throws an AssertionError, which is an Error and so passes through the
                    // Exception catch below unchanged.
                    fail("timed out waiting");
                }
                // Idling runs queued main-thread work, such as the answer BSGameSDK.pay posts
                // through a Handler; the sleep gives background HTTP and socket threads time to
                // progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition, or an interrupted sleep, fail the test with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    /** What Lua received on the handle, waiting for it; null never arrives. */
    protected static String luaAnswer(final int handle) {
        // For handle 2, a line "callback 2 <- ok" yields "ok".
        final String prefix = "callback " + handle + " <- ";
        final String[] found = new String[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
                    if (item.msg.startsWith(prefix)) {
                        // Later matches overwrite earlier ones, so a handle answered twice yields
                        // its last answer.
                        found[0] = item.msg.substring(prefix.length());
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Checks once without waiting or idling. It matches only the exact line "release <handle>"
     * among the entries logged since the last ShadowLog.clear.
     */
    protected static boolean released(int handle) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            if (item.msg.equals("release " + handle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers the Bluestack login screen that the activity started by registering a new account in
     * its form, as a player would; returns the screen.
     */
    protected static LoginActiviy registerOnLoginScreen(Activity from, String account) {
        // follow fails the test unless LoginActiviy was the activity started last from the given
        // one.
        LoginActiviy screen = follow(from, LoginActiviy.class).get();
        // Views are looked up by resource name through findViewResId; the wait lasts until the
        // form is laid out.
        waitFor(() -> screen.findViewById(screen.findViewResId("bs_btn_register")) != null);
        ((EditText) screen.findViewById(screen.findViewResId("bs_et_register_account"))).setText(account);
        ((EditText) screen.findViewById(screen.findViewResId("bs_et_register_password"))).setText("secret");
        screen.findViewById(screen.findViewResId("bs_btn_register")).performClick();
        return screen;
    }

    /**
     * Never reset between tests, so handles keep rising within a JVM. Starting at 1000 keeps them
     * apart from the small fixed handles, 1 to 3, used elsewhere.
     */
    private static int nextHandle = 1000;

    /** Logs the game in through switchAccount and the login screen; returns Lua's answer. */
    protected static String switchAccountAs(Activity game, String account) {
        int handle = nextHandle++;
        // switchAccount must start the login screen first, because registerOnLoginScreen follows
        // the activity started last.
        SDKLifecycle.switchAccount(handle);
        registerOnLoginScreen(game, account);
        return luaAnswer(handle);
    }

    /**
     * The open popup page calls window.AndroidNativeAPI.name(args); the UI work it posts then
     * runs, as it would after a call from the WebView's own thread.
     */
    protected static Object page(String name, Object... args) throws Exception {
        // Reads the static webView, so a popup page must be open. The object is the one registered
        // under the name "AndroidNativeAPI".
        Object api = shadowOf(FVPopupWebviewActivity.webView).getJavascriptInterface("AndroidNativeAPI");
        for (Method method : api.getClass().getMethods()) {
            // Methods are matched by name and argument count only; getMethods has no fixed order,
            // so among overloads with the same count any one may be chosen, and wrong argument
            // types fail inside invoke.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Lets the call work even when the interface object's class is not public.
                method.setAccessible(true);
                Object result = method.invoke(api, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new AssertionError("no page API " + name);
    }

    protected static void pageCloses(String result) throws Exception {
        page("closeWebviewWithResult", result);
    }

    /** A new anonymous platform session, as the account page gets it. */
    protected static JSONObject anonymousSession() {
        // A one-element array lets the lambda store its result, since a lambda cannot assign a
        // local variable.
        final JSONObject[] session = new JSONObject[1];
        FVPlatformAPI.anonymousLogin(result -> session[0] = result);
        waitFor(() -> session[0] != null);
        return session[0];
    }

    /** Builds the activity that the given one started last, as the system would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // The activity is built from the recorded intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
