/*
 * Walks pro mode, where the boxes checked in FunctionActivity decide which steps follow, each step
 * writes its choice to CalviTec's static fields, and the last step leads to TranscodeActivity. One
 * test runs the whole chain through ffmpeg and checks the command tail and the probed output. The
 * others build single steps over preset CalviTec values to check step order, the remove-audio
 * dialog, the resolution recommendation with its upscale warning, and refused codecs.
 */
package cn.calvitec.google2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import java.util.Arrays;

/** Pro mode: the function step, then resolution, quality, format and codec steps. */
@RunWith(RobolectricTestRunner.class)
public class ProModeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetCalviTec();
        TestSupport.bindTranscodeService();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void everyStepReachesTheOutput() throws Exception {
        MainActivity main = TestSupport.openVideo(TestSupport.makeVideo("clip.mp4", 640, 480, true));
        main.proButton.performClick();
        FunctionActivity function = TestSupport.next(main, FunctionActivity.class);
        // Checks every box, remove audio included, so each step is visited.
        for (int id : new int[]{R.id.function_activity_resolution_checkbox_id, R.id.function_activity_quality_checkbox_id,
                R.id.function_activity_format_checkbox_id, R.id.function_activity_vcodec_checkbox_id,
                R.id.function_activity_acodec_checkbox_id, R.id.function_activity_rm_audio_checkbox_id}) {
            click(function, id);
        }
        function.nextButton.performClick();
        // With remove audio checked, next first asks for confirmation; confirming sets
        // CalviTec.removeAudio.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertTrue(CalviTec.removeAudio);

        ResolutionActivity resolution = TestSupport.next(function, ResolutionActivity.class);
        // Source resolution is preselected; 240p turns the 640x480 clip into 320x240, as the scale
        // filter below shows.
        assertTrue(resolution.mSourceRadioButton.isChecked());
        resolution.mRadio240pButton.performClick();
        resolution.mNextStepBtn.performClick();
        VideoQualityActivity quality = TestSupport.next(resolution, VideoQualityActivity.class);
        click(quality, R.id.video_quality_activity_low_radiobutton_id);
        quality.nextButton.performClick();
        FormatActivity format = TestSupport.next(quality, FormatActivity.class);
        click(format, R.id.format_activity_mkv_radiobutton_id);
        format.nextButton.performClick();
        VcodecActivity vcodec = TestSupport.next(format, VcodecActivity.class);
        // This button yields the mpeg4 codec that the command and the probe expect.
        click(vcodec, R.id.vcodec_activity_mp4_radiobutton_id);
        vcodec.nextButton.performClick();
        AcodecActivity acodec = TestSupport.next(vcodec, AcodecActivity.class);
        // An mp3 choice is made, yet with audio removed the command ends in -an.
        click(acodec, R.id.acodec_activity_mp3_radiobutton_id);
        acodec.nextButton.performClick();
        TranscodeActivity transcode = TestSupport.next(acodec, TranscodeActivity.class);
        transcode.doTranscodeButton.performClick();
        // Waits, running the main looper, until transcodeState is 102; only then are the command
        // and the output read.
        TestSupport.waitUntil(() -> transcode.transcodeState == 102);

        // Only the first commandIndex entries of commandArgs take part in the comparison.
        String args = Arrays.toString(Arrays.copyOf(transcode.commandArgs, transcode.commandIndex));
        assertTrue(args, args.endsWith("-vf, scale=320:240, -q:v, 40, -c:v, mpeg4, -an, " + transcode.outputPath + "]"));
        File output = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout/clip_MIO.mkv");
        // The output takes the input's base name plus _MIO and the chosen extension; the probe
        // lists the stream line before the container names.
        assertEquals("mpeg4|video|320|240\nmatroska,webm", TestSupport.probe(output));
    }

    @Test
    public void nextOpensTheFirstCheckedStep() {
        FunctionActivity function = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        // With no box checked, next goes straight to TranscodeActivity.
        function.nextButton.performClick();
        assertEquals(TranscodeActivity.class.getName(), shadowOf(function).getNextStartedActivity().getComponent().getClassName());
        click(function, R.id.function_activity_acodec_checkbox_id);
        click(function, R.id.function_activity_format_checkbox_id);
        function.nextButton.performClick();
        // Although acodec is clicked before format, the format step opens first, so the step order
        // is fixed and does not follow the click order.
        assertEquals(FormatActivity.class.getName(), shadowOf(function).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAudioCancelKeepsTheAudio() {
        // Preset as if remove audio had been chosen earlier, so the box starts checked.
        CalviTec.removeAudioSelected = true;
        FunctionActivity function = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        assertTrue(function.rmAudioCheckBox.isChecked());
        function.nextButton.performClick();
        // Cancel unchecks the box and clears both flags, and next still moves on, here to
        // TranscodeActivity because nothing else is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_button_id).performClick();

        assertFalse(function.rmAudioCheckBox.isChecked());
        assertFalse(CalviTec.removeAudio);
        assertFalse(CalviTec.removeAudioSelected);
        assertEquals(TranscodeActivity.class.getName(), shadowOf(function).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resolutionRecommendsFromTheSourceAndWarnsOnUpscale() {
        CalviTec.sourceWidth = 1280;
        CalviTec.sourceHeight = 720;
        ResolutionActivity resolution = Robolectric.buildActivity(ResolutionActivity.class).setup().get();
        // For a 1280x720 source the 1:2 button is preselected, giving 640x360, with scalePercent
        // 109.
        assertTrue(resolution.mRadio1to2Button.isChecked());
        assertEquals(109, CalviTec.scalePercent);
        assertEquals(640, CalviTec.outputWidth);
        assertEquals(360, CalviTec.outputHeight);

        // 1080p sets width 1920, beyond the 1280 source, so next warns first: cancel starts
        // nothing, and confirm moves on.
        resolution.mRadio1080pButton.performClick();
        assertEquals(1920, CalviTec.outputWidth);
        resolution.mNextStepBtn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertNull(shadowOf(resolution).getNextStartedActivity());
        resolution.mNextStepBtn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(TranscodeActivity.class.getName(), shadowOf(resolution).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codecTheContainerRefusesToastsAndStays() {
        // Preset codes: format 102 with video codec 102 is refused, and then format 104 with audio
        // codec 102.
        CalviTec.outputFormat = 102;
        CalviTec.videoCodec = 102;
        VcodecActivity vcodec = Robolectric.buildActivity(VcodecActivity.class).setup().get();
        vcodec.nextButton.performClick();
        assertEquals(vcodec.getString(R.string.codec_activity_check_vcodec_toast_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vcodec).getNextStartedActivity());

        CalviTec.outputFormat = 104;
        CalviTec.audioCodec = 102;
        AcodecActivity acodec = Robolectric.buildActivity(AcodecActivity.class).setup().get();
        // Both screens toast the same text, so the old toast is cleared; otherwise a stale one
        // would pass the check.
        ShadowToast.reset();
        acodec.nextButton.performClick();
        assertEquals(acodec.getString(R.string.codec_activity_check_vcodec_toast_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(acodec).getNextStartedActivity());
        // Switching to aac makes the pair acceptable, and next moves on.
        click(acodec, R.id.acodec_activity_aac_radiobutton_id);
        acodec.nextButton.performClick();
        assertEquals(TranscodeActivity.class.getName(), shadowOf(acodec).getNextStartedActivity().getComponent().getClassName());
    }
}
