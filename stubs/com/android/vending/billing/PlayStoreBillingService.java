// Stand-in for the Play Store's billing service (not rebuilt). It keeps the purchases owned per SKU in memory, and
// its purchase screen answers unpaid. Purchases are not signed: the stand-in holds no key.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	final Context mContext;
	final Map<String, JSONObject> mOwned = new LinkedHashMap<>();

	public PlayStoreBillingService(Context context) {
		mContext = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	/**
	 * continuationToken is ignored and no continuation token is returned, so all purchases come in
	 * one page; the real service may split them.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
			skus.add(owned.getKey());
			data.add(owned.getValue().toString());
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/**
	 * Any SKU gets a buy intent here, whereas the real service answers an unknown SKU with an
	 * item-unavailable code.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (mOwned.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return bundle;
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("packageName", packageName)
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<JSONObject> owned = mOwned.values().iterator(); owned.hasNext(); ) {
			if (owned.next().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove();
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	/** The purchase screen: puts its answer to the buy intent's request into result and gives the result code. */
	public int answer(Intent screen, Intent result) {
		String sku = screen.getStringExtra("sku");
		if (!paid(sku)) {
			result.putExtra("RESPONSE_CODE", USER_CANCELED);
			return Activity.RESULT_CANCELED;
		}
		Map<String, Object> purchase = new HashMap<>();
		purchase.put("orderId", UUID.randomUUID().toString());
		purchase.put("packageName", screen.getStringExtra("packageName"));
		purchase.put("productId", sku);
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseState", 0);
		purchase.put("developerPayload", screen.getStringExtra("developerPayload"));
		purchase.put("purchaseToken", UUID.randomUUID().toString());
		JSONObject json = new JSONObject(purchase);
		mOwned.put(sku, json);
		result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "");
		return Activity.RESULT_OK;
	}

	/** Whether the buyer pays for sku: never, here. */
	protected boolean paid(String sku) {
		return false;
	}
}
