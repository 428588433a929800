package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, whose servers can't be reached: each call logs what it
 * was told under the tag "FlurryAgent".
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession " + context.getClass().getName());
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.i(TAG, "setReportLocation " + reportLocation);
	}
}
