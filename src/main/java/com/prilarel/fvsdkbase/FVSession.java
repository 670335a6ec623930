/*
 * Holds one user's login data and converts it to and from JSON. The JSON form serves both server
 * login results and FVSessionManager's stored copy. toJsonObject and createSessionFromJsonObject
 * use the same key names, including "sdk" for the channel. Whether the session counts as open
 * depends on both its state and the token expiry, which is kept in Unix seconds.
 */
package com.prilarel.fvsdkbase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FVSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userId = "";
    private String accessToken = "";
    /**
     * Unix time in seconds. The default 0 makes willExpire true, so a session that never received
     * an expiry is never opened.
     */
    private long expiresAt = 0;
    private long lastLoginAt = 0;
    private int loginCounter =0;

    private String userNickName = "";
    private String userEmail = "";
    private String userMobile = "";
    private String avatarUrl = "";
    /**
     * A bare session defaults to anonymous, but createSessionFromJsonObject reads a missing flag
     * as false.
     */
    private boolean isAnonymous = true;
    private String channel ="";
    /**
     * Kept as JSON text; it is "{}" only when never set, while a JSON load without the key leaves
     * it empty.
     */
    private String binding = "{}";

    private FVSessionState state = FVSessionState.CREATED;
    
    public FVSession()
    {}

    /**
     * The argument order differs from the field order: expiry comes before nickname, and mobile
     * and last login time come last. The login counter and avatar URL are set afterwards, as
     * createSessionFromJsonObject does.
     */
    public FVSession(String userId, String accessToken, long expiredAt,
                     String userNickName, String userEmail, boolean isAnonymous, FVSessionState state,String channel,String binding,String userMobile, long lastLoginAt) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.expiresAt = expiredAt;
        this.userNickName = userNickName;
        this.userEmail = userEmail;
        this.isAnonymous = isAnonymous;
        this.state = state;
        this.channel = channel;
        this.binding = binding;
        this.userMobile = userMobile;
        this.lastLoginAt = lastLoginAt;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final long getExpiredAt() {
        return this.expiresAt;
    }
    
    public final long getLastLoginAt() { return this.lastLoginAt; }

    public final String getUserLoginName() {
        return this.userNickName;
    }
    
    public void setUserLoginName( String nickname ) {
        userNickName = nickname;
    }
    
    public final String getUserEmail() {
        return this.userEmail;
    }

    public final String getUserMobile() {
        return this.userMobile;
    }

    public final String getUserId() {
        return this.userId;
    }

    public String getChannel() {
        return channel;
    }

    public void setState(FVSessionState state) {
        this.state = state;
    }

    /**
     * Requires both an open state and more than 10 minutes of token life left.
     */
    public boolean isOpened() {
        return this.state.isOpened() && !willExpire();
    }

    public boolean isClosed() {
        return this.state.isClosed();
    }

    public boolean isAnonymous() {
        return this.isAnonymous;
    }

    // true when the token expires within the next 10 minutes
    public boolean willExpire() {
        // For example, expiresAt 1000600 at time 1000000 leaves 600, which is not below 600, so
        // the token is not yet expiring; one second later it is.
        long unixTime = System.currentTimeMillis() / 1000;
        return (expiresAt - unixTime) < 600;
    }
    
    public String getAvatarUrl() {
        return avatarUrl;
    }
    
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    
    public int loginCounter() {
        return loginCounter;
    }
    
    public void loginCounter( int loginCounter ) {
        this.loginCounter = loginCounter;
    }
    
    public JSONObject toJsonObject()
    {
        JSONObject result = new JSONObject();
        try{
            result.put("user_id", userId);
            result.put("nick_name", userNickName);
            result.put("user_email", userEmail);
            result.put("user_mobile", userMobile);
            result.put("login_counter", loginCounter);
            result.put("access_token", accessToken);
            result.put("sdk", channel);
            result.put("is_anonymous", isAnonymous);
            result.put("expires_at", expiresAt);
            result.put("last_login_at", lastLoginAt);
            result.put("state", state.toString());
            result.put("binding", binding);
            result.put("avatar_url", avatarUrl);
        }catch (JSONException e){ e.printStackTrace();}
        return result;
    }

    /**
     * Missing string keys become empty strings and missing numbers become 0. A missing state
     * defaults to OPENED, so a server login result without a state opens the session. An unknown
     * state name makes valueOf throw IllegalArgumentException.
     */
    public static FVSession createSessionFromJsonObject(JSONObject json)
    {
        String _userId = json.optString("user_id");
        String _nickName = json.optString("nick_name");
        String _userEmail = json.optString("user_email");
        String _userMobile = json.optString("user_mobile");
        String _accessToken = json.optString("access_token");
        long _expiresAt = json.optLong("expires_at");
        int _loginCounter = json.optInt("login_counter");
        String _channel = json.optString("sdk");
        String _binding = json.optString("binding");
        boolean _isAnonymous = json.optBoolean("is_anonymous", false);
        long _lastLoginAt = json.optLong("last_login_at",0);
        String _state = json.optString("state",FVSessionState.OPENED.toString());
        
        FVSessionState s = FVSessionState.valueOf(_state);
        
        FVSession result = new FVSession(_userId, _accessToken, _expiresAt, _nickName, _userEmail, _isAnonymous, s,_channel, _binding, _userMobile, _lastLoginAt);
        result.loginCounter(_loginCounter);
        
        result.setAvatarUrl(json.optString("avatar_url", ""));
        
        return result;
    }

    /**
     * Returns null when the text is not valid JSON, so callers must check the result, as
     * restoreSessions does.
     */
    public static FVSession createSessionFromString(String sessionStr)
    {
        FVSession result = null;
        try {
            JSONObject resultJson = new JSONObject(sessionStr);
            result = FVSession.createSessionFromJsonObject(resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return "FVSession [userId=" + userId + ", accessToken=" + accessToken
                + ", expiresAt=" + expiresAt + ", lastLoginAt="+ lastLoginAt +", userLoginName=" + userNickName
                + ", userEmail=" + userEmail + ", userMobile=" + userMobile
                + ", state=" + state + ", isAnonymous=" + isAnonymous + ", sdk=" + channel + ", binding=" + binding + ", loginCounter=" + loginCounter + "]";
    }
}
