/*
 * Wraps android.util.Log so that debug, error, verbose and warning calls write only after logging
 * has been switched on through setIsEnabled; it starts off. Each wrapper returns Log's own result
 * when enabled and -1 when it skips the call.
 */
package com.cynelin.permissionsmanager.utils;

import android.util.Log;

@SuppressWarnings("unused")
public final class DevicePermissionLoggerUtils
{
    /**
     * Static, so one switch is shared by every caller in the process.
     */
    private static boolean _isEnabled = false;

    public static int d(String tag, String content)
    {
        return getIsEnabled() ? Log.d(tag, content) : -1;
    }

    public static int e(String tag, String content)
    {
        return getIsEnabled() ? Log.e(tag, content) : -1;
    }

    public static boolean getIsEnabled()
    {
        return _isEnabled;
    }

    public static void setIsEnabled(boolean enabled)
    {
        _isEnabled = enabled;
    }

    public static int v(String tag, String content)
    {
        return getIsEnabled() ? Log.v(tag, content) : -1;
    }

    public static int w(String tag, String content)
    {
        return getIsEnabled() ? Log.w(tag, content) : -1;
    }
}
