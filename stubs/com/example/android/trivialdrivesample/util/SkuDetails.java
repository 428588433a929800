package com.example.android.trivialdrivesample.util;

import org.json.JSONObject;

/**
 * Part of the Google Play billing stand-in (see IabHelper): a product the store lists.
 */
public class SkuDetails {
	private final String mJson;

	SkuDetails(String sku, String price) {
		mJson = "{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"" + IabHelper.ITEM_TYPE_INAPP
				+ "\",\"price\":" + JSONObject.quote(price) + "}";
	}

	public String getJson() {
		return mJson;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
