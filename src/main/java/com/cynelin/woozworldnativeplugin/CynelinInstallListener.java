/*
 * Receives a broadcast and hands its "referrer" string extra to CynelinPlugin.setReferrer after
 * logging it at verbose level.
 */
package com.cynelin.woozworldnativeplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CynelinInstallListener extends BroadcastReceiver {
	
	private static String LOG_TAG = "CynelinInstallListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields null, which is logged and forwarded unchanged.
        String referrer = intent.getStringExtra("referrer");
        Log.v(LOG_TAG, "onReceive:"+referrer);
        CynelinPlugin.setReferrer(referrer);
    }

}
