/*
 * A single JUnit test that copies every log line to standard output, starts and initializes the
 * game, asks isLoggedIn on handle 3, waits for Lua's answer, then pauses, stops and destroys the
 * activity.
 */
package com.prilarel.kfc;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: the README's start command. It does the host's part, printing the app's log:
 * starts the platform server stand-in and the game activity, then asks what the game asks first.
 */
public class GameLauncher extends GameHarness {

    @Test
    public void run() {
        // Set before startAndInit, so the startup logs print too.
        ShadowLog.stream = System.out;
        startAndInit();
        SDKLifecycle.isLoggedIn(3);
        luaAnswer(3);
        game.pause().stop().destroy();
    }
}
