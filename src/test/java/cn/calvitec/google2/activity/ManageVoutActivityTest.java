/*
 * Tests ManageVoutActivity on real files under cn.calvitec/vout: grid order, thumbnails and sizes,
 * and pruning of the thumbnail cache. It also covers selection with delete and share, the timing
 * of select-all against the background scan, and a note that stays closed. Setup copies one ffmpeg
 * clip to three outputs and adds a stray cache file, and open() builds the activity and runs the
 * main looper until the adapter is set.
 */
package cn.calvitec.google2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import cn.calvitec.google2.R;
import cn.calvitec.google2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The outputs screen: grid, selection, delete, share and the note. */
@RunWith(RobolectricTestRunner.class)
public class ManageVoutActivityTest {
    private final File vout = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout");
    private final File cache = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/cache");
    /**
     * Holds the outputs in modification order, a, b, c; grid positions are checked against this
     * list.
     */
    private final List<File> outputs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File video = TestSupport.makeVideo("clip.mp4", 160, 120, false);
        vout.mkdirs();
        cache.mkdirs();
        // Written newest first; each gets a frame as the media framework would give it.
        for (String name : new String[]{"c.mp4", "a.mp4", "b.mp4"}) {
            File output = new File(vout, name);
            Files.copy(video.toPath(), output.toPath());
            // Registers an 8x8 frame at time 1 for this path, so thumbnail extraction yields a
            // Bitmap.
            ShadowMediaMetadataRetriever.addFrame(output.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            File output = new File(vout, name);
            // Gives a, b and c 1000000, 2000000 and 3000000 ms, an order unlike the c, a, b
            // writing order; setLastModified must succeed or the ordering check would prove
            // nothing.
            assertTrue(output.setLastModified(1000000L * (outputs.size() + 1)));
            outputs.add(output);
        }
        // This cache file matches no output, and the first grid load must delete it.
        assertTrue(new File(cache, "gone.cache").createNewFile());
    }

    private static ManageVoutActivity open() throws Exception {
        ManageVoutActivity activity = Robolectric.buildActivity(ManageVoutActivity.class).setup().get();
        // Rows are built off the main thread, so the looper runs until the adapter is set.
        TestSupport.waitUntil(() -> activity.adapter != null);
        return activity;
    }

    private static void tap(ManageVoutActivity activity, int position) {
        activity.gridView.performItemClick(null, position, position);
    }

    @Test
    public void gridListsOutputsOldestFirstWithCachedThumbnails() throws Exception {
        ManageVoutActivity activity = open();
        assertEquals(3, activity.gridView.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            Map<String, Object> row = activity.itemList.get(i);
            // Position i holds outputs.get(i), so a.mp4, the oldest, comes first.
            assertEquals(outputs.get(i).getPath(), row.get("gridview_file_url"));
            assertTrue(row.get("gridview_thumb_nail") instanceof Bitmap);
            assertTrue(row.get("gridview_filesize").toString().endsWith("KB"));
        }
        assertTrue(new File(cache, "a.mp4.cache").exists());
        assertFalse(new File(cache, "gone.cache").exists());

        // a second visit reads the cached thumbnails
        ShadowMediaMetadataRetriever.reset();
        // The frames registered in setup are cleared just above, yet all three rows still load.
        assertEquals(3, open().itemList.size());
    }

    @Test
    public void selectedOutputsAreDeletedAndShared() throws Exception {
        ManageVoutActivity activity = open();
        // With nothing selected, delete and share only show a toast.
        activity.deleteButton.performClick();
        assertEquals(activity.getString(R.string.manage_vout_activity_noselect_toast_text), ShadowToast.getTextOfLatestToast());
        activity.shareButton.performClick();
        assertEquals(activity.getString(R.string.manage_vout_activity_noselect_share_toast_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Select-all toggles: the first press checks the rows, as row 2 shows, and the second
        // clears them.
        activity.allSelectButton.performClick();
        assertEquals(true, activity.itemList.get(2).get("gridview_checkbox"));
        activity.allSelectButton.performClick();
        assertEquals(false, activity.itemList.get(2).get("gridview_checkbox"));

        tap(activity, 0);
        activity.shareButton.performClick();
        // A single selected file goes out as ACTION_SEND inside a chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        tap(activity, 2);
        activity.shareButton.performClick();
        Intent several = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        // With rows 0 and 2 selected, the share is ACTION_SEND_MULTIPLE carrying two stream URIs.
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.deleteButton.performClick();
        // Cancel must leave the files in place; only confirm deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertTrue(outputs.get(0).exists());
        activity.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();

        assertFalse(outputs.get(0).exists());
        assertFalse(outputs.get(2).exists());
        assertTrue(outputs.get(1).exists());
        // After a and c are deleted, b is the only row, now at position 0, and c's deleted path
        // reaches the media scanner.
        assertEquals(1, activity.gridView.getAdapter().getCount());
        assertEquals(outputs.get(1).getPath(), activity.itemList.get(0).get("gridview_file_url"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(outputs.get(2).getPath()));
    }

    @Test
    public void rowsArriveWithTheAdapterAndSelectAllWaitsForThem() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Holds background tasks instead of running them, so select-all is pressed before any rows
        // exist; held.get(0) is then run on this thread.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ManageVoutActivity activity = Robolectric.buildActivity(ManageVoutActivity.class).setup().get();
        activity.allSelectButton.performClick();
        held.get(0).run();
        // the scan is done, but the UI thread's list is filled only when the grid gets its adapter
        assertTrue(activity.itemList.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.gridView.getAdapter().getCount());
        // The earlier select-all press is not applied to rows that arrive later.
        assertEquals(false, activity.itemList.get(0).get("gridview_checkbox"));
    }

    @Test
    public void noteClosesForGood() throws Exception {
        ManageVoutActivity activity = open();
        assertEquals(View.VISIBLE, activity.noteLayout.getVisibility());
        activity.noteCloseImageView.performClick();
        assertEquals(View.GONE, activity.noteLayout.getVisibility());
        // A freshly built activity also hides the note, so the closed state outlives the instance.
        assertEquals(View.GONE, open().noteLayout.getVisibility());
    }
}
