/*
 * Two start-up tests. The first starts the game activity and checks the values the platform
 * singletons picked up: location "stub", the localhost:18080 base URL, app name, app id and debug
 * mode. The second stores the shared ANDROID_ID named in the test in Settings.Secure and checks
 * that getUniversalID gives an "android_id." id that does not end with it.
 */
package com.prilarel.kfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.prilarel.fvsdk.FVPlatform;
import com.prilarel.fvsdkbase.FVGameData;
import com.prilarel.fvsdkbase.FVPlatformBase;
import com.prilarel.fvsdkbase.FVUrlBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameHarness {

    @Test
    public void gameActivityStartsThePlatformWithTheManifestSettings() {
        startGame();
        assertEquals("stub", FVPlatform.getInstance().getLocation());
        assertEquals("http://localhost:18080/x", FVUrlBuilder.getInstance().createURLBuilder("/x").toString());
        assertEquals("KOF", FVGameData.getCurrentGameData().getAppName());
        assertEquals("kfc-demo", FVPlatformBase._appId);
        assertTrue(FVPlatformBase._debugMode);
    }

    @Test
    public void theAndroidIdManyDevicesShareGetsOneStoredRandomDeviceId() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String deviceId = FVPlatformBase.getUniversalID(context);
        assertTrue(deviceId.startsWith("android_id.") && !deviceId.endsWith("9774d56d682e549c"));
        // A second call giving the same id shows that the random id is stored and reused, not
        // drawn again.
        assertEquals(deviceId, FVPlatformBase.getUniversalID(context));
    }
}
