package com.evredex.bluestack.open;

/**
 * Bluestack SDK stand-in: the account and token of a successful login.
 */
public class LoginResult {
    private final String guid;
    private final String accessToken;

    public LoginResult(String guid, String accessToken) {
        this.guid = guid;
        this.accessToken = accessToken;
    }

    public String getGuid() {
        return guid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
