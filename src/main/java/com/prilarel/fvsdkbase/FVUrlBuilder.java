/*
 * Builds server URLs and socket address parts from configuration values chosen by a location
 * string. init stores the location once, and every getter then looks up the config Bundle for that
 * location anew, so init must come before any of them.
 */
package com.prilarel.fvsdkbase;

import android.net.Uri;
import android.os.Bundle;

import timber.log.Timber;

public class FVUrlBuilder {

    private static FVUrlBuilder _instance = null;
    private String _location = null;

    public static FVUrlBuilder getInstance() {
        if (_instance == null) {
            synchronized (FVUrlBuilder.class) {
                if (_instance == null) {
                    _instance = new FVUrlBuilder();
                }
            }
        }
        return _instance;
    }

    public void init(String location){
        _location = location;
    }

    /**
     * The path is appended as plain text to secureUrl, so any separator between them must come
     * from one of the two strings. lang is read only for the debug log.
     */
    public Uri.Builder createURLBuilder(String path) {
        Bundle config = FVConfig.getConfig(_location);
        String secureUrl = config.getString("secureUrl");
        String lang = config.getString("lang");
        Timber.d("create secure url, location=" + _location + ", secureUrl=" + secureUrl + ", lang=" + lang);
        return Uri.parse(secureUrl + path).buildUpon();
    }

    public Uri.Builder createSocketBuilder(String path) {
        Bundle config = FVConfig.getConfig(_location);
        String socketUrl = config.getString("socketUrl");
        // path() replaces whatever path socketUrl already has, unlike the string join in
        // createURLBuilder.
        Uri.Builder uriBuilder = Uri.parse(socketUrl).buildUpon();
        uriBuilder.path(path);
        return uriBuilder;
    }

    public String getSocketHost() {
        Bundle config = FVConfig.getConfig(_location);
        // Returns the socketUrl value unchanged, the same string that createSocketBuilder parses
        // as a URI.
        return config.getString("socketUrl");
    }

    public int getSocketPort() {
        Bundle config = FVConfig.getConfig(_location);
        return config.getInt("socketPort");
    }

    public String getPaymentCallbackBaseURL(String path) {
        Bundle config = FVConfig.getConfig(_location);
        String paymentCallbackUrl = config.getString("paymentCallbackUrl");
        Uri.Builder uriBuilder = Uri.parse(paymentCallbackUrl).buildUpon();
        uriBuilder.path(path);
        return uriBuilder.toString();
    }

    public String getCurrentLocation() {
        return _location;
    }
}
