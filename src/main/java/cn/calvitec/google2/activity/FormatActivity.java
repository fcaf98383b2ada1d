/*
 * Lets the user pick an output container. onCreate shows the source format from CalviTec and
 * preselects the button matching CalviTec.outputFormat. The radio listener stores each choice back
 * there as a numeric code: 101 to 105, and 107 for the webm button. Next calls openNextStep, which
 * reads the mode flags in CalviTec to decide whether the video codec step, the audio codec step or
 * TranscodeActivity comes next. Back and Prev only finish, and the shared finish broadcast,
 * registered in onCreate and unregistered in onDestroy, closes the screen from elsewhere.
 */
package cn.calvitec.google2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calvitec.google2.R;
import cn.calvitec.google2.util.MyRadioGroup;

import com.umeng.analytics.MobclickAgent;

import app.activity.dialog.MainPopupMenu;

/**
 * Container step; the chosen code goes into CalviTec.outputFormat, and the next step depends on the
 * codec-change flags.
 */
public class FormatActivity extends Activity {
    private final static String TAG = "FormatActivity";
    public TextView sourceTextView;
    public ImageView backImageView;
    public ImageView moreImageView;
    public Button prevButton;
    public Button nextButton;

    /**
     * The same finish-action receiver the other step screens register, so one broadcast closes
     * them all.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            finish();
        }
    };

    /**
     * The flags are checked in a fixed order: isVcodecMode wins over isAcodecMode, so with both
     * set the video codec step opens here rather than the audio one.
     */
    public static void openNextStep(FormatActivity activity) {
        // open the next activity
        Intent intent;

        if (CalviTec.isVcodecMode == true) {
            intent = new Intent(activity, VcodecActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            activity.startActivity(intent);
        } else if (CalviTec.isAcodecMode == true) {
            intent = new Intent(activity, AcodecActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            activity.startActivity(intent);
        } else {
            if (CalviTec.isTranscodeMode == true) {
                intent = new Intent(activity, TranscodeActivity.class);
            } else {
                intent = new Intent(activity, TranscodeActivity.class);
            }

            intent.setAction(Intent.ACTION_MAIN);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout work; unregisterReceiver in onDestroy pairs with it.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.google2.finish.activity"));

        // Window features must be requested before setContentView; the title layout is applied
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_format);

        // create title bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.format_activity_title_bar);

        sourceTextView = (TextView) findViewById(R.id.format_activity_source_container_text_view_id);
        sourceTextView.setText(CalviTec.sourceFormat);

        // radio button initial value
        final MyRadioGroup radioGroup = (MyRadioGroup) findViewById(R.id.format_activity_radiogroup_id);

        final RadioButton mp4RadioButton = (RadioButton) findViewById(R.id.format_activity_mp4_radiobutton_id);
        final RadioButton flvRadioButton = (RadioButton) findViewById(R.id.format_activity_flv_radiobutton_id);
        final RadioButton tsRadioButton = (RadioButton) findViewById(R.id.format_activity_ts_radiobutton_id);
        final RadioButton threegpRadioButton = (RadioButton) findViewById(R.id.format_activity_3gp_radiobutton_id);
        final RadioButton mkvRadioButton = (RadioButton) findViewById(R.id.format_activity_mkv_radiobutton_id);
        final RadioButton webmRadioButton = (RadioButton) findViewById(R.id.format_activity_webm_radiobutton_id);

        // Preselects the stored container; any unlisted code selects mp4 and stores 101, so the
        // field and the checked button agree.
        if (CalviTec.outputFormat == 101) {
            radioGroup.check(mp4RadioButton.getId());
        } else if (CalviTec.outputFormat == 102) {
            radioGroup.check(flvRadioButton.getId());
        } else if (CalviTec.outputFormat == 103) {
            radioGroup.check(tsRadioButton.getId());
        } else if (CalviTec.outputFormat == 104) {
            radioGroup.check(threegpRadioButton.getId());
        } else if (CalviTec.outputFormat == 105) {
            radioGroup.check(mkvRadioButton.getId());
        } else if (CalviTec.outputFormat == 107) {
            radioGroup.check(webmRadioButton.getId());
        } else {
            radioGroup.check(mp4RadioButton.getId());
            CalviTec.outputFormat = 101;
        }

        // set radio button listener
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (checkedId == mp4RadioButton.getId()) {
                    CalviTec.outputFormat = 101;
                } else if (checkedId == flvRadioButton.getId()) {
                    CalviTec.outputFormat = 102;
                } else if (checkedId == tsRadioButton.getId()) {
                    CalviTec.outputFormat = 103;
                } else if (checkedId == threegpRadioButton.getId()) {
                    CalviTec.outputFormat = 104;
                } else if (checkedId == mkvRadioButton.getId()) {
                    CalviTec.outputFormat = 105;
                } else if (checkedId == webmRadioButton.getId()) {
                    CalviTec.outputFormat = 107;
                } else {
                    // An id that matches no button falls back to the mp4 code.
                    CalviTec.outputFormat = 101;
                }
            }
        });

        // create button
        backImageView = (ImageView) findViewById(R.id.format_activity_back_image_view);
        moreImageView = (ImageView) findViewById(R.id.format_activity_more_image_view);
        prevButton = (Button) findViewById(R.id.format_activity_prev_btn_id);
        nextButton = (Button) findViewById(R.id.format_activity_next_btn_id);

        backImageView.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mBackImageView onClick");
                finish();
            }
        });

        moreImageView.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mMoreImageView onClick");
                MainPopupMenu popupMenu = new MainPopupMenu(FormatActivity.this, moreImageView);
                popupMenu.show();
            }
        });

        prevButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mPrevStepBtn onClick");
                // Prev only finishes, leaving the stored choice in place.
                finish();
            }
        });

        nextButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mNextStepBtn onClick");

                // open the next activity
                openNextStep(FormatActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
