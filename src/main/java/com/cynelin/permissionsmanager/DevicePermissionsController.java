/*
 * Unity-facing front end for runtime permission checks and requests, working against
 * UnityPlayer.currentActivity. Below API 23, where permissions are granted at install, checks
 * answer granted and not denied, and requests are reported to Unity as granted at once. Otherwise
 * a request goes to the permission activity if it is already in front. If it is not, an Intent
 * starts that activity and carries the id, the permissions and the callback names as extras.
 * Callback names are read when a request is made, so they should be set before requesting.
 */
package com.cynelin.permissionsmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.UnityPlayer;
import com.cynelin.permissionsmanager.activity.DevicePermissionsControllerActivity;
import com.cynelin.permissionsmanager.observer.IDevicePermissionRequestObserver;
import com.cynelin.permissionsmanager.observer.UnityDevicePermissionRequestObserver;
import com.cynelin.permissionsmanager.request.DevicePermissionRequest;
import com.cynelin.permissionsmanager.request.IDevicePermissionRequest;
import com.cynelin.permissionsmanager.utils.DevicePermissionLoggerUtils;
import com.cynelin.permissionsmanager.utils.DevicePermissionValidatorUtils;

@SuppressWarnings("WeakerAccess,unused")
public final class DevicePermissionsController
{

	final static String TAG = DevicePermissionsController.class.getSimpleName();

	/**
	 * The Unity GameObject and method that receive results. If either is null, the observer logs
	 * an error instead of sending anything.
	 */
	private String _gameObjectCallbackName;
	private String _methodCallbackName;

	/**
	 * Built on each use from the callback names set at that moment, so a request reports to the
	 * names set when it is made.
	 */
	private IDevicePermissionRequestObserver getObserver()
	{
		return UnityDevicePermissionRequestObserver.create()
			.setGameObjectCallbackName(getGameObjectCallbackName())
			.setMethodCallbackName(getMethodCallbackName());
	}

	/**
	 * Builds a request already marked granted and reports it straight to Unity, with no activity
	 * and no dialog. It is called only when runtime requests are unsupported.
	 */
	private void requestNotSupported(int requestId, String[] permissions)
	{
		final IDevicePermissionRequest request = DevicePermissionRequest.create()
			.setRequestId(requestId)
			.setPermissions(permissions);

		request.setResult(DevicePermissionRequest.GrantedCode);

		final IDevicePermissionRequestObserver observer = getObserver();
		if (observer == null)
		{
			return;
		}

		observer.onRequestComplete(request);
	}

	public String getGameObjectCallbackName()
	{
		return _gameObjectCallbackName;
	}

	public String getMethodCallbackName()
	{
		return _methodCallbackName;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasDeniedPermission(String permission)
	{
		// Nothing can be denied at runtime below API 23, so the answer is not denied.
		if (DevicePermissions.isRequestSupported() == false)
		{
			return false;
		}

		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null)
		{
			return false;
		}

		return DevicePermissionValidatorUtils.hasDeniedPermission(activity, permission);
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasDeniedPermissions(String[] permissions, boolean anyPermission)
	{
		if (DevicePermissions.isRequestSupported() == false)
		{
			return false;
		}

		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null)
		{
			return false;
		}

		return DevicePermissionValidatorUtils.hasDeniedPermissions(activity, permissions, anyPermission);
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasPermission(String permission)
	{
		if (DevicePermissions.isRequestSupported() == false)
		{
			return true;
		}

		final Activity activity = UnityPlayer.currentActivity;
		// Without an activity the answer is false, unlike the unsupported case above, so callers
		// see not granted rather than granted.
		if (activity == null)
		{
			return false;
		}

		return DevicePermissionValidatorUtils.hasPermission(activity, permission);
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasPermissions(String[] permissions, boolean anyPermission)
	{
		if (DevicePermissions.isRequestSupported() == false)
		{
			return true;
		}

		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null)
		{
			return false;
		}

		return DevicePermissionValidatorUtils.hasPermissions(activity, permissions, anyPermission);
	}

	public void requestPermission(int requestId, String permission)
	{
		requestPermissions(requestId, new String[] { permission });
	}

	public void requestPermissions(int requestId, String[] permissions)
	{
		// Compatible
		if (DevicePermissions.isRequestSupported() == false)
		{
			DevicePermissionLoggerUtils.v(TAG, "[requestPermissions] " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.M);
			this.requestNotSupported(requestId, permissions);
			return;
		}

		// Activity
		final Activity activity = UnityPlayer.currentActivity;
		// With no activity to start from, the request is dropped and Unity gets no callback for
		// it.
		if (activity == null)
		{
			return;
		}

		// If the permission activity is already in front, the request is added to its list, an
		// existing requestId is reused, and it is asked there instead of starting a second activity.
		if (DevicePermissionsControllerActivity.class.isInstance(activity))
		{
			final DevicePermissionsControllerActivity permissionsActivity = (DevicePermissionsControllerActivity)activity;
			permissionsActivity.validatePermissionRequest(permissionsActivity.createOrRetrieveRequest(requestId, permissions));
			return;
		}

		// Activity Controller
		final Intent intent = new Intent(activity, DevicePermissionsControllerActivity.class);

		// These keys must match the ones onCreate of DevicePermissionsControllerActivity reads.
		intent.putExtra("permissions", permissions);
		intent.putExtra("requestId", requestId);

		final String callbackObjectName = this.getGameObjectCallbackName();
		// A missing name is left out, so the activity reads it back as null.
		if (callbackObjectName != null)
		{
			intent.putExtra("gameObjectCallbackName", callbackObjectName);
		}

		final String callbackMethodName = this.getMethodCallbackName();
		if (callbackMethodName != null)
		{
			intent.putExtra("methodCallbackName", callbackMethodName);
		}

		// The new activity comes to the front, and its onCreate asks Android for the permissions.
		activity.startActivity(intent);
	}

	/**
	 * The name is read at each request, so a change affects only later requests.
	 */
	public void setGameObjectCallbackName(String callbackObjectName)
	{
		_gameObjectCallbackName = callbackObjectName;
	}

	public void setMethodCallbackName(String callbackMethodName)
	{
		_methodCallbackName = callbackMethodName;
	}

}
