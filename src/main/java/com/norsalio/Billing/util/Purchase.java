/*
 * Parses the purchase JSON once, in the constructor, then reads each field from it whenever a
 * getter is called, and keeps the signature string exactly as given.
 */
package com.norsalio.Billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the billing service's purchase JSON and its signature. */
public class Purchase {
	final JSONObject mJson;
	final String mSignature;

	/**
	 * Malformed JSON throws here, and IabHelper turns that into IABHELPER_BAD_RESPONSE; the
	 * constructor is package-private, so only this package creates purchases.
	 */
	Purchase(String json, String signature) throws JSONException {
		mJson = new JSONObject(json);
		mSignature = signature;
	}

	/**
	 * The opt getters never throw: a missing key gives an empty string, or 0 for the number
	 * fields.
	 */
	public String getOrderId() {
		return mJson.optString("orderId");
	}

	public String getPackageName() {
		return mJson.optString("packageName");
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public long getPurchaseTime() {
		return mJson.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		return mJson.optInt("purchaseState");
	}

	public String getDeveloperPayload() {
		return mJson.optString("developerPayload");
	}

	public String getToken() {
		return mJson.optString("purchaseToken");
	}

	public String getSignature() {
		return mSignature;
	}
}
