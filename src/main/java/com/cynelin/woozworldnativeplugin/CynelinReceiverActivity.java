/*
 * Entry activity that stores the URI it was launched with through CynelinPlugin.setURI and then
 * starts the AndroidPlugin activity.
 */
package com.cynelin.woozworldnativeplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.onevcat.uniwebview.AndroidPlugin;

public class CynelinReceiverActivity extends Activity {
    private static String LOG_TAG = "CynelinReceiver";

    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // requestWindowFeature has to run before any content is added to the window, so it comes
        // straight after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.v(LOG_TAG, "get uri from receiver");

        Intent intent = getIntent();

        // The intent's URI, if any, is stored for later reads through CynelinPlugin.getURI().
        if(intent != null)
        {
            // When the intent carries no data, an earlier stored URI is left in place rather than
            // cleared.
            Uri data = intent.getData();
            if(data != null)
                CynelinPlugin.setURI(data.toString());
        }

        Log.v(LOG_TAG, "Launch main activity");

        // This activity does not call finish, so it stays on the back stack beneath the one it
        // starts.
        startActivity(new Intent(getApplication(), AndroidPlugin.class));
    }

}
