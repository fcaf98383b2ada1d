/*
 * Builds a read-only info screen. onCreate fills a list of row maps (icon, title, text) from
 * resources and from the installed package's info, then binds them through a SimpleAdapter to a
 * list-item layout. Taps on chosen rows open a bundled web page or a mail client. A broadcast
 * receiver registered in onCreate and removed in onDestroy lets any sender of the shared finish
 * action close this screen, and onPause/onResume forward lifecycle events to MobclickAgent. Rows
 * are identified only by list position, so the order in which items are added decides what each
 * tap does.
 */
package cn.calvitec.google2.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.calvitec.google2.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends Activity {
    private final static String TAG = "AboutActivity";
    public ListView listView;
    public SimpleAdapter adapter;
    /**
     * Each map is one row, keyed by the three names passed to the adapter; onCreate clears the
     * list and refills it.
     */
    public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    /**
     * Closes this activity when the finish action registered in onCreate arrives; the other step
     * screens register the same action string, so one broadcast ends them all.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            finish();
        }
    };

    /**
     * Starts WebViewActivity with the page address and title passed in the HELP_URI and HELP_TITLE
     * extras.
     */
    public static void openWebView(AboutActivity aboutActivity, String url, String title) {
        Intent intent = new Intent(aboutActivity, WebViewActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("HELP_URI", url);
        intent.putExtra("HELP_TITLE", title);
        aboutActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any view work so the receiver is live for the whole lifetime;
        // onDestroy must unregister it or the activity leaks.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.google2.finish.activity"));

        // Android requires window features to be requested before setContentView, otherwise it
        // throws; the custom title layout is applied right after the content view.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_about);

        // create title bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.about_activity_title_bar);
        ImageView mBackImageView = (ImageView) findViewById(R.id.about_activity_back_image_view);

        // create button
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mBackImageView onClick");
                finish();
            }
        });

        // Initialize the ListView
        listView = (ListView) findViewById(R.id.aboutList);


        items.clear();

        // icon
        Map<String, Object> item1 = new HashMap<String, Object>();
        item1.put("about_list_icon", R.drawable.icon);
        item1.put("about_list_title", (String) getText(R.string.about_activity_app_name_title));
        item1.put("about_list_content", (String) getText(R.string.about_activity_app_name));
        items.add(item1);

        // version
        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("about_list_icon", R.drawable.version);
        item2.put("about_list_title", (String) getText(R.string.about_activity_app_version_title));
        PackageInfo pInfo;
        String version;

        try {
            // Looks up this app's own installed package; a NameNotFoundException is rethrown as a
            // RuntimeException, so onCreate fails rather than showing an empty version.
            pInfo = getPackageManager().getPackageInfo("cn.calvitec.google2", PackageManager.GET_CONFIGURATIONS);
            version = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
        item2.put("about_list_content", version);
        items.add(item2);

        // date
        Map<String, Object> item0 = new HashMap<>();
        item0.put("about_list_icon", R.drawable.date);
        item0.put("about_list_title", (String) getText(R.string.about_activity_app_date_title));
        PackageInfo pInfo0;
        String date;

        try {
            // Second lookup of the same package; this row shows the integer versionCode as text,
            // so a code of 12 becomes "12".
            pInfo0 = getPackageManager().getPackageInfo("cn.calvitec.google2", PackageManager.GET_CONFIGURATIONS);
            date = String.valueOf(pInfo0.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
        item0.put("about_list_content", date);
        items.add(item0);


        // copyright
        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("about_list_icon", R.drawable.design);
        item3.put("about_list_title", (String) getText(R.string.about_activity_copyright_title));
        item3.put("about_list_content", (String) getText(R.string.about_activity_copyright));
        items.add(item3);

        // feedback
        Map<String, Object> item4 = new HashMap<String, Object>();
        item4.put("about_list_icon", R.drawable.feedback);
        item4.put("about_list_title", (String) getText(R.string.about_activity_feedback_title));
        item4.put("about_list_content", (String) getText(R.string.about_activity_feedback));
        items.add(item4);

        // empty last row
        Map<String, Object> item5 = new HashMap<String, Object>();
        // A row of nulls leaves the icon and both texts unset in the bound views, giving a blank
        // final row that still occupies position 5.
        item5.put("about_list_icon", null);
        item5.put("about_list_title", null);
        item5.put("about_list_content", null);
        items.add(item5);

        // The key array and the view-id array pair by index: icon to aboutListItemPic, title to
        // aboutListItemTitle, content to aboutListItemContent.
        adapter = new SimpleAdapter(this, items, R.layout.activity_about_list_item, new String[]{"about_list_icon", "about_list_title", "about_list_content"}, new int[]{R.id.aboutListItemPic, R.id.aboutListItemTitle, R.id.aboutListItemContent});

        // Bind to our new adapter
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (40 == position) {
                    openWebView(AboutActivity.this, "file:///android_asset/privacy_cn.html", (String) getText(R.string.about_activity_privacy_title));
                } else if (5 == position) {
                    openWebView(AboutActivity.this, "file:///android_asset/permission_cn.html", (String) getText(R.string.about_activity_permission_title));
                } else if (4 == position) {
                    Uri uri = Uri.parse("mailto:support@app.example");
                    // ACTION_SENDTO with a mailto URI offers only mail-capable apps; if none is
                    // installed, startActivity throws ActivityNotFoundException, which is turned
                    // into a long toast.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), getString(R.string.about_activity_mail_app_not_install),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // MobclickAgent.onPause and onResume are called from matching lifecycle callbacks so the
        // library can pair each visit.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
