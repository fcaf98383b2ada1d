/*
 * Feeds a file or a whole directory tree to Android's media scanner. The constructor only builds
 * the connection, bound to an inner client, and does not call connect. Once connected, the client
 * walks target recursively, scanning each regular file and counting it in pendingScans; each
 * completion lowers the count, and the last one disconnects. target must be set before the
 * connection is made, or nothing is scanned.
 */
package app.ui.dialog;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import app.log.LogHelper;

import java.io.File;

public class MediaScanner {
    public MediaScannerConnection connection = null;
    public ScannerClient client = null;

    public File target = null;
    public String mimeType = null;
    public int pendingScans = 0;

    public MediaScanner(Context context) {

        if (null == client)
            client = new ScannerClient();

        if (null == connection)
            connection = new MediaScannerConnection(context, client);

    }

    public class ScannerClient implements
            MediaScannerConnection.MediaScannerConnectionClient {

        // Synchronized with onScanCompleted, so no completion is counted before the whole tree has
        // been handed to the connection.
        @Override
        public synchronized void onMediaScannerConnected() {

            if (null == target)
                return;

            scanRecursively(target, mimeType);

        }

        public final void scanRecursively(File target, String mimeType) {
            String path = target.getAbsolutePath();
            StringBuilder logBuilder = LogHelper.newBuilder("scan ");
            logBuilder.append(path);
            Log.i("MediaScanner", logBuilder.toString());
            if (target.isFile()) {
                pendingScans++;
                connection.scanFile(path, null);
            } else {
                // listFiles returns null for a directory that cannot be read, and such a directory
                // is skipped. mimeType is passed down the recursion, but scanFile always receives
                // null as the type.
                if (target.listFiles() == null)
                    return;
                for (File child : target.listFiles())
                    scanRecursively(child, mimeType);
            }
        }

        @Override
        public synchronized void onScanCompleted(String path, Uri uri) {
            // Disconnects once every file that was handed to the connection has completed.
            if (--pendingScans == 0)
                connection.disconnect();
        }
    }
}
