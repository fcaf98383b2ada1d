/*
 * Runs the transcode screen past a finished job: playing, inspecting, sharing and managing the
 * output, the back button that closes the step screens, and the more popup's four entries. The
 * first test transcodes a real ffmpeg clip in auto mode. It then feeds the output's real duration
 * to the shadow retriever before opening the info dialog.
 */
package cn.calvitec.google2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import cn.calvitec.google2.R;
import cn.calvitec.google2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** What the transcode screen offers once the output is written. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetCalviTec();
        TestSupport.bindTranscodeService();
    }

    @Test
    public void outputCanBePlayedInspectedSharedAndManaged() throws Exception {
        MainActivity main = TestSupport.openVideo(TestSupport.makeVideo("clip.mp4", 320, 240, true));
        main.autoButton.performClick();
        TranscodeActivity transcode = TestSupport.next(main, TranscodeActivity.class);
        transcode.doTranscodeButton.performClick();
        // Waits until transcodeState is 102, after which outputPath names the written file.
        TestSupport.waitUntil(() -> transcode.transcodeState == 102);
        File output = new File(transcode.outputPath);

        transcode.playVideoButton.performClick();
        Intent play = shadowOf(transcode).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(new File(transcode.outputPath)), play.getData());
        assertEquals("video/*", play.getType());

        // The media framework's figures for the output, as ffprobe reads them
        String duration = TestSupport.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", output.getPath()).trim();
        // Maps any file descriptor data source to the output's path, so the metadata below is
        // found whichever way the retriever is fed.
        DataSource.setFileDescriptorTransform((fd, offset) -> output.getPath());
        ShadowMediaMetadataRetriever.addMetadata(output.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(duration) * 1000)));
        transcode.videoInfoButton.performClick();
        // Advances the main looper 100 ms so that work the button posted runs before the dialog's
        // texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> info = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("Name: clip_MIO.mp4", info.get(0));
        assertTrue(info.get(1), info.get(1).matches("Size: [0-9.]+KB"));
        // The ratio is input size over output size with two decimals; for example, 60000 over
        // 20000 bytes reads 3.00.
        assertEquals("Compression ratio: " + String.format("%.2f", CalviTec.inputFileSize / (double) output.length()), info.get(2));
        assertEquals("Duration: 00:00:01", info.get(3));
        // In auto mode the 320x240 source comes out at 212x160.
        assertEquals("Resolution: 212x160", info.get(4));
        assertTrue(info.get(5), info.get(5).matches("Date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Path: " + output.getPath(), info.get(6));

        transcode.shareButton.performClick();
        Intent chooser = shadowOf(transcode).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps the send intent in a chooser, and the inner intent carries the output's
        // file URI as its stream.
        assertEquals(Uri.fromFile(output), share.getParcelableExtra(Intent.EXTRA_STREAM));

        transcode.manageVoutButton.performClick();
        assertEquals(ManageVoutActivity.class.getName(), shadowOf(transcode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backToMainClosesEveryStepScreen() {
        FunctionActivity function = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        FormatActivity format = Robolectric.buildActivity(FormatActivity.class).setup().get();
        TranscodeActivity transcode = Robolectric.buildActivity(TranscodeActivity.class).setup().get();
        // The step screens and the main screen are all live before the back button is pressed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        transcode.backToMainButton.performClick();
        // Idles the main looper before checking, so any work the click queued has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(function.isFinishing());
        assertTrue(format.isFinishing());
        assertTrue(transcode.isFinishing());
        // The three step screens, transcode included, are finishing, while MainActivity stays.
        assertFalse(main.isFinishing());
    }

    @Test
    public void morePopupOffersShareJoinSettingsAbout() {
        TranscodeActivity transcode = Robolectric.buildActivity(TranscodeActivity.class).setup().get();
        int[] entries = {R.id.more_popup_window_share_app_text_view_id, R.id.more_popup_window_joinqq_text_view_id,
                R.id.more_popup_window_settings_text_view_id, R.id.more_popup_window_about_text_view_id};
        // Each started intent is identified by its target class, else its action, else its URI
        // scheme; these values line up with the entries above.
        String[] started = {Intent.ACTION_CHOOSER, "mqqopensdkapi", SettingsActivity.class.getName(), AboutActivity.class.getName()};
        for (int i = 0; i < entries.length; i++) {
            // Each click closes the popup, so it is opened again for every entry and the latest
            // popup is taken.
            transcode.moreButton.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(entries[i]).performClick();
            assertFalse(popup.isShowing());
            Intent intent = shadowOf(transcode).getNextStartedActivity();
            assertEquals(started[i], intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.getAction() != null ? intent.getAction() : intent.getScheme());
        }
    }
}
