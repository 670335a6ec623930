package com.evredex.bluestack.ui;

import com.evredex.bluestack.open.BSCallbackListener;

import org.json.JSONObject;

/**
 * Bluestack SDK stand-in: the answer to an account login; a failure shows its message.
 */
class i implements BSCallbackListener<JSONObject> {
    protected final LoginActiviy activity;
    private final boolean remember;

    i(LoginActiviy activity, boolean remember) {
        this.activity = activity;
        this.remember = remember;
    }

    @Override
    public void callback(int code, JSONObject data) {
        if (code == 0) {
            LoginActiviy.onLoginSuccess(activity, remember, data.optString("guid"),
                    data.optString("accessToken"), data.optString("userName"));
        } else {
            onFailure(data);
        }
    }

    protected void onFailure(JSONObject data) {
        activity.showToast(data.optString("msg"));
    }
}
