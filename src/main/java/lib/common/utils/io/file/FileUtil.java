package lib.common.utils.io.file;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.text.DecimalFormat;

/**
 * File name, type and size helpers shared by the transcode and output screens.
 */
public class FileUtil {

    /**
     * Size as text with two decimals in the largest fitting unit, e.g. 1572864 gives "1.50MB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The thresholds are powers of 1024: 1048576 is 1024² and 1073741824 is 1024³. Sizes under
        // 1024 print without decimals, e.g. "500B". DecimalFormat uses the default locale's
        // decimal separator.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        } else {
            return df.format(size / 1073741824.0) + "GB";
        }
    }

    /**
     * Last path segment without its extension, e.g. "/sdcard/a.b.mp4" gives "a.b"; null when the
     * path names no file.
     */
    public static String getFileNameNoExt(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no '/', so the whole path is taken as the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            name = name.substring(0, dot);
        }
        // A name like ".mp4", or a path ending in '/', leaves nothing behind and gives null.
        return name.length() > 0 ? name : null;
    }

    /**
     * Extension of the last path segment without the dot, e.g. "mp4"; null when it has none.
     */
    public static String getFileType(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last segment is searched, so dots in folder names are ignored; a trailing dot,
        // as in "a.", gives "" rather than null.
        return dot != -1 ? name.substring(dot + 1) : null;
    }

    /**
     * Has the media scanner look at a deleted file's path, which drops its media store entry, so
     * galleries stop listing it.
     */
    public static void notifyFileDeleted(Context context, String path) {
        // No MIME type and no callback are given, so the scanner infers the type from the path and
        // nobody is told when it finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
