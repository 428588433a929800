/*
 * Imitates the sample in-app billing helper over a static in-process store of listed products,
 * owned purchases and a paid switch that decides whether a returned purchase goes through.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing, which can't be had here. Its store is static, as the
 * real store outlives the activity: the products listed with addProduct, the purchases owned until
 * consumed, and a paid switch. The store answers unpaid: only a test's own call to setPaid(true)
 * makes a purchase go through.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	static final String ITEM_TYPE_INAPP = "inapp";
	/** The action of the store's purchase screen; its extra "sku" names the product. */
	static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	private static final String TAG = "IabHelper";

	private static final Map<String, SkuDetails> sListed = new LinkedHashMap<String, SkuDetails>();
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static boolean sPaid = false;

	private final Context mContext;
	private boolean mDebugLog = false;
	private int mRequestCode;
	private String mPurchasingSku;
	private String mPurchasingPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Lists a product in the store. */
	public static void addProduct(String sku, String price) {
		sListed.put(sku, new SkuDetails(sku, price));
	}

	/** Switches the store between unpaid (the default) and paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * The public key is ignored, so no purchase signature is ever verified, unlike the sample
	 * helper, which checks each purchase against it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Setup finished.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose() {
		logDebug("Disposing.");
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching purchase flow for " + sku);
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchasingPayload = extraData;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled."), null);
		} else if (!sPaid) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Purchase not paid."), null);
		} else {
			Purchase purchase = new Purchase(ITEM_TYPE_INAPP, mPurchasingSku, mPurchasingPayload,
					"GPA." + UUID.randomUUID(), mContext.getPackageName(), System.currentTimeMillis());
			sOwned.add(purchase);
			logDebug("Purchase successful: " + purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		return true;
	}

	/**
	 * Answers on the calling thread before returning, where the sample helper queries on a
	 * background thread and posts the result back.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.mPurchases.addAll(sOwned);
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				SkuDetails details = sListed.get(sku);
				if (details != null) inv.mSkuDetails.add(details);
			}
		}
		logDebug("Inventory: " + inv.mPurchases.size() + " owned, " + inv.mSkuDetails.size() + " listed.");
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (sOwned.remove(purchase)) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
