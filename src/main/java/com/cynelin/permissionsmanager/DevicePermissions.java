/*
 * Static entry point that holds the global debug flag, checks whether runtime permission requests
 * exist on this device, and returns a fixed version string.
 */
package com.cynelin.permissionsmanager;

import android.os.Build;

import com.cynelin.permissionsmanager.utils.DevicePermissionLoggerUtils;

@SuppressWarnings("WeakerAccess,unused")
public final class DevicePermissions
{
	private static boolean _isDebugEnabled;

	public static boolean getIsDebugEnabled()
	{
		return _isDebugEnabled;
	}

	public static boolean isRequestSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Updates the local flag and the logger together, so the two stay in step.
	 */
	public static void setIsDebugEnabled(boolean value)
	{
		DevicePermissions._isDebugEnabled = value;
		DevicePermissionLoggerUtils.setIsEnabled(value);
	}

	public static String getVersion()
	{
		return "1.0.0";
	}

}
