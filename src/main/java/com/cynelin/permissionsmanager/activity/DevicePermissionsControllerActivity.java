/*
 * Activity that keeps a list of pending permission requests, asks Android for the permissions not
 * yet granted, and reports each outcome to an observer. onCreate builds the first request and a
 * Unity observer from the Intent extras, then checks every pending request. A request whose
 * permissions are all granted completes at once. Android answers in onRequestPermissionsResult
 * with the requestId as request code, and that code is matched back to the pending request. Each
 * completion removes its request, and the activity finishes itself once the list is empty.
 */
package com.cynelin.permissionsmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynelin.permissionsmanager.observer.IDevicePermissionRequestObserver;
import com.cynelin.permissionsmanager.observer.UnityDevicePermissionRequestObserver;
import com.cynelin.permissionsmanager.request.DevicePermissionRequest;
import com.cynelin.permissionsmanager.request.IDevicePermissionRequest;
import com.cynelin.permissionsmanager.utils.DevicePermissionLoggerUtils;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("WeakerAccess,unused")
public class DevicePermissionsControllerActivity extends Activity
{

	final static String TAG = DevicePermissionsControllerActivity.class.getSimpleName();

	private static DevicePermissionsControllerActivity _instance;

	/**
	 * Set on the first close so finish runs only once, even if several completions empty the list.
	 */
	private boolean _isClosed;
	private IDevicePermissionRequestObserver _observer;
	/**
	 * Pending requests, looked up by requestId. The list is created lazily and set back to null
	 * when cleared, so every reader checks for null first.
	 */
	private ArrayList<IDevicePermissionRequest> _requests;

	private void clearRequests()
	{
		if (_requests == null)
		{
			return;
		}

		_requests.clear();
		_requests = null;
	}

	private void onCloseActivity()
	{
		DevicePermissionLoggerUtils.v(TAG, "[onCloseActivity]");
		
		if (_isClosed)
		{
			// Already closed
			return;
		}

		_isClosed = true;
		this.finish();
	}

	/**
	 * The observer hears the result before the request is dropped, and the close check runs last,
	 * so the activity finishes right after the final request is reported.
	 */
	private void onRequestComplete(IDevicePermissionRequest request, boolean result)
	{
		request.setResult(result ? DevicePermissionRequest.GrantedCode : DevicePermissionRequest.DeniedCode);

		if (_observer != null)
		{
			_observer.onRequestComplete(request);
		}

		this.unregisterRequest(request);
		this.validateActivityState();
	}

	private void registerRequest(IDevicePermissionRequest request)
	{
		DevicePermissionLoggerUtils.v(TAG, "[registerRequest]");
		
		// Container
		if (_requests == null)
		{
			_requests = new ArrayList<>();
		}

		// Save request
		_requests.add(request);
	}

	/**
	 * Linear search that returns the first match. Ids stay unique because createOrRetrieveRequest
	 * reuses an existing match instead of adding a duplicate.
	 */
	private IDevicePermissionRequest retrieveRequestById(int requestId)
	{
		if (_requests == null)
		{
			return null;
		}

		IDevicePermissionRequest request;
		int c = _requests.size();
		for (int i = 0; i < c; i += 1)
		{
			request = _requests.get(i);
			if (request == null)
			{
				continue;
			}
			if (request.getRequestId() == requestId)
			{
				return request;
			}
		}

		return null;
	}

	private void unregisterRequest(IDevicePermissionRequest request)
	{
		if (_requests == null)
		{
			return;
		}

		if (_requests.contains(request) == false)
		{
			return;
		}

		_requests.remove(request);
	}

	private void validateActivityState()
	{
		DevicePermissionLoggerUtils.v(TAG, "[validateActivityState]");
		
		// Any pending request keeps the activity open, including one still waiting on the system
		// dialog.
		if (_requests != null && _requests.size() > 0)
		{
			return;
		}

		this.onCloseActivity();
	}

	public void validatePermissionRequest(IDevicePermissionRequest request)
	{
		DevicePermissionLoggerUtils.v(TAG, "[validatePermissionRequest]");
		
		ArrayList<String> requiredPermissions = null;

		// Get requested permissions
		String[] permissions = request.getPermissions();

		// Find permissions which are not granted
		for (String permission : permissions)
		{
			// Only permissions not yet granted are asked for. If all are already granted, the
			// request completes as granted with no dialog.
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
			{
				if (requiredPermissions == null)
				{
					requiredPermissions = new ArrayList<>();
				}
				requiredPermissions.add(permission);
			}
		}

		// Any required permissions to be requested?
		if (requiredPermissions != null && requiredPermissions.size() > 0)
		{
			// Explain why the permissions are being requested?
			boolean shouldShowRequestPermissionRationale = false;
			String failedPermission = null;

			// Stops at the first permission for which Android suggests a rationale. This only
			// affects logging, and the request goes ahead either way.
			for (String permission : requiredPermissions)
			{
				shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
				if (shouldShowRequestPermissionRationale)
				{
					failedPermission = permission;
					break;
				}
			}

			// Rationale
			if (shouldShowRequestPermissionRationale)
			{
				DevicePermissionLoggerUtils.w(TAG, "[validatePermissionRequest] We've been denied once before. failedPermission:" + failedPermission);
			}

			// Request permissions
			int requestId = request.getRequestId();

			DevicePermissionLoggerUtils.v(TAG, "[validatePermissionRequest] requestPermissions " + requestId);
			// The requestId becomes the request code so the later onRequestPermissionsResult can
			// find this request again.
			ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[requiredPermissions.size()]), requestId);
		}
		else
		{
			DevicePermissionLoggerUtils.v(TAG, "[validatePermissionRequest] no requiredPermissions");
			this.onRequestComplete(request, true);
		}
	}

	private void validatePermissionRequests()
	{
		if (_requests == null || _requests.size() == 0)
		{
			this.validateActivityState();
			return;
		}

		// Walks backwards because a request that completes at once removes itself. Removal then
		// shifts only entries that were already visited.
		for (int i = _requests.size() - 1; i >= 0; i -= 1)
		{
			IDevicePermissionRequest request = _requests.get(i);
			if (request == null)
			{
				continue;
			}

			this.validatePermissionRequest(request);
		}

		this.validateActivityState();
	}

	public IDevicePermissionRequest createOrRetrieveRequest(int requestId, String[] permissions)
	{
		// A pending id returns the existing request and ignores the new permissions. For example,
		// a second call with id 5 gets back the first id-5 request.
		IDevicePermissionRequest request = this.retrieveRequestById(requestId);

		if (request != null)
		{
			return request;
		}

		request = DevicePermissionRequest.create()
				.setRequestId(requestId)
				.setPermissions(permissions);
		this.registerRequest(request);

		return request;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		DevicePermissionLoggerUtils.v(TAG, "[onCreate] Observer: " + _observer);

		// Get request parameters
		final Intent intent = this.getIntent();
		final int requestId = intent.getIntExtra("requestId", -1);
		final String[] permissions = intent.getStringArrayExtra("permissions");

		IDevicePermissionRequest request = this.createOrRetrieveRequest(requestId, permissions);
		if (request == null)
		{
			DevicePermissionLoggerUtils.w(TAG, "Request not found " + requestId);
		}

		// Custom callbacks
		final String gameObjectCallbackName = intent.getStringExtra("gameObjectCallbackName");
		final String methodCallbackName = intent.getStringExtra("methodCallbackName");

		// Observer
		final UnityDevicePermissionRequestObserver observer = UnityDevicePermissionRequestObserver.create()
				.setGameObjectCallbackName(gameObjectCallbackName)
				.setMethodCallbackName(methodCallbackName);

		this.setObserver(observer);

		// Activity
		super.onCreate(savedInstanceState);

		// Verify permissions in activity scope
		this.validatePermissionRequests();
	}

	@Override
	protected void onDestroy()
	{
		DevicePermissionLoggerUtils.v(TAG, "[onDestroy] Observer: " + _observer);

		// Requests still pending here are dropped without a callback, so Unity hears nothing for
		// them.
		this.clearRequests();
		_observer = null;

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		DevicePermissionLoggerUtils.v(TAG, "[onRequestPermissionsResult] " + requestCode + " | " + Arrays.toString(permissions) + " | " + Arrays.toString(grantResults));
		
		// requestCode is the requestId given to requestPermissions. An unknown code is passed on
		// to the base class.
		final IDevicePermissionRequest request = this.retrieveRequestById(requestCode);
		if (request != null)
		{
			// Every permission must be granted for true. An empty grantResults, which Android
			// passes when the interaction is interrupted, is a cancellation and yields false.
			boolean result = grantResults.length > 0;
			for (int grantResult : grantResults)
			{
				if (grantResult != PackageManager.PERMISSION_GRANTED)
				{
					result = false;
					break;
				}
			}
			this.onRequestComplete(request, result);
		}
		else
		{
			DevicePermissionLoggerUtils.w(TAG, "[onRequestPermissionsResult] requestId not found " + requestCode);
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	public DevicePermissionsControllerActivity setObserver(IDevicePermissionRequestObserver observer)
	{
		_observer = observer;
		return this;
	}

}
