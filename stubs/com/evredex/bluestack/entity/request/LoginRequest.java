package com.evredex.bluestack.entity.request;

/**
 * Bluestack SDK stand-in: an account login.
 */
public class LoginRequest {
    private String userName;
    private String password;
    private int is_remeber;

    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public void setIs_remeber(int value) { is_remeber = value; }
}
