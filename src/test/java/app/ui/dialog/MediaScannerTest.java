/*
 * Builds a directory with a nested video file and points the scanner at that directory. Its log
 * lines must show each directory and the file scanned exactly once, parents before children.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.calvitec.google2.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The media scan that a finished conversion starts. */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    @Test
    public void scansEveryFileUnderTheTarget() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec");
        File output = new File(dir, "vout/clip.mp4");
        // mkdirs returning true means the folders were new, so no earlier files can enter the
        // expected list.
        assertTrue(output.getParentFile().mkdirs());
        assertTrue(output.createNewFile());
        MediaScanner scanner = new MediaScanner(RuntimeEnvironment.getApplication());
        scanner.target = dir;
        scanner.mimeType = "video/*";
        scanner.connection.connect();
        // The wait ends only when the connection is closed, so the scanner has to disconnect after
        // its last scan.
        TestSupport.waitUntil(() -> !scanner.connection.isConnected());

        List<String> scanned = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaScanner")) {
            scanned.add(item.msg);
        }
        assertEquals(List.of("scan " + dir, "scan " + output.getParentFile(), "scan " + output), scanned);
    }
}
