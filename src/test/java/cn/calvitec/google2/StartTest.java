/*
 * Launches the app's launcher activity and checks that it consumes back and starts nothing in its
 * first 900 ms. By 1000 ms it must have finished and opened MainActivity, with the open-video
 * button shown.
 */
package cn.calvitec.google2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cn.calvitec.google2.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: the launcher activity, after its second, hands over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSplashOpensMainScreen() throws Exception {
        TestSupport.bindTranscodeService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.calvitec.google2");
        // The splash class comes from the package's launch intent, so the test follows whichever
        // activity the manifest marks as the launcher.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The clock is advanced in two steps to pin the handover between 900 and 1000 ms after
        // setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());

        MainActivity main = TestSupport.next(splash, MainActivity.class);
        System.out.println("Main screen: " + TestSupport.texts(main.getWindow().getDecorView()));
        // Printing the latest dialog expects one to exist; the main screen opens one in onCreate
        // when write storage permission is not granted.
        System.out.println("Dialog: " + TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(main.findViewById(R.id.main_activity_open_video_btn_id).isShown());
    }
}
