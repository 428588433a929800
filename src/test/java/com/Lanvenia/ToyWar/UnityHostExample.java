/*
 * Plays both sides of the host for a manual run: Robolectric stands in for Android while the test
 * makes Unity's calls, printing each answer and, at the end, every message sent to Unity.
 */
package com.Lanvenia.ToyWar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part, Android through Robolectric and Unity's calls, and prints each
 * answer and each message sent back to Unity. Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		// Echoes every log line to standard output as it is written, so the stub SDKs' calls show
		// up between the printed answers.
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		System.out.println("CallFunctionReturnString(GetPackageName) = " + activity.CallFunctionReturnString("GetPackageName"));
		System.out.println("GetVersionName() = " + activity.GetVersionName());
		System.out.println("GetRegistrationID() = " + activity.GetRegistrationID());
		activity.InitUMAnalytics("umeng-app-key", 0, "GooglePlay", true, true);
		activity.OnEvent("battle_start");

		activity.MessageBoxTwo("ToyWar", "Leave the battle?", "Yes", "No", 1);
		// The dialog is expected only after the main looper runs; its positive click is then
		// expected to be sent to Unity as a logged message.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		IabHelper.addProduct("gem_pack_small", "$0.99");
		activity.Initialize("base64-public-key", true);
		// Only gem_pack_small was listed, so the inventory answer is expected to carry just its
		// details.
		activity.UnityQueryInventory("gem_pack_small;gem_pack_huge");
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Messages sent to Unity:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			System.out.println("  " + item.msg);
		}
	}
}
