/*
 * Scan completion callback that only logs the scanned path and the resulting content URI at info
 * level.
 */
package app.ui.dialog;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("*******", "Scanned " + path + ":");
            Log.i("*******", "-> uri=" + uri);
        }
}
