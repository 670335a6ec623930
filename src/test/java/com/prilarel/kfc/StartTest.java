package com.prilarel.kfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilarel.fvsdk.FVPlatform;
import com.prilarel.fvsdkbase.FVGameData;
import com.prilarel.fvsdkbase.FVPlatformBase;
import com.prilarel.fvsdkbase.FVUrlBuilder;

import org.junit.Test;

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
}
