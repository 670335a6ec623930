package com.evredex.bluestack.entity.request;

/**
 * Bluestack SDK stand-in: a new account.
 */
public class RegisterRequest {
    private String userName;
    private String password;

    public RegisterRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() { return userName; }
    public String getPassword() { return password; }
}
