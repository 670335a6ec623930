/*
 * Single-method listener that receives the JSON outcome of a popup web page.
 */
package com.prilarel.fvsdkbase.ui;

import org.json.JSONObject;

public interface FVPopupCallback {
    void onComplete(JSONObject result);
}
