/*
 * Parses an app configuration JSON object into read-only fields, using defaults (false, "", 0 or
 * null) for missing keys. Goods are indexed twice in a single map: under their key in "goods", and
 * under "channel_productId" for each pair in that entry's product_ids, with both keys pointing to
 * the same FVGoodsInfo object. The two getGoodsInfo overloads read these two key forms, and Google
 * Play support is derived once from the custom IAP flag and the channel list.
 */
package com.prilarel.fvsdkbase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FVAppInfo {
	private Boolean _useCustomIAP;
    private Boolean _hasForum;
    private Boolean _hasMall;
    private String _appName;
	private JSONObject _wechatInfo;
	private JSONObject _weiboInfo;
	private JSONObject _qqInfo;
	private JSONObject _extraInfo;
	private List<String> _customIAPChannels;
	private Map<String, FVGoodsInfo> _goodsInfos;
	private Boolean _supportGGPlayIAP;
    private boolean _forceUpdate;
    /**
     * Stays 0 when package_info is absent; in that case force update stays false and the download
     * URL stays null.
     */
    private int _newestVersion = 0;
    private String _packageDownloadUrl;

	public FVAppInfo(JSONObject json) {
		_useCustomIAP = json.optBoolean("use_custom_iap", false);
		_wechatInfo = json.optJSONObject("wechat_info");
		_weiboInfo = json.optJSONObject("weibo_info");
		_qqInfo = json.optJSONObject("qq_info");
		_extraInfo = json.optJSONObject("extra");
		_hasForum = json.optBoolean("has_forum", false);
		_hasMall = json.optBoolean("has_mall", false);
        _appName = json.optString("app_name", "");

        // The channel list is never null; it stays empty when the array is missing.
        _customIAPChannels = new ArrayList<String>();
        JSONArray channelArray = json.optJSONArray("supported_custom_iap_channels");
        if (channelArray != null) {
            for (int i = 0; i < channelArray.length(); ++i) {
                _customIAPChannels.add(channelArray.optString(i));
            }
        }

        _goodsInfos = new HashMap<String, FVGoodsInfo>();
        JSONObject goodsJson = json.optJSONObject("goods");
        if (goodsJson != null) {
            Iterator<String> keys = goodsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Entries under "goods" that are not JSON objects are skipped.
                JSONObject goods = goodsJson.optJSONObject(key);
                if (goods != null) {
                    FVGoodsInfo goodsInfo = new FVGoodsInfo(goods);
                    _goodsInfos.put(key, goodsInfo);
                    JSONObject goodsProductIds = goods.optJSONObject("product_ids");
                    if (goodsProductIds != null){
                        Iterator<String> channels = goodsProductIds.keys();
                        while(channels.hasNext()) {
                            String channel = channels.next();
                            String productId = goodsProductIds.optString(channel);
                            // For key "g1" with product_ids {"ggplay":"coin100"}, the map gets
                            // both "g1" and "ggplay_coin100"; if a composite key equals another
                            // goods key, whichever is put later wins.
                            _goodsInfos.put(channel+"_"+productId, goodsInfo);
                        }
                    }
                }
            }
        }
		// Google Play is allowed when custom IAP is off or "ggplay" is listed: use_custom_iap
		// false gives true, true with ["ggplay"] gives true, and true with [] gives false.
		_supportGGPlayIAP = !_useCustomIAP || _customIAPChannels.contains("ggplay");
        // prilarel package info
        JSONObject packageInfo = json.optJSONObject("package_info");
        if (packageInfo != null) {
            _newestVersion = packageInfo.optInt("package_version", 0);
            _forceUpdate = packageInfo.optBoolean("force_update", false);
            // With package_info present but no download_url, optString gives "" rather than null.
            _packageDownloadUrl = packageInfo.optString("download_url");
        }
	}

	public Boolean useCustomIAP() {
		return _useCustomIAP;
	}

    public Boolean hasForum() {
        return _hasForum;
    }

    public Boolean hasMall() {
        return _hasMall;
    }

    public String appName() {
        return _appName;
    }

	public JSONObject wechatInfo() {
		return _wechatInfo;
	}

	public JSONObject weiboInfo() {
		return _weiboInfo;
	}

	public JSONObject qqInfo() {
		return _qqInfo;
	}

	public JSONObject extraInfo() {
		return _extraInfo;
	}

	public Boolean supportGGPlayIAP() {
		return _supportGGPlayIAP;
	}

    public Boolean forceUpdate() {
        return _forceUpdate;
    }

    public int newestVersion() {
        return _newestVersion;
    }

    public String packageDownloadUrl() {
        return _packageDownloadUrl;
    }

    /**
     * Returns the internal list itself, so changes made by callers change this object.
     */
    public List<String> getCustomIAPChannels() {
		return _customIAPChannels;
	}

    public FVGoodsInfo getGoodsInfo(String goodsId) {
        return _goodsInfos.get(goodsId);
    }

    /**
     * Builds the key exactly as the constructor does, so ("ggplay", "coin100") finds the goods
     * stored under "ggplay_coin100".
     */
    public FVGoodsInfo getGoodsInfo(String channel, String channelProductId) {
        return _goodsInfos.get(channel+"_"+channelProductId);
    }

}
