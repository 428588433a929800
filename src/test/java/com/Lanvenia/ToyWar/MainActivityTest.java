package com.Lanvenia.ToyWar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as Android does and calls it as Unity does; reads what reaches Unity and the
 * SDKs from the log.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Answers the host's process memory, which Robolectric leaves unanswered. */
	@Implements(ActivityManager.class)
	public static class ProcessMemoryShadow extends ShadowActivityManager {
		/**
		 * Answers every pid array with one entry whose dalvikPrivateDirty is 3000000; Android
		 * counts that field in kilobytes, and memoryIsReportedInBytes expects 3000000 * 1024 back.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPrivateDirty = 3000000;
			return new Debug.MemoryInfo[] { info };
		}
	}

	@After
	public void unpay() {
		IabHelper.setPaid(false);
	}

	@Test
	public void startAndLifecycleReachTheSdks() {
		// setup runs create, start and resume, so the SDK resume calls are logged before any Unity
		// call; JPush logs the application ID, which ends in GooglePlay unlike the Java package.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(has("JPushInterface", "init com.Lanvenia.ToyWarGooglePlay"));
		assertTrue(has("MobclickAgent", "onResume com.Lanvenia.ToyWar.MainActivity"));
		assertTrue(has("JPushInterface", "onResume com.Lanvenia.ToyWar.MainActivity"));
		// The billing stub writes "Disposing." only with debug logging on, so the last assertion
		// relies on this true turning it on.
		controller.get().Initialize("key", true);
		idle();
		controller.pause().stop().destroy();
		assertTrue(has("MobclickAgent", "onPause com.Lanvenia.ToyWar.MainActivity"));
		assertTrue(has("JPushInterface", "onPause com.Lanvenia.ToyWar.MainActivity"));
		assertTrue(has("FlurryAgent", "onEndSession com.Lanvenia.ToyWar.MainActivity"));
		assertTrue(has("IabHelper", "Disposing."));
	}

	@Test
	public void registrationIdStaysForTheInstall() {
		// A second start in the same test shares the app's SharedPreferences, where the JPush stub
		// writes an ID only when none is kept, so both reads must match.
		String id = start().GetRegistrationID();
		assertFalse(id.isEmpty());
		assertEquals(id, start().GetRegistrationID());
	}

	@Test
	public void analyticsGetKeysAndEvents() {
		MainActivity activity = start();
		activity.InitUMAnalytics("um-key", 1, "play", true, false);
		activity.InitFlurryAnalytics("flurry-key", true);
		activity.OnEvent("battle");
		activity.OnEventBegin("level");
		activity.OnEventEnd("level");
		// The plain onResume line from setup lacks the appkey part, so only a three-argument
		// onResume can match this prefix.
		assertTrue(has("MobclickAgent", "onResume com.Lanvenia.ToyWar.MainActivity appkey um-key channel play"));
		assertTrue(has("FlurryAgent", "onStartSession flurry-key"));
		assertTrue(has("MobclickAgent", "onEvent battle"));
		assertTrue(has("MobclickAgent", "onEventBegin level"));
		assertTrue(has("MobclickAgent", "onEventEnd level"));
	}

	@Test
	public void messageBoxesSendTheButtonAndIndex() {
		MainActivity activity = start();
		activity.MessageBoxTwo("t", "m", "ok", "no", 5);
		idle();
		press(DialogInterface.BUTTON_NEGATIVE);
		activity.MessageBoxTwo("t", "m", "ok", "no", 6);
		idle();
		ShadowDialog.getLatestDialog().cancel();
		idle();
		activity.MessageBoxOne("t", "m", "ok", 7);
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		// Each message is code:index with the index Unity passed; negative gives 2, cancel 0 and
		// positive 1, so boxes 5, 6 and 7 give 2:5, 0:6 and 1:7.
		assertEquals(List.of("2:5", "0:6", "1:7"), toUnity("OnMessageBox"));
	}

	@Test
	public void deviceAndAppInfoComeFromTheHost() throws Exception {
		MainActivity activity = start();
		ShadowBuild.setManufacturer("Lanvenia");
		ShadowBuild.setModel("TW-1");
		PackageInfo archive = new PackageInfo();
		archive.versionName = "2.5";
		// getPackageArchiveInfo now returns archive for this path; a path with nothing set, as the
		// missing one below, is expected to give an empty name.
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo("/sdcard/update.apk", archive);
		assertEquals("com.Lanvenia.ToyWarGooglePlay", activity.GetPackageName());
		assertEquals("1.0", activity.GetVersionName());
		assertEquals("2.5", activity.GetFileVersionName("/sdcard/update.apk"));
		assertEquals("", activity.GetFileVersionName("/sdcard/missing.apk"));
		assertEquals("Lanvenia", activity.GetManufacturer());
		assertEquals("TW-1", activity.GetMachineModel());
	}

	@Test
	@Config(shadows = ProcessMemoryShadow.class)
	public void memoryIsReportedInBytes() {
		MainActivity activity = start();
		ActivityManager.MemoryInfo system = new ActivityManager.MemoryInfo();
		system.availMem = 123456789L;
		shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(system);
		assertEquals(3000000L * 1024, activity.GetUsedMemory());
		assertEquals(123456789L, activity.GetFreeMemory());
	}

	@Test
	public void installStartsTheApkViewer() {
		MainActivity activity = start();
		activity.InstallApplication("/sdcard/update.apk");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("file:///sdcard/update.apk"), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void callsByNameConvertTheArguments() {
		MainActivity activity = start();
		assertEquals("com.Lanvenia.ToyWarGooglePlay", activity.CallFunctionReturnString("GetPackageName"));
		// Arguments arrive as strings and are expected to be converted to the target's parameter
		// types, such as "3" to an int and "true" to a boolean, which the logged Umeng settings
		// confirm.
		activity.CallFunctionNoReturn("InitUMAnalytics", "um-key", "3", "play", "true", "True");
		assertTrue(has("MobclickAgent", "setDebugMode true"));
		assertTrue(has("MobclickAgent", "setCatchUncaughtExceptions false"));
		activity.CallFunctionNoReturn("MessageBoxOne", "t", "m", "ok", "9");
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("1:9"), toUnity("OnMessageBox"));
	}

	@Test
	public void failedCallsGiveTheDefaultAndAreReported() {
		MainActivity activity = start();
		// Each failed call is expected to return its type's default, an empty string, false or 0,
		// and to send one reportError: an unknown name, SetEnableLog missing its one argument, and
		// "nine" that can't be an int.
		assertEquals("", activity.CallFunctionReturnString("NoSuchFunction"));
		assertFalse(activity.CallFunctionReturnBool("SetEnableLog"));
		assertEquals(0, activity.CallFunctionReturnInt("MessageBoxOne", "t", "m", "ok", "nine"));
		List<String> reports = logs("MobclickAgent");
		// Setup already logged Umeng resume lines under this tag, so only the reportError lines
		// are kept before counting.
		reports.removeIf(msg -> !msg.startsWith("reportError "));
		assertEquals(3, reports.size());
		assertTrue(reports.get(0).contains("NoSuchFunction"));
		assertTrue(reports.get(1).contains("need = 1  real = 0"));
		assertTrue(reports.get(2).contains("NumberFormatException"));
	}

	@Test
	public void logSwitchSilencesTheUnityTag() {
		MainActivity activity = start();
		// With logging off the failed call is expected to write nothing under the Unity tag;
		// switched back on, the same failure writes exactly one line.
		activity.SetEnableLog(false);
		activity.CallFunctionNoReturn("NoSuchFunction");
		assertTrue(logs("Unity").isEmpty());
		activity.SetEnableLog(true);
		activity.CallFunctionNoReturn("NoSuchFunction");
		assertEquals(1, logs("Unity").size());
	}

	@Test
	public void billingListsSellsAndConsumes() {
		IabHelper.addProduct("gem_small", "$0.99");
		MainActivity activity = start();
		activity.Initialize("key", false);
		// Product IDs are separated by ';'; only the one listed through addProduct is expected
		// back, as its SkuDetails JSON.
		activity.UnityQueryInventory("gem_small;gem_unlisted");
		idle();
		assertEquals(List.of("{\"productId\":\"gem_small\",\"type\":\"inapp\",\"price\":\"$0.99\"}"), toUnity("UnitySkuListFinished"));

		IabHelper.setPaid(true);
		buy(activity, "gem_small", "order-1");
		List<String> sold = toUnity("UnityPurchaseFinished");
		assertEquals(1, sold.size());
		// The message is id:sku:payload:type:signature:json; the limit of 6 keeps the colons
		// inside the JSON in the last part.
		String[] parts = sold.get(0).split(":", 6);
		assertEquals(List.of("gem_small", "order-1", "inapp"), List.of(parts[1], parts[2], parts[3]));
		assertFalse(parts[4].isEmpty());
		assertTrue(parts[5].contains("\"productId\":\"gem_small\"") && parts[5].contains("\"developerPayload\":\"order-1\""));

		// The leading id is what Unity hands back to consume; the answer is expected as
		// sku:payload.
		activity.UnityConsumeFinished(Integer.parseInt(parts[0]));
		idle();
		assertEquals(List.of("gem_small:order-1"), toUnity("UnityConsumeFinished"));
	}

	@Test
	public void unpaidPurchaseSendsNothing() {
		MainActivity activity = start();
		activity.Initialize("key", false);
		// Without setPaid the stub answers the returned purchase screen with an error and no
		// purchase, so only an error line under the Unity tag is expected.
		buy(activity, "gem_small", "order-2");
		assertTrue(toUnity("UnityPurchaseFinished").isEmpty());
		assertTrue(has("Unity", "Error purchasing: "));
	}

	@Test
	public void ownedPurchaseIsResentAndConsumedOnce() {
		MainActivity activity = start();
		activity.Initialize("key", false);
		IabHelper.setPaid(true);
		// The stub doesn't check that a product is listed, so the unlisted gem_big can be bought;
		// it stays owned in the stub's store until consumed.
		buy(activity, "gem_big", "order-3");
		activity.UnityQueryInventory("");
		idle();
		List<String> sent = toUnity("UnityPurchaseFinished");
		assertEquals(2, sent.size());
		int first = Integer.parseInt(sent.get(0).split(":")[0]);
		int again = Integer.parseInt(sent.get(1).split(":")[0]);
		assertNotEquals(first, again);
		assertEquals(sent.get(0).substring(sent.get(0).indexOf(':')), sent.get(1).substring(sent.get(1).indexOf(':')));

		// Repeating an id, an unknown id and the other id of the same purchase must together give
		// a single consume message.
		activity.UnityConsumeFinished(again);
		activity.UnityConsumeFinished(again);
		activity.UnityConsumeFinished(999);
		activity.UnityConsumeFinished(first);
		idle();
		assertEquals(List.of("gem_big:order-3"), toUnity("UnityConsumeFinished"));
	}

	private static void buy(MainActivity activity, String sku, String payload) {
		activity.UnityLaunchPurchase(sku, payload);
		idle();
		Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(sku, store.getStringExtra("sku"));
		// receiveResult hands RESULT_OK to the activity's onActivityResult with the request code
		// the screen was started with; idle then lets posted work finish.
		shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent());
		idle();
	}

	/** Presses a button of the dialog shown last and lets its click be delivered. */
	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	private static boolean has(String tag, String message) {
		for (String msg : logs(tag)) if (msg.startsWith(message)) return true;
		return false;
	}

	/** What was sent to Unity's PluyginNotify object under the given method. */
	private static List<String> toUnity(String method) {
		// The UnityPlayer stub logs "object.method: message", so "PluyginNotify.OnMessageBox: 2:5"
		// gives "2:5".
		String prefix = "PluyginNotify." + method + ": ";
		List<String> sent = new ArrayList<String>();
		for (String msg : logs("UnityPlayer")) {
			if (msg.startsWith(prefix)) sent.add(msg.substring(prefix.length()));
		}
		return sent;
	}
}
