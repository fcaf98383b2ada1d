/*
 * Drives MainActivity under Robolectric through the storage notice on first run and the probing of
 * a picked file into CalviTec's static fields and the labels. It also covers refusing a file that
 * is not a video and the three mode buttons that set CalviTec.workMode and start their screens.
 * Each test starts from cleared CalviTec fields and a bound Transcode service.
 */
package cn.calvitec.google2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import cn.calvitec.google2.R;
import cn.calvitec.google2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** First run and choosing a video on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // CalviTec's fields are static and outlive each test in the same JVM, so they are cleared
        // before the activity reads them.
        TestSupport.resetCalviTec();
        TestSupport.bindTranscodeService();
    }

    @Test
    public void storageNoticeOkAsksForStorage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without storage permissions granted, setup shows the notice, which is the latest dialog
        // here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.main_activity_dialog_ok_btn_id).performClick();

        assertFalse(dialog.isShowing());
        // Its OK button dismisses the dialog and asks for read and write external storage
        // together, in that order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void noStorageNoticeOnceGranted() {
        // Granting write access alone is enough for setup to show no dialog at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickedVideoIsProbedAndShown() throws Exception {
        File plain = TestSupport.makeVideo("plain.mp4", 320, 240, true);
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // Remuxes the clip with stream copy and adds rotate=90 metadata to the video stream, so
        // the probed rotation can be checked while codecs and size stay as made: h264 and aac at
        // 320x240.
        TestSupport.run("ffmpeg", "-y", "-v", "error", "-i", plain.getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=90", video.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openVideoButton.performClick();
        TestSupport.pickVideo(main, video);

        assertEquals(video.getPath(), CalviTec.inputFilePath);
        assertEquals(video.length(), CalviTec.inputFileSize);
        // Width and height are stored as 320 and 240, not swapped for the rotation.
        assertEquals(320, CalviTec.sourceWidth);
        assertEquals(240, CalviTec.sourceHeight);
        assertTrue(CalviTec.rotation, CalviTec.rotation.contains("90"));
        assertTrue(CalviTec.sourceFormat, CalviTec.sourceFormat.contains("mp4"));
        assertEquals("h264", CalviTec.sourceVcodec);
        assertEquals("aac", CalviTec.sourceAudioCodec);
        assertEquals("320x240", CalviTec.sourceResolution);
        assertTrue(text(main, R.id.main_activity_file_name_text_view_id).endsWith("clip.mp4"));
        assertTrue(text(main, R.id.main_activity_file_size_text_view_id).endsWith("KB"));
        assertTrue(text(main, R.id.main_activity_resolution_text_view_id).endsWith("320x240"));
    }

    @Test
    public void fileThatIsNotAVideoIsRefused() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("not a video");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openVideoButton.performClick();
        TestSupport.pickVideo(main, notes);

        // The refused file leaves inputFilePath at the null the reset put there, and the file name
        // label stays empty.
        assertNull(CalviTec.inputFilePath);
        assertEquals(main.getString(R.string.main_activity_not_video_toast_text), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.main_activity_file_name_text_view_id));
    }

    @Test
    public void workModeButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each mode button stores its number before starting its screen: auto 0 to
        // TranscodeActivity, shortcut 1 to ShortcutActivity, pro 2 to FunctionActivity.
        main.autoButton.performClick();
        assertEquals(0, CalviTec.workMode);
        assertEquals(TranscodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.shortcutButton.performClick();
        assertEquals(1, CalviTec.workMode);
        assertEquals(ShortcutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.proButton.performClick();
        assertEquals(2, CalviTec.workMode);
        assertEquals(FunctionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
