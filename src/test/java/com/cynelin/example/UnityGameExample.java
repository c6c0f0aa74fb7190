/*
 * Walks through the plugin calls a Unity game makes, in the order a game would make them, and
 * prints each result instead of asserting it. The calls cover permission checks and a request, the
 * install referrer from the broadcast and from the API, a deep link, and the picture folder with a
 * media scan. The game activity is built first because its onCreate sets
 * UnityPlayer.currentActivity, which the permission controller works through. Messages meant for
 * Unity appear as log lines tagged Unity.
 */
package com.cynelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.cynelin.permissionsmanager.DevicePermissions;
import com.cynelin.permissionsmanager.DevicePermissionsController;
import com.cynelin.permissionsmanager.activity.DevicePermissionsControllerActivity;
import com.cynelin.woozworldnativeplugin.CynelinInstallReferrer;
import com.cynelin.woozworldnativeplugin.CynelinPlugin;
import com.cynelin.woozworldnativeplugin.CynelinReceiverActivity;
import com.onevcat.uniwebview.AndroidPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * Does the Unity game's part, under Robolectric: run it with mvn -B -ntp test -Dtest=UnityGameExample.
 * Lines tagged Unity are what reached the game's scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample
{
	@Test
	public void play()
	{
		// Sends every log line to standard output, including the ones UnityPlayer.UnitySendMessage
		// writes, so the run shows what the game would receive.
		ShadowLog.stream = System.out;
		final Application app = RuntimeEnvironment.getApplication();
		// Must be set up before any controller call: its onCreate makes it
		// UnityPlayer.currentActivity, and without one the controller's checks return false and
		// requests start nothing.
		final AndroidPlugin game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();

		System.out.println("1. Debug logging, version " + DevicePermissions.getVersion() + ", requests supported: " + DevicePermissions.isRequestSupported());
		DevicePermissions.setIsDebugEnabled(true);

		final String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
		final DevicePermissionsController controller = new DevicePermissionsController();
		controller.setGameObjectCallbackName("PermissionsManager");
		controller.setMethodCallbackName("OnPermissionResult");
		// Nothing is granted yet and no rationale flag is set, so all four checks print false; the
		// false second argument makes the plural checks require every permission rather than any
		// one of them.
		System.out.println("2. hasPermission(CAMERA): " + controller.hasPermission(permissions[0])
			+ ", hasPermissions: " + controller.hasPermissions(permissions, false)
			+ ", hasDeniedPermission(CAMERA): " + controller.hasDeniedPermission(permissions[0])
			+ ", hasDeniedPermissions: " + controller.hasDeniedPermissions(permissions, false));
		// The controller does not ask Android itself: it starts
		// DevicePermissionsControllerActivity from the game activity. Robolectric only records
		// that start, so the next two lines take the intent and build the activity by hand.
		controller.requestPermissions(12, permissions);
		final Intent dialog = shadowOf(game).getNextStartedActivity();
		final DevicePermissionsControllerActivity activity = Robolectric.buildActivity(DevicePermissionsControllerActivity.class, dialog).setup().get();
		// The result array alone does not change what the package manager reports, so the grant is
		// made first for the later hasPermissions check to print true.
		shadowOf(app).grantPermissions(permissions);
		// The activity sends PermissionsManager.OnPermissionResult with requestId 12 and result 2
		// and then finishes.
		activity.onRequestPermissionsResult(12, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		System.out.println("   after granting, hasPermissions: " + controller.hasPermissions(permissions, false));

		// setPackage keeps the broadcast inside the app, so only its own receiver gets the
		// referrer extra.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=example"));
		// The receiver runs only when the main looper is idled, so getReferrer would still be
		// empty without this line.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("3. getReferrer(): " + CynelinPlugin.getReferrer());

		final CynelinInstallReferrer installReferrer = new CynelinInstallReferrer();
		// No Play Store package is registered, so after idling Unity gets
		// ReferrerManager.OnReferrerResponse with 2 and getReferrerUrl returns null.
		installReferrer.request("ReferrerManager", "OnReferrerResponse");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("4. no Play Store here, getReferrerUrl(): " + installReferrer.getReferrerUrl());

		final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cynelin://invite/friend"));
		// The receiver stores the link's URI for getURI and starts the game activity, whose class
		// name is printed.
		final CynelinReceiverActivity receiver = Robolectric.buildActivity(CynelinReceiverActivity.class, link).setup().get();
		System.out.println("5. getURI(): " + CynelinPlugin.getURI() + ", started: " + shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());

		// The picture path lies inside the public Pictures folder that returnImagePath returns.
		final String picture = new File(CynelinPlugin.returnImagePath(), "screenshot.png").getPath();
		CynelinPlugin.refresh(picture);
		// getSavedPaths lists what was handed to the media scanner, here the single path given to
		// refresh.
		System.out.println("6. returnImagePath(): " + CynelinPlugin.returnImagePath() + ", media scanner asked for " + ShadowMediaScannerConnection.getSavedPaths());
	}
}
