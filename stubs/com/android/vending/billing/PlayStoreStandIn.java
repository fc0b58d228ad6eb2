// Stand-in for the Play Store's in-app billing service (API version 3), not the store: it lists prices from a
// catalogue that whoever creates it fills, records each call, and answers unpaid: it owns, sells and consumes nothing.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
	public final Map<String, String> prices = new HashMap<String, String>();
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		calls.add("isBillingSupported");
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		calls.add("getSkuDetails");
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("productId", sku);
				item.put("price", prices.get(sku));
				details.add(new JSONObject(item).toString());
			}
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		calls.add("getBuyIntent " + sku);
		// Never gives a BUY_INTENT: a listed product gets 1 and any other gets 4, where the Play
		// Store answers 0 with a pending intent for a product it sells.
		return answer(prices.containsKey(sku) ? 1 : 4);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		calls.add("getPurchases");
		Bundle answer = answer(0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		calls.add("consumePurchase " + purchaseToken);
		return 8;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}
}
