/*
 * Checks the shortcut screen, where each radio button sets CalviTec.outputWidth and outputHeight
 * from the source's aspect ratio. Next then starts TranscodeActivity, first asks through a dialog,
 * or refuses with a toast. One test converts end to end and probes the written file. The other two
 * stop at the started intent, or at the lack of one.
 */
package cn.calvitec.google2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;

import cn.calvitec.google2.R;
import cn.calvitec.google2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Shortcut mode: a fixed short side from 240p to 1080p. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetCalviTec();
        TestSupport.bindTranscodeService();
    }

    @Test
    public void chosenSizeIsWritten() throws Exception {
        MainActivity main = TestSupport.openVideo(TestSupport.makeVideo("clip.mp4", 640, 360, true));
        main.shortcutButton.performClick();
        ShortcutActivity shortcut = TestSupport.next(main, ShortcutActivity.class);
        // Opening the screen shows the source size and already sets outputWidth to the source
        // width before any choice is made.
        assertEquals("640x360", shortcut.sourceResolutionText.getText().toString());
        assertEquals(640, CalviTec.outputWidth);

        // 240p keeps the 640:360 ratio, so 640 * 240 / 360 = 426.67, and the probe below expects
        // 426.
        shortcut.radio240p.performClick();
        shortcut.nextButton.performClick();
        TranscodeActivity transcode = TestSupport.next(shortcut, TranscodeActivity.class);
        transcode.doTranscodeButton.performClick();
        TestSupport.waitUntil(() -> transcode.transcodeState == 102);

        // The output name is the source name with _MIO added, written under cn.calvitec/vout.
        File output = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout/clip_MIO.mp4");
        assertEquals("h264|video|426|240\naac|audio\nmov,mp4,m4a,3gp,3g2,mj2", TestSupport.probe(output));
    }

    @Test
    public void choiceAboveTheSourceAsksFirst() {
        // The source size is set directly, since this test never converts a file.
        CalviTec.sourceWidth = 640;
        CalviTec.sourceHeight = 360;
        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        shortcut.radio720p.performClick();
        // Choosing 720p above the 360-line source sets 1280x720 at once (640 * 720 / 360 = 1280),
        // before anything is confirmed.
        assertEquals(1280, CalviTec.outputWidth);
        assertEquals(720, CalviTec.outputHeight);

        shortcut.nextButton.performClick();
        // Next with a size larger than the source opens a dialog, and cancelling it starts no
        // activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertNull(shadowOf(shortcut).getNextStartedActivity());

        // Each press of Next asks again, and confirming starts TranscodeActivity.
        shortcut.nextButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(TranscodeActivity.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sourceOfSizeZeroIsRefused() {
        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        // With no source size set, opening the screen already shows one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        shortcut.nextButton.performClick();
        // Next still opens the dialog, but confirming only adds the source error toast and starts
        // nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(shortcut.getString(R.string.shortcut_activity_error_source_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shortcut).getNextStartedActivity());
    }
}
