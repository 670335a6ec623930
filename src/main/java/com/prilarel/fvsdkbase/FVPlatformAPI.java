/*
 * Wraps the platform's HTTP API in static methods. Each method builds an endpoint URL from
 * FVUrlBuilder, adds query or form parameters, and hands off to sendRequest for GET or postRequest
 * for POST. Both senders create a fresh AsyncHttpClient per call, add the shared app and device
 * headers from createCommonHeaders, add session credentials when the active session is opened,
 * then add any per-call headers. PlatformAPIResponseHandler turns each outcome into one JSONObject
 * for the caller's callback: the parsed body on success, or a buildJsonError object on transport
 * failure or an unparseable body. Calls are asynchronous, and configuration, game data and session
 * state are read only when a request is built.
 */
package com.prilarel.fvsdkbase;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
public class FVPlatformAPI {

  // Receives exactly one JSONObject per request, including on failure, so callers must check
  // fields such as success and networkError rather than expect an exception.
  public interface FVPlatformAPICallback {
    void onComplete(JSONObject result);
  }

  static class PlatformAPIResponseHandler extends TextHttpResponseHandler {

    /**
     * May be null; every delivery path checks it, so a request can be sent without anyone
     * listening for the result.
     */
    private FVPlatformAPICallback mCallback;

    public PlatformAPIResponseHandler(FVPlatformAPICallback callback) {
      // Response bytes are decoded as UTF-8 before they reach onSuccess or onFailure as a String.
      super("utf-8");
      mCallback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      // On failure only the throwable's message reaches the callback, so a non-2xx reply with a
      // JSON body is still reported as a networkError object rather than as the parsed body.
      Timber.d("request " + super.getRequestURI().toString() + " failed, statusCode=" + statusCode + ", error=" + throwable.getLocalizedMessage() + ", responseString=" + responseString);
      if (mCallback != null) {
        mCallback.onComplete(buildJsonError(throwable.getLocalizedMessage()));
      }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
      // response bodies may carry access tokens, so they are not logged
      Timber.d("request " + super.getRequestURI().toString() + " success, statusCode=" + statusCode);
      try {
        // A body that is not a JSON object, such as plain text or a JSON array, throws here and
        // falls through to the error object below.
        final JSONObject result = new JSONObject(responseString);
        if (mCallback != null) {
          mCallback.onComplete(result);
        }
      } catch (JSONException e) {
        if (mCallback != null) {
          // The whole raw body is quoted in the error message passed to the callback, even though
          // the log line above omits it.
          mCallback.onComplete(buildJsonError(responseString + " is not a valid json string"));
        }
      }
    }
  }

  // Builds the failure shape used for both transport errors and unparseable bodies, so success is
  // false and networkError is true even when the server answered 200 with bad JSON. The message
  // key is left out when message is null.
  private static JSONObject buildJsonError(String message) {
    JSONObject result = new JSONObject();
    try {
      result.put("success", false);
      result.put("networkError", true);
      if (message != null)
        result.put("message", message);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  private static void sendRequest(Uri.Builder builder, FVPlatformAPICallback callback, Map<String, String> appendHeaders) {
    AsyncHttpClient client = new AsyncHttpClient();
    // Uri.Builder.appendQueryParameter already percent-encodes keys and values, so turning off the
    // client's own encoding keeps a space from going out as %20 and then %2520.
    client.setURLEncodingEnabled(false);
    // Common headers go on first, and caller-supplied headers are added after them.
    client = createCommonHeaders(client);

    if (appendHeaders != null && appendHeaders.size() > 0) {
      for (Map.Entry<String, String> entry : appendHeaders.entrySet()) {
        client.addHeader(entry.getKey().toString(), entry.getValue().toString());
      }
    }

    // A new handler is made per request, so each callback is tied to its own request and URL for
    // logging.
    client.get(builder.build().toString(), new PlatformAPIResponseHandler(callback));
  }

  // Mirrors sendRequest step for step, except that params travel as the POST body instead of the
  // URL.
  private static void postRequest(Uri.Builder builder, FVPlatformAPICallback callback, RequestParams params, Map<String, String> appendHeaders) {
    AsyncHttpClient client = new AsyncHttpClient();
    client.setURLEncodingEnabled(false);
    client = createCommonHeaders(client);

    if (appendHeaders != null && appendHeaders.size() > 0) {
      for (Map.Entry<String, String> entry : appendHeaders.entrySet()) {
        client.addHeader(entry.getKey().toString(), entry.getValue().toString());
      }
    }

    client.post(builder.build().toString(), params, new PlatformAPIResponseHandler(callback));
  }

  private static AsyncHttpClient createCommonHeaders(AsyncHttpClient client) {
    // Read on every request, so values that change between calls, such as locale or location, are
    // picked up each time.
    Map <String, String> extHeaders = FVPlatformBase.getExtraHeaders();

    client.setUserAgent("fvacwebview android");
    client.addHeader("acs-app-id", extHeaders.get("acs-app-id"));
    client.addHeader("acs-locale", extHeaders.get("acs-locale"));
    client.addHeader("acs-device-id", extHeaders.get("acs-device-id"));
    client.addHeader("acs-device-memory", extHeaders.get("acs-device-memory"));
    client.addHeader("acs-location", extHeaders.get("acs-location"));
    client.addHeader("acs-device-model", extHeaders.get("acs-device-model"));
    client.addHeader("acs-os-ver", extHeaders.get("acs-os-ver"));
    client.addHeader("acs-timezone", extHeaders.get("acs-timezone"));
    client.addHeader("acs-package-id", extHeaders.get("acs-package-id"));
    client.addHeader("acs-package-version", extHeaders.get("acs-package-version"));
    // The API version and platform are fixed values, not taken from the extra-headers map.
    client.addHeader("acs-api-version", "4");
    client.addHeader("acs-platform", "android");
    // Whatever getZoneId returns is sent in its string form.
    client.addHeader("acs-zone-id", String.valueOf(FVGameData.getCurrentGameData().getZoneId()));

    FVSession fvSession = FVSessionManager.getInstance().getActiveSession();
    // Until the active session is opened, requests such as anonymousLogin carry only app and
    // device headers and no user id, token or channel.
    if (fvSession.isOpened()) {
      client.addHeader("acs-user-id", fvSession.getUserId());
      client.addHeader("acs-access-token", fvSession.getAccessToken());
      client.addHeader("acs-channel", fvSession.getChannel());
    }//end if FVSession is opened.

    return client;
  }

  // Sends a GET with sdk as a query parameter; no extra headers are passed.
  public static void getAppInfo(String sdk, FVPlatformAPICallback callback) {
    Timber.d("getAppInfo...");

    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/client/get_app_config");

    builder.appendQueryParameter("sdk", sdk);
    sendRequest(builder, callback, null);
  }

  public static void getSocialSeed(int seedId, FVPlatformAPICallback callback) {
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/client/get_social_seed");
    // The int is turned into text by concatenation, so a seedId of 42 is sent as seed_id=42.
    builder.appendQueryParameter("seed_id", "" + seedId);
    sendRequest(builder, callback, null);
  }

  // The only method here that passes per-call headers: it adds acs-response-type: token on top of
  // the common headers.
  public static void anonymousLogin(FVPlatformAPICallback callback) {
    Timber.d("anonymousLogin...");
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/auth/anonymous_token");
    Map <String, String> headers = new HashMap<>();
    headers.put("acs-response-type", "token");
    sendRequest(builder, callback, headers);
  }

  public static void bindFacebookLogin(String fbToken, FVPlatformAPICallback callback) {
    Timber.d("bindFacebookLogin...");

    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/auth/bind/facebook");

    RequestParams params = new RequestParams();
    // The caller's token is posted as a form field; this method does no checking of its own.
    params.add("fb_access_token", fbToken);
    postRequest(builder, callback, params, null);
  }

  public static void updateFVSession(FVPlatformAPICallback callback) {
    Timber.d("updateFVSession...");
    // The current token travels twice when the session is opened: once in the acs-access-token
    // header and once as the access_token form field, both read from the active session at call
    // time.
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/auth/update_token");

    RequestParams params = new RequestParams();
    params.add("access_token", FVSessionManager.getInstance().getActiveSession().getAccessToken());

    postRequest(builder, callback, params, null);
  }

  public static void verifyAndDeliverGGPlayOrder(String platformOrderId, String signedData, String signature, FVPlatformAPICallback callback) {
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/pay/deliver_ggplay_order");

    RequestParams params = new RequestParams();
    params.add("order_id", platformOrderId);
    params.add("signed_data", signedData);
    params.add("signature", signature);
    // The version field is always "2"; the order id, signed data and signature are passed through
    // unchanged for the server to handle.
    params.add("version", "2");

    postRequest(builder, callback, params, null);
  }

  public static void bindSdkLogin(String sdk, RequestParams params, FVPlatformAPICallback callback) {
    Timber.d("bindSdkLogin...");
    // The sdk string is joined raw into the path, so sdk "abc" posts to /api/auth/bind/abc. The
    // caller supplies the whole form body.
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/auth/bind/" + sdk);
    postRequest(builder, callback, params, null);
  }

  public static void createChannelOrder(String sdkUserId, String cpOrderId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    Timber.d("createChannelOrder...");
    // Uses the shared add_channel_order endpoint with sdk, channel and market all fixed to one
    // value.
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_channel_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "prilarel");
    params.add("sdk_user_id", sdkUserId);
    // Price is sent in cents, so priceInCent 600 goes out as "600", meaning 6.00 in the fixed CNY
    // currency.
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    // Here debug_mode is always "false", whereas most channel-specific variants below send
    // FVPlatformBase._debugMode.
    params.add("debug_mode", "false");
    params.add("channel", "prilarel");
    params.add("market", "prilarel");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }

  // variants of method createChannelOrder;
  public static void createSdkChannelOrder(String sdk, String sdkUserId, String cpOrderId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    // Posts to the same endpoint as createChannelOrder, but sdk, channel and market all take the
    // sdk argument, so sdk "x" sends sdk=x, channel=x and market=x. debug_mode is still fixed to
    // "false".
    Timber.d("createChannelOrder...");
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_channel_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", sdk);
    params.add("sdk_user_id", sdkUserId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "false");
    params.add("channel", sdk);
    params.add("market", sdk);
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }

  public static void createHuaweiChannelOrder(String sdkUserId, String cpOrderId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    // Each channel-specific order method posts to its own add_*_order endpoint. The field set
    // matches createChannelOrder, but debug_mode comes from FVPlatformBase._debugMode in its
    // string form.
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_huawei_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "huawei");
    params.add("sdk_user_id", sdkUserId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "" + FVPlatformBase._debugMode);
    params.add("channel", "huawei");
    // Market stays "prilarel" here, while channel is "huawei".
    params.add("market", "prilarel");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }

  public static void createMeizuChannelOrder(String sdkUserId, String cpOrderId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    // Follows the shared per-channel pattern, with sdk, channel and market all set to the same
    // channel name.
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_meizu_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "meizu");
    params.add("sdk_user_id", sdkUserId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "" + FVPlatformBase._debugMode);
    params.add("channel", "meizu");
    params.add("market", "meizu");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }

  public static void createUcChannelOrder(String sdkUserId, String cpOrderId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    // Same field set and debug_mode source as the other per-channel order methods; only the
    // endpoint and channel name differ.
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_uc_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "uc");
    params.add("sdk_user_id", sdkUserId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "" + FVPlatformBase._debugMode);
    params.add("channel", "uc");
    params.add("market", "uc");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }

  public static void createVivoChannelOrder(String sdkUserId, String cpOrderId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    // Same per-channel pattern again, with one channel name used for sdk, channel and market.
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_vivo_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "vivo");
    params.add("sdk_user_id", sdkUserId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "" + FVPlatformBase._debugMode);
    params.add("channel", "vivo");
    params.add("market", "vivo");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }

  // Differs from the other per-channel orders only by the extra am_user_id field, which carries
  // payUserId alongside sdk_user_id.
  public static void createAmigoChannelOrder(String sdkUserId, String cpOrderId, String payUserId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_amigo_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "amigo");
    params.add("sdk_user_id", sdkUserId);
    params.add("am_user_id", payUserId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "" + FVPlatformBase._debugMode);
    params.add("channel", "amigo");
    params.add("market", "amigo");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }

  // Posts the six credential values unchanged to a balance endpoint; no order fields are sent.
  public static void getYybBalance(String env, String accountType, String openId, String openKey, String pf, String pfKey, FVPlatformAPICallback callback) {
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/yyb/get_balance");

    RequestParams params = new RequestParams();
    params.add("env", env);
    params.add("account_type", accountType);
    params.add("openid", openId);
    params.add("openkey", openKey);
    params.add("pf", pf);
    params.add("pfkey", pfKey);

    postRequest(builder, callback, params, null);
  }

  // Combines the usual order fields with the same six credential fields that getYybBalance sends.
  // openId fills both sdk_user_id and openid, since no separate user id is taken.
  public static void payYybOrder(String cpOrderId, FVGoodsInfo goodsInfo, String env, String accountType, String openId, String openKey, String pf, String pfKey, FVPlatformAPICallback callback) {
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/pay_yyb_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "yyb");
    params.add("sdk_user_id", openId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "" + FVPlatformBase._debugMode);
    params.add("channel", "yyb");
    params.add("market", "yyb");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);
    params.add("env", env);
    params.add("account_type", accountType);
    params.add("openid", openId);
    params.add("openkey", openKey);
    params.add("pf", pf);
    params.add("pfkey", pfKey);

    postRequest(builder, callback, params, null);
  }

  public static void createBlueStackChannelOrder(String sdkUserId, String cpOrderId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_bluestack_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "bluestack");
    params.add("sdk_user_id", sdkUserId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "" + FVPlatformBase._debugMode);
    params.add("channel", "bluestack");
    params.add("market", "bluestack");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }

  public static void createSamsungChannelOrder(String sdkUserId, String cpOrderId, FVGoodsInfo goodsInfo, FVPlatformAPICallback callback) {
    // Same per-channel order pattern, with debug_mode read from FVPlatformBase._debugMode at call
    // time.
    Uri.Builder builder = FVUrlBuilder.getInstance().createURLBuilder("/api/sdkpay/add_samsung_order/");

    RequestParams params = new RequestParams();
    params.add("cp_order_id", cpOrderId);
    params.add("sdk", "samsung");
    params.add("sdk_user_id", sdkUserId);
    params.add("price_in_cent", "" + goodsInfo.priceInCent);
    params.add("debug_mode", "" + FVPlatformBase._debugMode);
    params.add("channel", "samsung");
    params.add("market", "samsung");
    params.add("currency", "CNY");
    params.add("goods_id", goodsInfo.id);
    params.add("goods_name", goodsInfo.name);

    postRequest(builder, callback, params, null);
  }
}
