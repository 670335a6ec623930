/*
 * Stateless static helpers. Both JSON builders produce the same two-key shape, success and
 * message, so success and failure results are read the same way.
 */
package com.prilarel.fvsdkbase;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Small helpers shared by the platform classes: the JSON result shapes, string checks, the
 * same-origin check for web pages and handing a link to another app.
 */
public class Utils {

    public static JSONObject jsonError(String message) {
        return jsonResult(false, message);
    }

    public static JSONObject jsonSuccess(String message) {
        return jsonResult(true, message);
    }

    private static JSONObject jsonResult(boolean success, String message) {
        JSONObject result = new JSONObject();
        // These puts of a boolean and a string under fixed keys are not expected to throw. A null
        // message removes the key instead of storing a null value.
        try {
            result.put("success", success);
            result.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** True when target has the page's scheme, host and port. */
    public static boolean isSameOrigin(Uri page, Uri target) {
        // A missing page or target never matches.
        if (page == null || target == null) {
            return false;
        }
        String host = page.getHost();
        String scheme = page.getScheme();
        // Only the page's host and scheme are checked for null; a null on the target side simply
        // fails equalsIgnoreCase. Ports are compared as getPort returns them, -1 when absent, so
        // an explicit 443 on the target does not match an https page that omits the port.
        return host != null && host.equalsIgnoreCase(target.getHost())
                && scheme != null && scheme.equalsIgnoreCase(target.getScheme())
                && page.getPort() == target.getPort();
    }

    /** Starts the intent; a link that no installed app takes is only logged. */
    public static void startActivityIfHandled(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.d("No activity for url: %s", intent.getDataString());
        }
    }

    /**
     * Logs the SHA-1 hash of each signing key in Base64, the form the channel consoles ask for.
     */
    @SuppressWarnings("deprecation")
    public static void logKeyHash(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                // SHA is the standard alias for SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Timber.i("KeyHash: %s", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // Every failure, the package lookup included, is only logged, so the caller is never
            // interrupted.
            Timber.e("KeyHash: %s", e.getMessage());
        }
    }
}
