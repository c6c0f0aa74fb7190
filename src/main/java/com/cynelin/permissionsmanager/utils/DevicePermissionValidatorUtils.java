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
     * True only if every permission needs a rationale; an empty array gives true.
     */
    public static boolean hasDeniedPermissions(Activity activity, String[] permissions)
    {
        for (String permission : permissions)
        {
            if (!hasDeniedPermission(activity, permission)) return false;
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One ungranted permission makes this false; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions)
    {
        for (String permission : permissions)
        {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

}
