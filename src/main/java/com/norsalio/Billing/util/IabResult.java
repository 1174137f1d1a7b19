/*
 * Holds a response code together with a message that ends with that code; only code 0 counts as
 * success, so every other code, including the helper's negative ones, is a failure.
 */
package com.norsalio.Billing.util;

/** The outcome of a billing call: the billing service's response code (0 is success) and a message. */
public class IabResult {
	final int mResponse;
	final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage;
	}
}
