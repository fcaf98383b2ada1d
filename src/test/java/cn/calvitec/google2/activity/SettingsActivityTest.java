/*
 * Checks that clicking each settings row flips its icon and, for the first three rows, writes a
 * boolean into the "CalviTecPreference" shared preferences. It then checks that the next
 * conversion follows those stored values. The test drives the screens in order through
 * TestSupport: it opens a video in MainActivity, chooses auto mode and converts on
 * TranscodeActivity. It then reads the built command arguments, the vibrator shadow and the window
 * flags.
 */
package cn.calvitec.google2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.WindowManager;

import cn.calvitec.google2.R;
import cn.calvitec.google2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Settings: three stored toggles that change the next conversion, and a fourth row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears CalviTec values that earlier tests may have set, and binds the Transcode service
        // that the transcode screen uses.
        TestSupport.resetCalviTec();
        TestSupport.bindTranscodeService();
    }

    @Test
    public void togglesAreStoredAndChangeTheConversion() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(4, settings.settingsList.getAdapter().getCount());
        // One click per row turns each toggle from on to off, so every row ends in the off state.
        for (int row = 0; row < 4; row++) {
            settings.settingsList.performItemClick(null, row, row);
        }
        SharedPreferences prefs = settings.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        // The reads pass true as the default, so a false result proves a value was actually
        // written.
        assertFalse(prefs.getBoolean("isVibrator", true));
        assertFalse(prefs.getBoolean("isKeepScreenOn", true));
        assertFalse(prefs.getBoolean("isHighQualityForSmallFile", true));
        // The fourth row flips its icon but stores no key.
        assertFalse(prefs.contains("isHideVoutIcon"));
        for (int row = 0; row < 4; row++) {
            assertEquals(R.drawable.off, settings.items.get(row).get("settings_list_icon"));
        }
        // A second click on row 0 flips it back to stored true with the on icon. The third click
        // below turns it off again, so the conversion runs with all three toggles off.
        settings.settingsList.performItemClick(null, 0, 0);
        assertTrue(prefs.getBoolean("isVibrator", false));
        assertEquals(R.drawable.on, settings.items.get(0).get("settings_list_icon"));
        settings.settingsList.performItemClick(null, 0, 0);

        MainActivity main = TestSupport.openVideo(TestSupport.makeVideo("clip.mp4", 320, 240, true));
        main.autoButton.performClick();
        TranscodeActivity transcode = TestSupport.next(main, TranscodeActivity.class);
        transcode.doTranscodeButton.performClick();
        TestSupport.waitUntil(() -> transcode.transcodeState == 102);

        String args = Arrays.toString(Arrays.copyOf(transcode.commandArgs, transcode.commandIndex));
        // With the small-file quality toggle off, the 320x240 clip is expected to get CRF 31.
        assertTrue(args, args.contains("-crf, 31"));
        // With vibration off, no vibration time is recorded, and with keep-screen-on off the
        // window flag bit stays clear.
        assertEquals(0, shadowOf((Vibrator) transcode.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(0, transcode.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
