/*
 * One process-wide record of the game's role, created on first access and then updated field by
 * field through the setters. Every caller reads and writes that same instance.
 */
package com.prilarel.fvsdkbase;

/**
 * The game's current role as reported through updateGameData. The app user id stays "unknown"
 * until the game reports a role.
 */
public class FVGameData {
    private static FVGameData _current = null;

    /**
     * Defaults are empty strings and zeros, so the getters return null only after a setter has
     * stored null.
     */
    private String appName = "";
    private String appUserId = "unknown";
    private String appUserName = "";
    /**
     * Level, zone id and balance are stored exactly as given, with no range check.
     */
    private int appUserLevel = 0;
    private int zoneId = 0;
    private String zoneName = "";
    private int balance = 0;
    private String vipLevel = "";

    public static FVGameData getCurrentGameData() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (_current == null) {
            synchronized (FVGameData.class) {
                if (_current == null) {
                    _current = new FVGameData();
                }
            }
        }
        return _current;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppUserName() {
        return appUserName;
    }

    public void setAppUserName(String appUserName) {
        this.appUserName = appUserName;
    }

    public int getAppUserLevel() {
        return appUserLevel;
    }

    public void setAppUserLevel(int appUserLevel) {
        this.appUserLevel = appUserLevel;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
