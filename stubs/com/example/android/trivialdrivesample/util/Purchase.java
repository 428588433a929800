package com.example.android.trivialdrivesample.util;

import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * Part of the Google Play billing stand-in (see IabHelper): a bought product, with the JSON the
 * store reports for it and a digest of that JSON as its signature.
 */
public class Purchase {
	private final String mItemType;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String itemType, String sku, String developerPayload, String orderId, String packageName, long purchaseTime) {
		mItemType = itemType;
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mOriginalJson = "{\"orderId\":" + JSONObject.quote(orderId)
				+ ",\"packageName\":" + JSONObject.quote(packageName)
				+ ",\"productId\":" + JSONObject.quote(sku)
				+ ",\"purchaseTime\":" + purchaseTime
				+ ",\"developerPayload\":" + JSONObject.quote(developerPayload == null ? "" : developerPayload) + "}";
		// The real store signs with Google's key, which no stand-in has; this one gives a SHA-256
		// digest of the JSON instead.
		String signature;
		try {
			signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(mOriginalJson.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			signature = "";
		}
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
