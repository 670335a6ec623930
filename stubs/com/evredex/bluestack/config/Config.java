package com.evredex.bluestack.config;

/**
 * Bluestack SDK stand-in: the signed-in Bluestack account, set by the login screen.
 */
public class Config {
    private static String accessToken = "";
    private static String guid = "";
    private static String userName = "";

    public static String getAccessToken() { return accessToken; }
    public static void setAccessToken(String value) { accessToken = value; }
    public static String getGuid() { return guid; }
    public static void setGuid(String value) { guid = value; }
    public static String getUserName() { return userName; }
    public static void setUserName(String value) { userName = value; }
}
