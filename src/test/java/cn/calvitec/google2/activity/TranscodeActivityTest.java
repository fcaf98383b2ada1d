/*
 * Drives TranscodeActivity from MainActivity's auto button through whole conversions and checks
 * several results: what the screen shows, the command it built, the files written under
 * cn.calvitec/vout, and the vibrator, window-flag and notification effects. Each conversion is
 * started with doTranscodeButton and followed by polling until transcodeState is 102. The tests
 * reach that state both after a finished run and after an interrupted one. long.mp4 is used where
 * a test acts while the conversion is still running.
 */
package cn.calvitec.google2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.calvitec.google2.R;
import cn.calvitec.google2.TestSupport;
import cn.calvitec.google2.transcode.Transcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Converting on the transcode screen: auto mode, an existing output, interrupting, the background. */
@RunWith(RobolectricTestRunner.class)
public class TranscodeActivityTest {
    /**
     * Service bound in setUp; its shadow exposes the last foreground notification and whether
     * foreground mode was stopped.
     */
    private Transcode service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetCalviTec();
        service = TestSupport.bindTranscodeService();
    }

    /**
     * Opens the video, picks auto mode and returns the TranscodeActivity that MainActivity
     * started.
     */
    private TranscodeActivity openAuto(File video) {
        MainActivity main = TestSupport.openVideo(video);
        main.autoButton.performClick();
        return TestSupport.next(main, TranscodeActivity.class);
    }

    /**
     * Blocks until state 102, so callers can read progress, arguments and output files afterwards.
     */
    private static void convert(TranscodeActivity activity) throws Exception {
        activity.doTranscodeButton.performClick();
        TestSupport.waitUntil(() -> activity.transcodeState == 102);
    }

    /**
     * Expected output location under external storage.
     */
    private static File vout(String name) {
        return new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout/" + name);
    }

    @Test
    public void autoModeWritesTheAutomaticSize() throws Exception {
        TranscodeActivity activity = openAuto(TestSupport.makeVideo("clip.mp4", 900, 600, true));
        convert(activity);

        // A finished run shows 100% and the done text.
        assertEquals("100%", activity.progressTextView.getText().toString());
        assertEquals(activity.getString(R.string.transcode_activity_done_transcoding_text), activity.transcodingTextView.getText().toString());
        // 900x600 is reduced to two thirds; a high quality CRF for a small file, AAC audio
        String args = Arrays.toString(Arrays.copyOf(activity.commandArgs, activity.commandIndex));
        assertTrue(args, args.contains("scale=600:400, -c:v, libx264, -preset, medium, -crf, 23, -c:a, aac"));
        // The probe expects H.264 video at 600x400, AAC audio and the MP4 family container in
        // clip_MIO.mp4.
        assertEquals("h264|video|600|400\naac|audio\nmov,mp4,m4a,3gp,3g2,mj2", TestSupport.probe(vout("clip_MIO.mp4")));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With no setting changed, the finish vibrates for 1000 ms and the window keeps the screen
        // on.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void shortNameTagAndQuarterTurnShapeTheOutput() throws Exception {
        MainActivity main = TestSupport.openVideo(TestSupport.makeVideo("clip.mp4", 900, 600, false));
        // Rotation and tag are set between opening the video and choosing auto mode, so they are
        // in place when the transcode screen builds its output name and scale.
        CalviTec.rotation = "270";
        CalviTec.outputNameTag = "abc";
        main.autoButton.performClick();
        TranscodeActivity activity = TestSupport.next(main, TranscodeActivity.class);
        // The tag takes the place of MIO in the output name.
        assertEquals("/cn.calvitec/vout/clip_abc.mp4", activity.outFilePathEditText.getText().toString());
        convert(activity);
        String args = Arrays.toString(Arrays.copyOf(activity.commandArgs, activity.commandIndex));
        // A 270 rotation swaps the 600x400 target to scale=400:600.
        assertTrue(args, args.contains("scale=400:600"));
    }

    @Test
    public void existingOutputIsRenamedOnCancelAndOverwrittenOnConfirm() throws Exception {
        TranscodeActivity activity = openAuto(TestSupport.makeVideo("clip.mp4", 320, 240, true));
        convert(activity);
        File first = vout("clip_MIO.mp4");
        assertTrue(first.exists());

        // Each click on an existing target opens a dialog, and cancel converts to the next free
        // numbered name. clip_MIO.mp4 exists, so the run gives (1); (1) then exists, so the next
        // gives (2). The path field follows each new name.
        for (String name : new String[]{"clip_MIO(1).mp4", "clip_MIO(2).mp4"}) {
            activity.doTranscodeButton.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.custom_dialog_cancel_button_id).performClick();
            TestSupport.waitUntil(() -> activity.transcodeState == 102);
            assertTrue(name, vout(name).exists());
            assertEquals("/cn.calvitec/vout/" + name, activity.outFilePathEditText.getText().toString());
        }

        File last = vout("clip_MIO(2).mp4");
        // The timestamp is set to 0 so that an overwrite shows up as a changed lastModified.
        assertTrue(last.setLastModified(0));
        activity.doTranscodeButton.performClick();
        // Confirm writes over clip_MIO(2).mp4 in place instead of creating clip_MIO(3).mp4.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        TestSupport.waitUntil(() -> activity.transcodeState == 102);
        assertNotEquals(0, last.lastModified());
        assertFalse(vout("clip_MIO(3).mp4").exists());
    }

    @Test
    public void interruptAsksThenStopsFfmpeg() throws Exception {
        TranscodeActivity activity = openAuto(TestSupport.makeVideo("long.mp4", 1280, 720, 20, false));
        activity.doTranscodeButton.performClick();

        // While converting, each of these seven buttons only shows the busy toast and starts
        // nothing. The reset before each click makes the latest toast come from that click.
        for (View button : new View[]{activity.doTranscodeButton, activity.playVideoButton, activity.videoInfoButton,
                activity.shareButton, activity.manageVoutButton, activity.moreButton, activity.backToMainButton}) {
            ShadowToast.reset();
            button.performClick();
            assertEquals(activity.getString(R.string.transcode_activity_doing_toast_text), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The previous button asks first; cancelling leaves the activity open and the conversion
        // running.
        activity.prevButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertFalse(activity.isFinishing());
        // Back also asks; confirming stops ffmpeg, the run ends on the failure text, and the
        // activity stays open.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        TestSupport.waitUntil(() -> activity.transcodeState == 102);

        assertEquals(activity.getString(R.string.transcode_activity_transcode_failure_text), activity.transcodingTextView.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingWhileConvertingShowsProgressNotification() throws Exception {
        File video = TestSupport.makeVideo("long.mp4", 1280, 720, 20, false);
        MainActivity main = TestSupport.openVideo(video);
        main.autoButton.performClick();
        // Built by hand from MainActivity's started intent, so the test holds the controller it
        // needs to pause and resume.
        ActivityController<TranscodeActivity> controller =
                Robolectric.buildActivity(TranscodeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TranscodeActivity activity = controller.get();
        activity.doTranscodeButton.performClick();
        // Pausing during a conversion puts the service in the foreground with the titled
        // notification.
        controller.pause();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(activity.getString(R.string.transcode_activity_service_notify_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // While paused, the progress in the notification posted under NOTIFY_ID rises above 0.
        TestSupport.waitUntil(() -> shadowOf(activity.getSystemService(android.app.NotificationManager.class))
                .getNotification(service.NOTIFY_ID).extras.getInt(Notification.EXTRA_PROGRESS) > 0);

        // Resuming ends foreground mode.
        controller.resume();
        assertTrue(shadowOf(service).isForegroundStopped());
        // Stops ffmpeg through the binder and waits, so the test does not end with a conversion
        // still running.
        activity.transcodeBinder.exitFFmpegTranscode();
        TestSupport.waitUntil(() -> activity.transcodeState == 102);
    }
}
