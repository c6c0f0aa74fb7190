/*
 * Tests CynelinPlugin's static state and the paths that fill it: the install referrer broadcast,
 * the install referrer API through a bound Play Store service, the deep link receiver activity and
 * the media scan of saved pictures. setUp builds the game activity so UnityPlayer.currentActivity
 * is set. It also clears the stored referrer and URI, because they are static and would otherwise
 * carry over from one test to the next. Results of the API reach Unity as log lines tagged Unity,
 * and lastUnityMessage reads them back.
 */
package com.cynelin.woozworldnativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.onevcat.uniwebview.AndroidPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynelinPluginTest
{
	private static final String REFERRER = "utm_source=store&utm_campaign=winter";

	private Application _app;

	@Before
	public void setUp()
	{
		_app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AndroidPlugin.class).setup();
		CynelinPlugin.clearReferrer();
		CynelinPlugin.clearURI();
	}

	private static String lastUnityMessage()
	{
		final List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
		// When nothing has been logged, get(-1) throws and the test fails rather than comparing
		// against null.
		return items.get(items.size() - 1).msg;
	}

	private void sendInstallReferrer(Intent intent)
	{
		// setAction replaces any action on the intent, and setPackage limits the broadcast to the
		// app's own receiver; the receiver runs only once the main looper is idled.
		_app.sendBroadcast(intent.setAction("com.android.vending.INSTALL_REFERRER").setPackage(_app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playStoreBroadcastKeepsTheReferrer()
	{
		sendInstallReferrer(new Intent().putExtra("referrer", REFERRER));
		assertEquals(REFERRER, CynelinPlugin.getReferrer());

		CynelinPlugin.clearReferrer();
		assertEquals("", CynelinPlugin.getReferrer());

		// A broadcast without a referrer extra leaves the cleared value as the empty string.
		sendInstallReferrer(new Intent());
		assertEquals("", CynelinPlugin.getReferrer());
	}

	@Test
	public void installReferrerApiReadsThePlayStore()
	{
		final ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
		final Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);

		final PackageInfo playStore = new PackageInfo();
		playStore.packageName = service.getPackageName();
		playStore.versionCode = 80837300;
		// Registers the Play Store package and then a service that resolves the bind intent, so
		// the plugin can find the service and bind to it.
		shadowOf(_app.getPackageManager()).installPackage(playStore);

		final ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.serviceInfo = new ServiceInfo();
		resolveInfo.serviceInfo.packageName = service.getPackageName();
		resolveInfo.serviceInfo.name = service.getClassName();
		shadowOf(_app.getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);

		// bindService with this intent now connects to the local binder below instead of a real
		// service.
		shadowOf(_app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub()
		{
			@Override
			public Bundle c(Bundle request)
			{
				final Bundle details = new Bundle();
				details.putString("install_referrer", REFERRER);
				return details;
			}
		});

		final CynelinInstallReferrer referrer = new CynelinInstallReferrer();
		referrer.request("Referrer", "OnReferrer");
		// The service connection and the reply are delivered on the main looper, so it has to be
		// idled before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Referrer.OnReferrer: 0", lastUnityMessage());
		assertEquals(REFERRER, referrer.getReferrerUrl());
	}

	@Test
	public void installReferrerApiWithoutPlayStore()
	{
		final CynelinInstallReferrer referrer = new CynelinInstallReferrer();
		referrer.request("Referrer", "OnReferrer");
		shadowOf(Looper.getMainLooper()).idle();

		// With no Play Store registered, the plugin reports 2 and has no URL to return.
		assertEquals("Referrer.OnReferrer: 2", lastUnityMessage());
		assertNull(referrer.getReferrerUrl());
	}

	@Test
	public void linkOpensTheGame()
	{
		final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cynelin://room/42"));
		// Resolving the link through the package manager ties the test to the manifest's intent
		// filter; without a matching filter, resolveActivity returns null and this line throws.
		link.setComponent(_app.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());

		final CynelinReceiverActivity receiver = Robolectric.buildActivity(CynelinReceiverActivity.class, link).setup().get();

		assertEquals("cynelin://room/42", CynelinPlugin.getURI());
		// After storing the URI, the receiver starts the game activity.
		assertEquals(AndroidPlugin.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());

		// An intent with no data leaves the stored URI as it was.
		Robolectric.buildActivity(CynelinReceiverActivity.class, new Intent()).setup();
		assertEquals("cynelin://room/42", CynelinPlugin.getURI());

		CynelinPlugin.clearURI();
		assertEquals("", CynelinPlugin.getURI());
	}

	@Test
	public void picturesAreHandedToTheMediaScanner()
	{
		final String folder = CynelinPlugin.returnImagePath();
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), folder);

		final String picture = new File(folder, "snapshot.png").getPath();
		CynelinPlugin.refresh(picture);

		// List.copyOf turns the saved paths into a list, so it can be compared for equality with
		// List.of.
		assertEquals(List.of(picture), List.copyOf(ShadowMediaScannerConnection.getSavedPaths()));
	}
}
