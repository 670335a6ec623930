/*
 * Connects the game's login and payment to the Bluestack SDK as one channel of the base platform.
 * onCreate reads the Bluestack app id and partner id from the manifest meta-data and starts the
 * Bluestack SDK asynchronously; its callback sets a static flag, and login and switchAccount
 * refuse to run until both that flag and the base `_inited` flag are set. Login either refreshes
 * an existing prilarel session on the server or runs a Bluestack login and binds its user id and
 * token on the server, and each of these paths reports through invokeLoginCallback. purchase
 * checks login state and app info, asks the server to create an order, fills a signed PayData from
 * the reply and opens the Bluestack pay screen, reporting through invokePurchaseCallback.
 */
package com.prilarel.fvsdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.prilarel.fvsdkbase.FVGameData;
import com.prilarel.fvsdkbase.FVGoodsInfo;
import com.prilarel.fvsdkbase.FVPlatformAPI;
import com.prilarel.fvsdkbase.FVPlatformBase;
import com.prilarel.fvsdkbase.FVSession;
import com.prilarel.fvsdkbase.FVSessionManager;
import com.prilarel.fvsdkbase.Utils;
import com.loopj.android.http.RequestParams;
import com.evredex.bluestack.open.BSCallbackListener;
import com.evredex.bluestack.open.BSEnvironment;
import com.evredex.bluestack.open.BSGameSDK;
import com.evredex.bluestack.open.BSOrientation;
import com.evredex.bluestack.open.LoginResult;
import com.evredex.bluestack.open.PayData;
import com.evredex.bluestack.util.OrderCreateSignUtil;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Bluestack channel of FVPlatformBase. A Bluestack login is bound to a prilarel session on the
 * server. A purchase first creates a platform order on the server, then hands a signed PayData to
 * the Bluestack SDK.
 */
public class FVPlatform extends FVPlatformBase {
    //////////////////////////////////////////////////////////////
    // singleton
    private static FVPlatform _instance = null;
    /**
     * Static, and set only by the Bluestack init callback with code 0; it stays false if init
     * fails, if the package lookup in onCreate fails, or while the callback has not arrived yet.
     */
    private static boolean _bluestack_inited = false;
    /**
     * Sets the inherited pay channel label before anything else can use this instance.
     */
    protected FVPlatform() {
        _payChannel = "bluestack";
    }
    /**
     * Creates the single instance lazily; the lock is taken only while no instance exists yet.
     */
    public static FVPlatform getInstance() {
        if (_instance == null) {
            synchronized (FVPlatform.class) {
                if (_instance == null) {
                    _instance = new FVPlatform();
                }
            }
        }
        return _instance;
    }
    //////////////////////////////////////////////////////////////

	private String m_bsAppId;
    /**
     * Read from the manifest in onCreate and used twice: for Bluestack init and as the partner
     * field of every PayData.
     */
    private String m_bsPartnerId;
    /**
     * Filled only by a successful Bluestack login; the user id is sent when binding and when
     * creating orders, and the token's presence is one half of isLoggedIn.
     */
    private String m_bluestackUserId;
    private String m_bluestackAccessToken;
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
			// An app with no meta-data section is treated as empty, so the lookups below return
			// null instead of throwing.
			Bundle bundle = ai.metaData == null ? new Bundle() : ai.metaData;
            m_bsAppId = bundle.getString("com.prilarel.sdk.bluestackAppId", null);
            Timber.d("com.prilarel.sdk.bluestackAppId: %s ", m_bsAppId);
            // A missing id is only logged; Bluestack init still runs with a null id.
            if (m_bsAppId == null) {
                Timber.e("com.prilarel.sdk.bluestackAppId is not configured at AndroidManifext.xml");
            } else {
                m_bsAppId = m_bsAppId.trim();
            }
            m_bsPartnerId = bundle.getString("com.prilarel.sdk.bluestackPartnerId", null);
            Timber.d("com.prilarel.sdk.bluestackPartnerId: %s ", m_bsPartnerId);
            if (m_bsPartnerId == null) {
                Timber.e("com.prilarel.sdk.bluestackPartnerId is not configured at AndroidManifext.xml");
            } else {
                m_bsPartnerId = m_bsPartnerId.trim();
            }

            BSOrientation orientation;
            // The base class's landscape setting decides which Bluestack orientation is requested.
            if (getLandscape()) {
                orientation = BSOrientation.LANDSCAPE;
            } else {
                orientation = BSOrientation.PORTRAIT;
            }

            // Init is asynchronous: code 0 marks Bluestack ready, -1 logs the message, and any
            // other code is ignored, leaving the flag false so login keeps failing.
            BSGameSDK.getInstance().initSdk(activity, m_bsAppId, m_bsPartnerId, orientation, new BSCallbackListener<String>() {
                @Override
                public void callback(int code, String msg) {
                    switch (code) {
                        case 0:
                            _bluestack_inited = true;
                            break;
                        case -1:
                            Timber.e("Bluestack init failed: %s", msg);
                            break;
                    }
                }
            }, BSEnvironment.ONLINE);
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, Bluestack is never initialised, so every later login
			// call answers "sdk is not inited.".
			e.printStackTrace();
		}
	}

    /**
     * Requires both a non-empty Bluestack access token and an opened active prilarel session. If
     * there is no active session, the result is always false.
     */
    @Override
    public boolean isLoggedIn() {
        boolean result = m_bluestackAccessToken != null && !m_bluestackAccessToken.isEmpty();
        FVSession session = FVSessionManager.getInstance().getActiveSession();
        if (session != null) {
            result = result && session.isOpened();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public String sessionSDK() {
        return "bluestack";
    }

	/**
	 * The base side is ready once the app config has arrived. Bluestack's own readiness comes
	 * from onCreate, and both are checked before login.
	 */
	@Override
	public void initSdk(FVPlatformBase.LogoutListener logoutCallback, InitListener initCallback) {
        Timber.d("initSdk ...");
		super.initSdk(logoutCallback, initCallback);
	}
	
	@SuppressWarnings("unchecked")
    @Override
    public void login(FVPlatformBase.CallbackListener callback) {
		Timber.d("login ...");
        // Both the base config and Bluestack must be ready; the error is reported only to the
        // callback passed in, not to a stored one.
        if (!_inited || !_bluestack_inited) {
            Timber.e("calling login without init sdk..");
            if (callback != null) {
                callback.onComplete(Utils.jsonError("sdk is not inited."));
            }
            return;
        }

        // A null callback keeps the previously stored login listener, so results from the calls
        // below still reach an earlier caller.
        if (callback != null) {
            _loginCallback = callback;
        }

        FVSession session = FVSessionManager.getInstance().getActiveSession();
        // if there has been active platform session
        if (isLoggedIn()) {
            // update session token via REST api
            Timber.d("updateFVToken isLoggedIn true");
            // Refresh path; if the server refuses the refresh, updateFVToken falls back to a full
            // Bluestack login.
            updateFVToken(session);
        } else {
            Timber.d("switchAccount isLoggedIn false");
            // Passing null keeps the login callback stored just above, so the Bluestack result
            // reaches this login's caller.
            switchAccount(null);
        }
	}

    @Override
    public void switchAccount(final FVPlatformBase.CallbackListener callback) {
        Timber.d("switch Account ...");
        if (!_inited || !_bluestack_inited) {
            Timber.e("calling switchAccount without init sdk..");
            if (callback != null) {
                callback.onComplete(Utils.jsonError("sdk is not inited."));
            }
            return;
        }

        if (callback != null) {
            _loginCallback = callback;
        }

        // Code 0 stores the guid and access token and then binds them on the server; any other
        // code ends the login with an error that carries the code, e.g. code -1 gives "Bluestack
        // login failed: -1".
        BSGameSDK.getInstance().login(_activity, new BSCallbackListener<LoginResult>() {
            public void callback(int code, LoginResult loginResult) {
                switch (code) {
                    case 0:
                        m_bluestackUserId = loginResult.getGuid();
                        m_bluestackAccessToken = loginResult.getAccessToken();
                        bindbluestackLogin();
                        break;
                    default:
                        invokeLoginCallback(Utils.jsonError("Bluestack login failed: " + code));
                        break;
                }
            }
        });
    }

    /**
     * The server's reply is passed to the login callback unchanged, so the server alone decides
     * whether the bind succeeded.
     */
    private void bindbluestackLogin() {
        RequestParams params = new RequestParams();
        params.add("bluestack_user_id", m_bluestackUserId);
        params.add("bluestack_access_token", m_bluestackAccessToken);
        // The debug setting travels as its string form, since request params are strings.
        params.add("debug_mode", "" + _debugMode);
        FVPlatformAPI.bindSdkLogin("bluestack", params, new FVPlatformAPI.FVPlatformAPICallback() {
            @Override
            public void onComplete(JSONObject result) {
                invokeLoginCallback(result);
            }
        });
    }

    // update an expired prilarel session, falling back to a new bluestack login
    private void updateFVToken(FVSession session) {
        Timber.d("update prilarel session token");
        FVPlatformAPI.updateFVSession(new FVPlatformAPI.FVPlatformAPICallback() {
            @Override
            public void onComplete(JSONObject result) {
                // A reply without a "success" key counts as a failed refresh.
                boolean success = result.optBoolean("success", false);
                if (success) { // update successfully
                    invokeLoginCallback(result);
                } else {
                    // Falls back to a fresh Bluestack login, which reports through the login
                    // callback already stored.
                    switchAccount(null);
                }
            }
        });
    }

	@SuppressWarnings("unchecked")
	public void purchase(String goodsId, final String cpOrderId, FVPlatformBase.CallbackListener callback) {
		Timber.d("purchase...");
		if (!isLoggedIn()) {
            Timber.e("puchase without login");
            if (callback != null) {
                callback.onComplete(Utils.jsonError("you must login to purchase items."));
            }
            return;
        }

        // A stored purchase callback means an earlier purchase has not been reported yet, so a
        // second one is rejected; with a null callback this guard is skipped entirely.
        if (callback != null) {
            if (_purchaseCallback != null) {
                Timber.e("calling purchase multiple times while previous call is still under processing.");
                callback.onComplete(Utils.jsonError("last purchase is processing, please wait a while"));
                return;
            }
            _purchaseCallback = callback;
        }

        if (_appInfo == null) {
            Timber.e("appInfo is null");
            invokePurchaseCallback(Utils.jsonError("appInfo is null"));
            return;
        }

        // Looks up by goods key; FVAppInfo's map also holds "channel_productId" keys, so those
        // strings match here too.
        final FVGoodsInfo goodsInfo = _appInfo.getGoodsInfo(goodsId);
        if (goodsInfo == null) {
            Timber.e("goodsId does not exist");
            invokePurchaseCallback(Utils.jsonError("goodsId does not exist"));
            return;
        }

        // The server creates the order from the Bluestack user id, the game's order id and the
        // goods; its reply supplies the order id, callback URL, client IP, price and timestamp
        // read below.
        FVPlatformAPI.createBlueStackChannelOrder(m_bluestackUserId, cpOrderId, goodsInfo, new FVPlatformAPI.FVPlatformAPICallback() {
            @Override
            public void onComplete(JSONObject result) {
                try {
                    boolean success = result.optBoolean("success", false);
                    if (success) {
                        // getString throws when a field is missing, which lands in the catch below
                        // and reports "invalid json response".
                        String platformOrderId = result.getString("order_id");
                        String callbackUrl = result.getString("callback_url");
                        String clientIp = result.getString("client_ip");
                        String price = result.getString("price");
                        String timestamp = result.getString("timestamp");

                        FVGameData gd = FVGameData.getCurrentGameData();

                        PayData payData = new PayData();
                        payData.setCp_api_identifier(m_bsAppId);
                        payData.setCallback_url(callbackUrl);
                        payData.setCp_client_ip(clientIp);
                        payData.setCp_order_no(platformOrderId);
                        // The platform order id goes in cp_order_no and the game's own order id
                        // rides along in extra.
                        payData.setExtra(cpOrderId);
                        payData.setFrost_type("2");
                        payData.setGame_name(_appInfo.appName());
                        payData.setGoods_name(goodsInfo.name);
                        payData.setGoods_nums("1");
                        payData.setGoods_price(price);
                        // The quantity is fixed at "1", so the server's price is both the unit
                        // price and the order total.
                        payData.setOrder_money(price);
                        payData.setPartner(m_bsPartnerId);
                        payData.setRole_name(gd.getAppUserName());
                        payData.setCp_timestamp(timestamp);
                        // The signature is computed from the filled PayData, so it must stay the
                        // last field set; a field set after this line would not be covered by it.
                        payData.setCp_signature(OrderCreateSignUtil.objectForSign(payData));

                        // Code 0 reports success; any other code reports the SDK message followed
                        // by a newline and "error_code: " with the code.
                        BSGameSDK.getInstance().pay(_activity, payData, new BSCallbackListener<String>() {
                            @Override
                            public void callback(int code, String msg) {
                                // code 0 means the payment succeeded
                                if (code == 0) {
                                    // payment success
                                    invokePurchaseCallback(Utils.jsonSuccess("success"));
                                } else {
                                    // payment failed
                                    invokePurchaseCallback(Utils.jsonError(msg + "\nerror_code: " + code));
                                }
                            }
                        });
                    } else {
                        // Any reply without success true ends the purchase with a generic error,
                        // and the server's details are not passed on.
                        invokePurchaseCallback(Utils.jsonError("add platform order failed"));
                    }
                } catch (JSONException e) {
                    Timber.e("invalid json exception: " + e.getLocalizedMessage());
                    invokePurchaseCallback(Utils.jsonError("invalid json response"));
                }
            }
        });
	}
}
