/*
 * Checks the About screen end to end: the first five list rows and the feedback row's icon, the
 * mail intent that tapping feedback sends, the toast shown when no app can take that intent, and
 * the permission page opened from the sixth row.
 */
package cn.calvitec.google2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.calvitec.google2.R;
import cn.calvitec.google2.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** About: the app's facts, feedback by mail and the permission page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void rowsFeedbackAndPermissionPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<Object> contents = new ArrayList<>();
        for (int row = 0; row < 5; row++) {
            contents.add(about.items.get(row).get("about_list_content"));
        }
        assertEquals(List.of(about.getString(R.string.about_activity_app_name), "1.0", "1",
                about.getString(R.string.about_activity_copyright), about.getString(R.string.about_activity_feedback)), contents);
        assertEquals(R.drawable.feedback, about.items.get(4).get("about_list_icon"));

        about.listView.performItemClick(null, 4, 4);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        // With activity checking on, an intent that no registered activity resolves is not
        // started, so the second tap on the feedback row must fall back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.listView.performItemClick(null, 4, 4);
        assertEquals(about.getString(R.string.about_activity_mail_app_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());

        about.listView.performItemClick(null, 5, 5);
        WebViewActivity web = TestSupport.next(about, WebViewActivity.class);
        assertEquals("file:///android_asset/permission_cn.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
