/*
 * Fetches the Play install referrer for a Unity caller. request stores the Unity object and method
 * to call back, builds an InstallReferrerClient from the current Unity activity's application
 * context, and starts the connection with this object as the listener. When setup finishes, an OK
 * result stores the referrer URL in a field that getReferrerUrl returns. The connection is then
 * closed, and the response code is sent to Unity as a string whatever the outcome. getReferrerUrl
 * returns null until an OK result has been handled.
 */
package com.cynelin.woozworldnativeplugin;

import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.unity3d.player.UnityPlayer;

public class CynelinInstallReferrer implements InstallReferrerStateListener
{
    private static String TAG = "CynelinInstallReferrer";
    private InstallReferrerClient _referrerClient;
    private String _callbackUid;
    private String _callbackMethod;
    private String _referrerUrl;

    private void handleReferrer(ReferrerDetails response) {

        String referrerUrl = response.getInstallReferrer();
        Log.v(TAG, "handleReferrer "+referrerUrl);

        _referrerUrl = referrerUrl;

    }

    public String getReferrerUrl() {
        return _referrerUrl;
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.v(TAG, "onInstallReferrerServiceDisconnected");
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {

        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                Log.v(TAG, "Connection established");
                // Connection established.
                try {
                    // Only reached on OK. A RemoteException leaves _referrerUrl unchanged, but the
                    // Unity callback below still runs.
                    ReferrerDetails response = _referrerClient.getInstallReferrer();
                    handleReferrer(response);

                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Log.v(TAG, "API not available on the current Play Store app.");
                // API not available on the current Play Store app.
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Log.v(TAG, "Connection couldn't be established.");
                // Connection couldn't be established.
                break;
        }

        // Runs for every response code, including codes the switch does not list, so the client is
        // released before Unity is told.
        try{
            _referrerClient.endConnection();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Unity gets only the numeric code as text and must call getReferrerUrl separately for the
        // URL.
        UnityPlayer.UnitySendMessage(_callbackUid, _callbackMethod, String.valueOf(responseCode));
    }

    public void request(String callbackUid, String callbackMethod) {

        Log.v(TAG, "Request");

        _callbackUid = callbackUid;
        _callbackMethod = callbackMethod;

        // Each call builds a new client and overwrites the callback fields, so overlapping
        // requests all report to the latest callback target.
        _referrerClient = InstallReferrerClient.newBuilder(UnityPlayer.currentActivity.getApplicationContext()).build();

        // Returns at once; the result arrives later through onInstallReferrerSetupFinished.
        _referrerClient.startConnection(this);
    }

}
