package com.evredex.bluestack.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evredex.bluestack.config.Config;
import com.evredex.bluestack.ui.LoginActiviy;
import com.evredex.bluestack.util.LogUtil;
import com.evredex.bluestack.util.OrderCreateSignUtil;

/**
 * Bluestack SDK stand-in (sign-in and billing service). Init answers from the ids it is given,
 * login opens the login screen, and billing answers unpaid unless a test calls setPaid(true).
 */
public class BSGameSDK {
    private static BSGameSDK instance;
    private String appId;
    private boolean paid = false;

    public static synchronized BSGameSDK getInstance() {
        if (instance == null) {
            instance = new BSGameSDK();
        }
        return instance;
    }

    public void initSdk(Activity activity, String appId, String partnerId, BSOrientation orientation,
                        BSCallbackListener<String> listener, BSEnvironment environment) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId)) {
            listener.callback(-1, "appId and partnerId are required");
            return;
        }
        this.appId = appId;
        LogUtil.i("init appId=" + appId + " partnerId=" + partnerId + " " + orientation + " " + environment);
        listener.callback(0, "init success");
    }

    /**
     * The login screen answers 0 on success and -21 whenever it closes; the listener hears only
     * the first answer of each login.
     */
    public void login(Activity activity, final BSCallbackListener<LoginResult> listener) {
        LoginActiviy.callbackListener = new BSCallbackListener<LoginResult>() {
            private boolean answered = false;

            @Override
            public void callback(int code, LoginResult result) {
                if (!answered) {
                    answered = true;
                    listener.callback(code, result);
                }
            }
        };
        activity.startActivity(new Intent(activity, LoginActiviy.class));
    }

    /** For tests only: whether the billing stand-in reports the next payments as paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, PayData payData, final BSCallbackListener<String> listener) {
        final int code;
        final String message;
        if (appId == null) {
            code = -1;
            message = "sdk is not inited";
        } else if (TextUtils.isEmpty(Config.getGuid())) {
            code = -2;
            message = "not logged in";
        } else if (!OrderCreateSignUtil.objectForSign(payData).equals(payData.getCp_signature())) {
            code = -3;
            message = "invalid signature";
        } else if (!paid) {
            code = -4;
            message = "payment not completed";
        } else {
            code = 0;
            message = "success";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback(code, message);
            }
        });
    }
}
