/*
 * Holds one permission request: the permission names and a request id, set through chained setters
 * after create(), plus a result code that is filled in later through setResult, with DeniedCode
 * and GrantedCode as its two named values.
 */
package com.cynelin.permissionsmanager.request;

@SuppressWarnings("UnusedReturnValue")
public class DevicePermissionRequest implements IDevicePermissionRequest
{
    public static final int DeniedCode = 1;
    public static final int GrantedCode = 2;

    private String[] _permissions;
    private int _requestId;
    /**
     * Starts at 0, which matches neither DeniedCode nor GrantedCode, until setResult is called.
     */
    private int _result;

    public static DevicePermissionRequest create()
    {
        return new DevicePermissionRequest();
    }

    @Override public String[] getPermissions()
    {
        return _permissions;
    }

    @Override public int getRequestId()
    {
        return _requestId;
    }

    @Override public int getResult()
    {
        return _result;
    }

    public DevicePermissionRequest setPermissions(String[] permissions)
    {
        // The array reference is stored as given, so later changes the caller makes to it show
        // through getPermissions.
        _permissions = permissions;
        return this;
    }

    public DevicePermissionRequest setRequestId(int requestId)
    {
        _requestId = requestId;
        return this;
    }

    @Override public void setResult(int result)
    {
        _result = result;
    }
}
