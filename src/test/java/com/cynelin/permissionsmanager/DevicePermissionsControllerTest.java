/*
 * Tests DevicePermissionsController end to end. Checks read grants and rationale flags through
 * UnityPlayer.currentActivity, and requests go through DevicePermissionsControllerActivity, which
 * asks Android and reports back. Each outcome reaches Unity as a JSON message that
 * UnityPlayer.UnitySendMessage logs under the tag Unity. setUp builds the game activity first so
 * currentActivity is set, then names the callback target. Tests read the log back with
 * unityMessages and compare it to strings built by result, where 2 means granted and 1 denied.
 */
package com.cynelin.permissionsmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cynelin.permissionsmanager.activity.DevicePermissionsControllerActivity;
import com.cynelin.permissionsmanager.observer.UnityDevicePermissionRequestObserver;
import com.cynelin.permissionsmanager.request.DevicePermissionRequest;
import com.cynelin.permissionsmanager.utils.DevicePermissionLoggerUtils;
import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicePermissionsControllerTest
{
	/**
	 * Two permissions, so that checks needing all of them and checks needing any one of them can
	 * give different answers.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	private AndroidPlugin _game;
	private DevicePermissionsController _controller;

	@Before
	public void setUp()
	{
		// Building the game activity sets UnityPlayer.currentActivity through its onCreate; every
		// controller call below depends on it.
		_game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
		_controller = new DevicePermissionsController();
		_controller.setGameObjectCallbackName("Permissions");
		_controller.setMethodCallbackName("OnResult");
	}

	/**
	 * Collects only the lines logged under the tag Unity, so other logging does not disturb the
	 * comparisons.
	 */
	private static List<String> unityMessages()
	{
		final List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	private static String result(String target, int requestId, int result)
	{
		// The spacing must match the observer's message exactly, since whole strings are compared;
		// result("Permissions.OnResult", 7, 2) gives Permissions.OnResult: {  "requestId": 7,
		// "result": 2}.
		return target + ": {  \"requestId\": " + requestId + ",   \"result\": " + result + "}";
	}

	/** Requests the permissions and lets Android start the activity that the game asked for. */
	private DevicePermissionsControllerActivity request(int requestId)
	{
		_controller.requestPermissions(requestId, PERMISSIONS);
		// Robolectric records the start instead of launching it, so the intent is taken here and
		// the dialog activity is built from it.
		final Intent intent = shadowOf(_game).getNextStartedActivity();
		return Robolectric.buildActivity(DevicePermissionsControllerActivity.class, intent).setup().get();
	}

	@Test
	public void hasPermissionsOnceGranted()
	{
		assertFalse(_controller.hasPermission(PERMISSIONS[0]));
		assertFalse(_controller.hasPermissions(PERMISSIONS, false));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0]);
		assertTrue(_controller.hasPermission(PERMISSIONS[0]));
		// With only CAMERA granted, the false flag needs both permissions and fails, while the
		// true flag is satisfied by either one.
		assertFalse(_controller.hasPermissions(PERMISSIONS, false));
		assertTrue(_controller.hasPermissions(PERMISSIONS, true));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		assertTrue(_controller.hasPermissions(PERMISSIONS, false));
	}

	@Test
	public void requestAsksAndroidThenReportsGranted()
	{
		final DevicePermissionsControllerActivity activity = request(7);

		// The activity passes the same request code and both permissions to Android, and it sends
		// nothing to Unity until the answer arrives.
		final ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, asked.requestCode);
		assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
		assertTrue(unityMessages().isEmpty());

		// The grant is made before the answer is delivered, just as the real dialog would make it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		activity.onRequestPermissionsResult(7, PERMISSIONS, new int[] { GRANTED, GRANTED });

		assertEquals(List.of(result("Permissions.OnResult", 7, 2)), unityMessages());
		// Once it has reported, the activity finishes itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void requestWhileActivityInFrontIsAskedThere()
	{
		final DevicePermissionsControllerActivity activity = request(7);
		// Making the dialog activity current means the next request is made on it rather than on
		// the game activity.
		UnityPlayer.currentActivity = activity;

		// Android cancels a second request while the first dialog is up, so 8 is denied at once.
		_controller.requestPermission(8, PERMISSIONS[0]);
		// Request 8 is recorded on the same activity and reported as denied right away.
		assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(List.of(result("Permissions.OnResult", 8, 1)), unityMessages());
		assertFalse(activity.isFinishing());

		activity.onRequestPermissionsResult(7, PERMISSIONS, new int[] { GRANTED, GRANTED });
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deniedOrInterruptedDialogReportsDenied()
	{
		// A single denial makes the whole request denied, and an empty result array, as after an
		// interrupted dialog, is also reported as 1. Each request call starts its own activity.
		request(3).onRequestPermissionsResult(3, PERMISSIONS, new int[] { GRANTED, DENIED });
		request(4).onRequestPermissionsResult(4, PERMISSIONS, new int[0]);

		assertEquals(List.of(result("Permissions.OnResult", 3, 1), result("Permissions.OnResult", 4, 1)), unityMessages());
	}

	@Test
	public void alreadyGrantedReportsAtOnce()
	{
		// When every permission is already granted, the activity does not ask Android: it reports
		// 2 and finishes at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);

		final DevicePermissionsControllerActivity activity = request(5);

		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(List.of(result("Permissions.OnResult", 5, 2)), unityMessages());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void belowApi23EverythingIsGrantedUnderTheCurrentNames()
	{
		// Pretends to run on API 22. Runtime permission requests began in API 23, so below it
		// everything counts as granted and nothing is ever asked.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);

		assertFalse(DevicePermissions.isRequestSupported());
		assertTrue(_controller.hasPermissions(PERMISSIONS, false));
		assertFalse(_controller.hasDeniedPermissions(PERMISSIONS, false));

		_controller.requestPermission(1, PERMISSIONS[0]);
		_controller.setGameObjectCallbackName("Other");
		_controller.setMethodCallbackName("OnOther");
		// Each report uses the callback names set at the time of its request: request 1 goes to
		// Permissions.OnResult and request 2 to Other.OnOther, and no activity is started.
		_controller.requestPermissions(2, PERMISSIONS);

		assertNull(shadowOf(_game).getNextStartedActivity());
		assertEquals(List.of(result("Permissions.OnResult", 1, 2), result("Other.OnOther", 2, 2)), unityMessages());
	}

	@Test
	public void withoutCurrentActivityNothingIsCheckedOrStarted()
	{
		// With no current activity every check returns false, and a request neither starts an
		// activity nor sends a message.
		UnityPlayer.currentActivity = null;

		assertFalse(_controller.hasPermission(PERMISSIONS[0]));
		assertFalse(_controller.hasPermissions(PERMISSIONS, false));
		assertFalse(_controller.hasDeniedPermission(PERMISSIONS[0]));
		assertFalse(_controller.hasDeniedPermissions(PERMISSIONS, false));

		_controller.requestPermissions(1, PERMISSIONS);
		assertNull(shadowOf(_game).getNextStartedActivity());
		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void deniedChecksFollowTheRationale()
	{
		assertFalse(_controller.hasDeniedPermission(PERMISSIONS[0]));

		// hasDeniedPermission follows shouldShowRequestPermissionRationale, so setting the flag
		// for CAMERA alone satisfies the any-of check but not the all-of check.
		shadowOf(_game.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
		assertTrue(_controller.hasDeniedPermission(PERMISSIONS[0]));
		assertFalse(_controller.hasDeniedPermissions(PERMISSIONS, false));
		assertTrue(_controller.hasDeniedPermissions(PERMISSIONS, true));

		shadowOf(_game.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
		assertTrue(_controller.hasDeniedPermissions(PERMISSIONS, false));
	}

	@Test
	public void observerSendsNothingWithoutObjectOrMethod()
	{
		final DevicePermissionRequest request = DevicePermissionRequest.create().setRequestId(1);

		// The observer needs both a game object and a method name; with either one missing it
		// sends nothing.
		UnityDevicePermissionRequestObserver.create().setMethodCallbackName("OnResult").onRequestComplete(request);
		UnityDevicePermissionRequestObserver.create().setGameObjectCallbackName("Permissions").onRequestComplete(request);

		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void debugLoggingOnlyWhenEnabled()
	{
		DevicePermissions.setIsDebugEnabled(true);
		// When enabled, w logs through Log.w and returns a non-negative count; when disabled it
		// returns -1 and logs nothing, so exactly one WARN entry remains under Test.
		assertTrue(DevicePermissionLoggerUtils.w("Test", "on") >= 0);

		DevicePermissions.setIsDebugEnabled(false);
		assertEquals(-1, DevicePermissionLoggerUtils.w("Test", "off"));

		assertEquals(1, ShadowLog.getLogsForTag("Test").size());
		assertEquals(Log.WARN, ShadowLog.getLogsForTag("Test").get(0).type);
	}
}
