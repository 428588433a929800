package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player. There is no engine to deliver messages to, so each message is
 * logged under the tag "UnityPlayer" as "object.method: message", where tests and the start read it.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
	}
}
