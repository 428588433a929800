package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the JPush push client, whose servers can't be reached. init registers this install
 * once with a random registration ID kept in the app's SharedPreferences; the rest is logged under
 * the tag "JPushInterface".
 */
public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static final String PREFS = "jpush";
	private static final String KEY_ID = "registration_id";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(KEY_ID)) {
			prefs.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		Log.i(TAG, "init " + context.getPackageName() + " registration ID " + getRegistrationID(context));
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}
}
