package com.evredex.bluestack.dataflow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evredex.bluestack.config.Config;
import com.evredex.bluestack.entity.request.LogRequest;
import com.evredex.bluestack.entity.request.LoginRequest;
import com.evredex.bluestack.entity.request.RegisterRequest;
import com.evredex.bluestack.open.BSCallbackListener;
import com.evredex.bluestack.util.LogUtil;
import com.evredex.bluestack.util.OrderCreateSignUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluestack SDK stand-in: the sign-in service. It answers from the accounts registered through it
 * and the tokens it issued, kept in the app's private preferences so that a later run finds them.
 * A success carries guid, accessToken and userName; a failure a non-zero code and msg.
 */
public class DataProcessManager {
    private static DataProcessManager instance;

    public static synchronized DataProcessManager getInstance() {
        if (instance == null) {
            instance = new DataProcessManager();
        }
        return instance;
    }

    private SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("bs_signin_service", Context.MODE_PRIVATE);
    }

    public void register(Activity activity, RegisterRequest request, BSCallbackListener<JSONObject> listener) {
        String name = request.getUserName();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(request.getPassword())) {
            answer(listener, 1, "Please enter an account and a password");
        } else if (store(activity).contains("account:" + name)) {
            answer(listener, 2, "This account already exists");
        } else {
            JSONObject account = new JSONObject();
            put(account, "guid", UUID.randomUUID().toString());
            put(account, "password", hash(name, request.getPassword()));
            store(activity).edit().putString("account:" + name, account.toString()).commit();
            signIn(activity, account.optString("guid"), name, listener);
        }
    }

    public void login(Activity activity, LoginRequest request, BSCallbackListener<JSONObject> listener) {
        String name = request.getUserName();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(request.getPassword())) {
            answer(listener, 1, "Please enter an account and a password");
            return;
        }
        JSONObject account = read(store(activity).getString("account:" + name, null));
        if (account == null) {
            answer(listener, 3, "This account does not exist");
        } else if (!account.optString("password").equals(hash(name, request.getPassword()))) {
            answer(listener, 4, "Wrong password");
        } else {
            signIn(activity, account.optString("guid"), name, listener);
        }
    }

    public void loginByToken(Activity activity, String guid, String accessToken, BSCallbackListener<JSONObject> listener) {
        JSONObject issued = read(store(activity).getString("token:" + accessToken, null));
        if (issued == null || !issued.optString("guid").equals(guid)) {
            answer(listener, 5, "The token is outdated");
        } else {
            put(issued, "accessToken", accessToken);
            listener.callback(0, issued);
        }
    }

    public void logSubmit(Activity activity, LogRequest request, BSCallbackListener<JSONObject> listener) {
        LogUtil.i("log submitted: type=" + request.getLogType() + " guid=" + Config.getGuid());
        if (listener != null) {
            answer(listener, 0, "ok");
        }
    }

    private void signIn(Activity activity, String guid, String name, BSCallbackListener<JSONObject> listener) {
        String token = UUID.randomUUID().toString();
        JSONObject issued = new JSONObject();
        put(issued, "guid", guid);
        put(issued, "userName", name);
        store(activity).edit().putString("token:" + token, issued.toString()).commit();
        put(issued, "accessToken", token);
        listener.callback(0, issued);
    }

    private static void answer(BSCallbackListener<JSONObject> listener, int code, String message) {
        JSONObject data = new JSONObject();
        put(data, "msg", message);
        listener.callback(code, data);
    }

    private static JSONObject read(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String name, String password) {
        return OrderCreateSignUtil.sha256Hex(name + ":" + password);
    }
}
