/*
 * Checks that the manifest declares the C2D_MESSAGE permission, owned by the app's own package and
 * with signature protection, so only apps signed with the same certificate can hold it.
 */
package com.cynelin.cynelin.app;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest
{
	@Test
	public void manifestDefinesTheC2dMessagePermission() throws PackageManager.NameNotFoundException
	{
		// getPermissionInfo throws NameNotFoundException when the manifest lacks the permission,
		// which fails the test before either assertion runs.
		final PermissionInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);

		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), info.packageName);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
	}
}
