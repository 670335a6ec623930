package com.evredex.bluestack.ui;

import com.evredex.bluestack.open.BSCallbackListener;

import org.json.JSONObject;

/**
 * Bluestack SDK stand-in: the answer to a token login; a refused token shows the form.
 */
class k implements BSCallbackListener<JSONObject> {
    private final LoginActiviy activity;

    k(LoginActiviy activity) {
        this.activity = activity;
    }

    @Override
    public void callback(int code, JSONObject data) {
        if (code == 0) {
            LoginActiviy.onLoginSuccess(activity, true, data.optString("guid"),
                    data.optString("accessToken"), data.optString("userName"));
        } else {
            LoginActiviy.onTokenOutdated(activity);
        }
    }
}
