/*
 * Reads a product's id and price from one JSON entry of an SKU details list; a missing field comes
 * back as an empty string, not null.
 */
package com.googlebilling.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String mSku;
	String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
