/*
 * Holds verified purchases keyed by product id, filled by IabHelper's inventory query; an sku that
 * is not owned gives null.
 */
package com.googlebilling.helper;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
