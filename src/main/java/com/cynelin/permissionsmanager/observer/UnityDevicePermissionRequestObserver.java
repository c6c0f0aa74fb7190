/*
 * Reports a finished permission request to Unity by sending a small JSON string to a named
 * GameObject method through UnityPlayer.UnitySendMessage. The target names are set with chained
 * setters after create(). If the JSON or either name is null, nothing is sent and only an error is
 * logged.
 */
package com.cynelin.permissionsmanager.observer;

import com.unity3d.player.UnityPlayer;
import com.cynelin.permissionsmanager.request.IDevicePermissionRequest;
import com.cynelin.permissionsmanager.utils.DevicePermissionLoggerUtils;

@SuppressWarnings("WeakerAccess,unused")
public class UnityDevicePermissionRequestObserver implements IDevicePermissionRequestObserver
{

	final static String TAG = UnityDevicePermissionRequestObserver.class.getSimpleName();
	
	public static UnityDevicePermissionRequestObserver create()
	{
		return new UnityDevicePermissionRequestObserver();
	}

	private String _gameObjectCallbackName;
	private String _methodCallbackName;

	private void sendJson(String json)
	{
		// Just-in-case
		if(json == null)
		{
			DevicePermissionLoggerUtils.e(TAG, "[sendJson] No data defined");
			return;
		}

		final String callbackObjectName = this.getGameObjectCallbackName();

		// Just-in-case
		if(callbackObjectName == null)
		{
			DevicePermissionLoggerUtils.e(TAG, "[sendJson] No callback object defined");
			return;
		}

		final String callbackMethodName = this.getMethodCallbackName();

		// Just-in-case
		if(callbackMethodName == null)
		{
			DevicePermissionLoggerUtils.e(TAG, "[sendJson] No callback method defined");
			return;
		}

		DevicePermissionLoggerUtils.d(TAG, "Sending callbackObjectName:" + callbackObjectName + " callbackMethodName:" + callbackMethodName + " json:" + json);
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, json);
	}

	public String getGameObjectCallbackName()
	{
		return _gameObjectCallbackName;
	}

	public String getMethodCallbackName()
	{
		return _methodCallbackName;
	}

	@Override
	public void onRequestComplete(IDevicePermissionRequest request )
	{
		// Built by concatenation. For requestId 7 the text is {  "requestId": 7,   "result": R},
		// where R is the result's string form inserted without quotes, so the Unity side must
		// parse that shape.
		final String json =
			"{" +
				"  \"requestId\": " + request.getRequestId() + ", " +
				"  \"result\": " + request.getResult() +
			"}";

		this.sendJson(json);
	}


	/**
	 * Returns this so setters can chain after create().
	 */
	public UnityDevicePermissionRequestObserver setGameObjectCallbackName(String callbackObjectName)
	{
		_gameObjectCallbackName = callbackObjectName;
		return this;
	}

	public UnityDevicePermissionRequestObserver setMethodCallbackName(String callbackMethodName)
	{
		_methodCallbackName = callbackMethodName;
		return this;
	}

}
