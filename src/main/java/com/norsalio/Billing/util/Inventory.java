/*
 * Maps each SKU to its Purchase; IabHelper fills mPurchaseMap directly, and getPurchase gives null
 * for a SKU that is not owned.
 */
package com.norsalio.Billing.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases owned, by SKU, as the billing service listed them. */
public class Inventory {
	final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
