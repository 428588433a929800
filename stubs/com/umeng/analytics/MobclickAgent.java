/*
 * Logs each Umeng analytics call and its arguments under the tag MobclickAgent, reporting nothing
 * to Umeng.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, whose servers can't be reached: each call logs what it
 * would report, with its arguments, under the tag "MobclickAgent".
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onResume(Context context, String appkey, String channelId) {
		Log.i(TAG, "onResume " + context.getClass().getName() + " appkey " + appkey + " channel " + channelId);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void setCatchUncaughtExceptions(boolean enabled) {
		Log.i(TAG, "setCatchUncaughtExceptions " + enabled);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
		Log.i(TAG, "onEventBegin " + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		Log.i(TAG, "onEventEnd " + eventId);
	}

	public static void reportError(Context context, String error) {
		Log.i(TAG, "reportError " + error);
	}
}
