package com.evredex.bluestack.ui;

import org.json.JSONObject;

/**
 * Bluestack SDK stand-in: the answer to a token login, which keeps the login remembered; a
 * refused token shows the form.
 */
class k extends i {
    k(LoginActiviy activity) {
        super(activity, true);
    }

    @Override
    protected void onFailure(JSONObject data) {
        LoginActiviy.onTokenOutdated(activity);
    }
}
