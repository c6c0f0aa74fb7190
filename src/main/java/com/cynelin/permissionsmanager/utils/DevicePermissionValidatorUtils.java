package com.cynelin.permissionsmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class DevicePermissionValidatorUtils
{
    /**
     * Wraps shouldShowRequestPermissionRationale, so this is false for a permission that has never
     * been requested.
     */
    public static boolean hasDeniedPermission(Activity activity, String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * With anyPermission, true if any permission needs a rationale; else true only if every one
     * does. An empty array gives true only without anyPermission.
     */
    public static boolean hasDeniedPermissions(Activity activity, String[] permissions, boolean anyPermission)
    {
        for (String permission : permissions)
        {
            if (hasDeniedPermission(activity, permission) == anyPermission) return anyPermission;
        }
        return !anyPermission;
    }

    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With anyPermission, one granted permission makes this true; else one ungranted permission
     * makes it false. An empty array gives true only without anyPermission.
     */
    public static boolean hasPermissions(Context context, String[] permissions, boolean anyPermission)
    {
        for (String permission : permissions)
        {
            if (hasPermission(context, permission) == anyPermission) return anyPermission;
        }
        return !anyPermission;
    }

}
