/*
 * Holds one goods entry read from a JSON object, with missing string fields becoming "" and a
 * missing price 0, plus a channel-to-product-id map that getProductId reads.
 */
package com.prilarel.fvsdkbase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FVGoodsInfo {

	public String id;
    public String name;
    public String title;
    public String description;
    public String iconUrl;
    public String currency;
    public int priceInCent;
    public String productId;
    private Map<String, String> _productIds;

    public FVGoodsInfo(JSONObject json) {
    	id = json.optString("id");
    	name = json.optString("name");
        title = json.optString("title");
        description = json.optString("description");
        // "price" is stored as an integer count of cents; a missing or non-numeric price gives 0.
        priceInCent = json.optInt("price");
        currency = json.optString("currency");
        productId = json.optString("product_id");
        iconUrl = json.optString("icon");

        // Filled from product_ids; getProductId returns null for any channel not listed there.
        _productIds = new HashMap<String, String>();
        JSONObject goodsProductIds = json.optJSONObject("product_ids");
        if (goodsProductIds != null){
            Iterator<String> channels = goodsProductIds.keys();
            while(channels.hasNext()) {
                String channel = channels.next();
                String productId = goodsProductIds.optString(channel);
                _productIds.put(channel, productId);
            }
        }
    }

    public String getProductId(String channel) {
        return _productIds.get(channel);
    }
}
