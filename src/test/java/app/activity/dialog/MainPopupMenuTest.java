/*
 * Opens the title-bar menu on a VcodecActivity host and checks each entry. Picking one closes the
 * popup and starts the right screen, and the share entry builds a chooser with the expected text.
 * An entry with no resolving app starts nothing, and help opens a WebViewActivity.
 */
package app.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.google2.R;
import cn.calvitec.google2.TestSupport;
import cn.calvitec.google2.activity.AboutActivity;
import cn.calvitec.google2.activity.ManageVoutActivity;
import cn.calvitec.google2.activity.SettingsActivity;
import cn.calvitec.google2.activity.VcodecActivity;
import cn.calvitec.google2.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu that every step screen opens from its title bar. */
@RunWith(RobolectricTestRunner.class)
public class MainPopupMenuTest {

    /**
     * Each call reopens the menu, since picking an entry must dismiss it, and takes the newest
     * popup from the shadow application; getNextStartedActivity consumes the intent, so each call
     * sees only its own entry's start.
     */
    private static Intent choose(VcodecActivity step, int entry) {
        step.moreImageView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(step).getNextStartedActivity();
    }

    @Test
    public void entriesOpenTheirScreens() {
        VcodecActivity step = Robolectric.buildActivity(VcodecActivity.class).setup().get();
        assertEquals(ManageVoutActivity.class.getName(), choose(step, R.id.popup_window_vout_text_view_id).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), choose(step, R.id.popup_window_settings_text_view_id).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), choose(step, R.id.popup_window_about_text_view_id).getComponent().getClassName());

        // The share entry starts a chooser whose wrapped intent carries the text. Checking both
        // the exact joined text and the space before the link means the share string resource must
        // end in a space.
        Intent share = choose(step, R.id.popup_window_share_app_text_view_id).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(step.getString(R.string.transcode_activity_share_app_text)
                + "https://play.google2.com/store/apps/details?id=cn.calvitec.google2", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" https://"));

        // With activity checks on, a start whose intent resolves to no activity throws instead of
        // being recorded, so this entry must neither start anything nor let that exception escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(choose(step, R.id.popup_window_join_qq_text_view_id));
    }

    @Test
    public void helpOpensTheHelpPage() {
        VcodecActivity step = Robolectric.buildActivity(VcodecActivity.class).setup().get();
        step.moreImageView.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_window_help_text_view_id).performClick();
        WebViewActivity help = TestSupport.next(step, WebViewActivity.class);
        assertEquals("file:///android_asset/help_cn.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(help.getString(R.string.help_activity_title_text),
                ((TextView) help.findViewById(R.id.help_activity_help_text_view)).getText().toString());
    }
}
