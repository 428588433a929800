package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Google Play billing stand-in (see IabHelper): what a query found, the owned
 * purchases and the details of the requested products.
 */
public class Inventory {
	final List<Purchase> mPurchases = new ArrayList<Purchase>();
	final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}

	public List<SkuDetails> getAllSkuDetails() {
		return mSkuDetails;
	}
}
