/*
 * Read access to a request's permissions and id, plus a writable result code.
 */
package com.cynelin.permissionsmanager.request;

public interface IDevicePermissionRequest
{
    String[] getPermissions();

    int getRequestId();

    int getResult();

    void setResult(int result);
}
