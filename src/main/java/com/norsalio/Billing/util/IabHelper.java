/*
 * Binds to the Play Store's billing service and wraps its API 3 calls for consumable in-app items,
 * handing every outcome, success or failure, to a listener as an IabResult. startSetup binds, asks
 * whether billing is supported and sets mSetupDone from the answer. queryInventoryAsync and
 * consumeAsync post their service calls to the main thread's Handler and use mService, which is
 * set only once the connection has been made. launchPurchaseFlow starts the store's purchase
 * screen and keeps the request code and listener until the host activity passes its result to
 * handleActivityResult; dispose unbinds and clears all of this shared state.
 */
package com.norsalio.Billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/** Google Play's in-app billing (API 3) for consumable items. Listeners are called on the main thread. */
public class IabHelper {
	// the billing service's response codes, then the helper's own
	static final int BILLING_RESPONSE_RESULT_OK = 0, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, so they can never be mistaken for the service's codes,
	 * which count up from 0.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1001, IABHELPER_BAD_RESPONSE = -1002,
			IABHELPER_SEND_INTENT_FAILED = -1004, IABHELPER_USER_CANCELLED = -1005, IABHELPER_NOT_SET_UP = -1008;
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp", RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	final Context mContext;
	/**
	 * Posted work runs on the main thread after the posting method has returned, so the query and
	 * consume listeners are never called from inside queryInventoryAsync or consumeAsync.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * mSetupDone is true only after isBillingSupported answered OK; it is cleared on disconnect
	 * and by dispose, and only launchPurchaseFlow checks it.
	 */
	boolean mDebugLog, mSetupDone;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * These two fields hold at most one pending purchase: a new launch overwrites them, and
	 * handleActivityResult takes and clears them.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/** The key is taken as given: signatures are not checked. */
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so the helper holds no activity; bindService and
		// unbindService both go through it, so they pair up.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) System.out.println("IabHelper: " + msg);
	}

	/**
	 * Every listener's result is built here, so with debug logging on each outcome is printed
	 * once.
	 */
	IabResult result(int response, String message) {
		IabResult result = new IabResult(response, message);
		logDebug(result.toString());
		return result;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting setup.");
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starting at BILLING_UNAVAILABLE means a binder that asInterface can't turn into
				// the service is reported as billing unavailable.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// For example, if isBillingSupported returns 3, mSetupDone stays false and the
				// listener still gets a failing result with code 3.
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(result(response, "Setup finished."));
			}

			public void onServiceDisconnected(ComponentName name) {
				// After the connection is lost, launchPurchaseFlow reports IABHELPER_NOT_SET_UP
				// until setup runs again.
				mService = null;
				mSetupDone = false;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When the bind is refused, the listener is called right away, before startSetup returns,
		// and onServiceConnected never comes.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service."));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				int response;
				try {
					// The null continuation token asks for the first page only, and no later page
					// is requested.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					response = owned.getInt(RESPONSE_CODE);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Because response is checked in the loop condition, a failing code leaves
					// both lists unread and the inventory empty; data and signatures are paired by
					// index.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
						Purchase purchase = new Purchase(data.get(i), signatures.get(i));
						// Purchases are keyed by SKU, so a later entry with the same SKU replaces
						// the earlier one.
						inventory.mPurchaseMap.put(purchase.getSku(), purchase);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					// Purchases parsed before the bad entry stay in the inventory that is still
					// handed to the listener.
					response = IABHELPER_BAD_RESPONSE;
				}
				listener.onQueryInventoryFinished(result(response, "Owned: " + inventory.mPurchaseMap.keySet()), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// With setup not done, no service call is made and the listener gets -1008.
		int response = IABHELPER_NOT_SET_UP;
		try {
			if (mSetupDone) {
				Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
				response = buy.getInt(RESPONSE_CODE);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
					// Both are stored before the screen starts, because its answer only arrives
					// later, through handleActivityResult.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					logDebug("Buying " + sku + ".");
					act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					// On success the listener is not called here; handleActivityResult calls it.
					return;
				}
			}
		} catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		} catch (IntentSender.SendIntentException e) {
			response = IABHELPER_SEND_INTENT_FAILED;
		}
		// Any pending purchase listener is dropped, so a later activity result with the old
		// request code is not matched; the failure is reported before this method returns.
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(result(response, "Can't buy " + sku + "."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Returning false tells the host that the result belongs to something else and is not
		// consumed here.
		if (requestCode != mRequestCode || listener == null) return false;
		// The listener is cleared before it is called, so the same result can't be delivered
		// twice.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra reads as 0, which is OK; only a null data intent counts as
		// cancelled.
		int response = data == null ? IABHELPER_USER_CANCELLED : data.getIntExtra(RESPONSE_CODE, 0);
		Purchase purchase = null;
		try {
			// For example, RESULT_CANCELED with code 0 becomes IABHELPER_USER_CANCELLED, while a
			// non-zero service code such as 1 is passed on unchanged, with a null purchase.
			if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			else if (response == BILLING_RESPONSE_RESULT_OK)
				response = IABHELPER_USER_CANCELLED;
		} catch (JSONException e) {
			response = IABHELPER_BAD_RESPONSE;
		}
		listener.onIabPurchaseFinished(result(response, "Purchase finished."), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				int response;
				try {
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// The listener gets the purchase back together with the service's consume code.
				listener.onConsumeFinished(purchase, result(response, "Consumed " + purchase.getSku() + "."));
			}
		});
	}

	public void dispose() {
		logDebug("Disposing.");
		// Only a connection made by startSetup is unbound; after this, launchPurchaseFlow reports
		// not set up.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		mPurchaseListener = null;
	}
}
