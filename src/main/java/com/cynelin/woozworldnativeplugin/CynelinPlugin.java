/*
 * Static bridge that Unity calls into. It keeps a referrer string and a launch URI in static
 * fields; setters fill them, getters return an empty string while they are unset, and the clear
 * methods reset them to null. It also asks the media scanner to index a single file and reports
 * the public Pictures directory path.
 */
package com.cynelin.woozworldnativeplugin;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CynelinPlugin {

    private static String _referrer;

    public static void clearReferrer() {
        _referrer = null;
    }

    private static String LOG_TAG = "CynelinPlugin";
    /**
     * Filled by CynelinReceiverActivity from the launching intent's data and kept until
     * clearURI().
     */
    private static String _uriFromIntent;

    public static void clearURI() {
        _uriFromIntent = null;
    }

    public static String getReferrer() {
        // Never returns null, so callers can test for an empty string.
        return _referrer == null ? "" : _referrer;
    }

    public static String getURI() {
        return _uriFromIntent == null ? "" : _uriFromIntent;
    }

    public static void refresh(String filePath) {
        // No MIME type is passed. Completion is only logged under the tag refresh, and nothing is
        // reported back to Unity.
        MediaScannerConnection.scanFile(UnityPlayer.currentActivity.getApplicationContext(),
                new String[] { filePath }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("refresh", "finished scanning " + path);
                    }
                });
    }

    public static String returnImagePath(){

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    }

    public static void setReferrer(String referrer) {
        _referrer = referrer;
    }

    public static void setURI(String uri) {
        Log.v(LOG_TAG, "set URI"+uri);
        _uriFromIntent = uri;
    }
}
