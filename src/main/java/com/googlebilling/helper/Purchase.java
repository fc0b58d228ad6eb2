/*
 * Parses one purchase's JSON into the product id, token and developer payload that IabHelper uses,
 * and keeps the raw JSON for toString.
 */
package com.googlebilling.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mSku;
	String mToken;
	String mDeveloperPayload;
	String mOriginalJson;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString turns a missing field into an empty string, so parsing fails only on JSON that
		// is not an object.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
		mOriginalJson = jsonPurchaseInfo;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
