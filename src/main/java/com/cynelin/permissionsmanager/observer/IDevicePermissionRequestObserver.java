/*
 * Receives a permission request once its result has been set.
 */
package com.cynelin.permissionsmanager.observer;

import com.cynelin.permissionsmanager.request.IDevicePermissionRequest;

@SuppressWarnings("unused")
public interface IDevicePermissionRequestObserver
{
	void onRequestComplete(IDevicePermissionRequest request );
}
