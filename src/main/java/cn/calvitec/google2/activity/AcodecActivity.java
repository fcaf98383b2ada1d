/*
 * Lets the user pick an output audio codec. onCreate reads shared static state from CalviTec (the
 * source audio codec text, the chosen container code and the current codec code) and preselects
 * the matching radio button. The radio listener writes each new choice back to CalviTec.audioCodec
 * as a numeric code. Next calls openTranscode, which turns the codec and container codes into
 * names, shows a toast for a codec the container cannot carry, and otherwise starts
 * TranscodeActivity. Prev and Back only finish, so the shared fields keep their values; the shared
 * finish broadcast closes the screen from elsewhere.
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
import android.widget.Toast;

import cn.calvitec.google2.R;
import cn.calvitec.google2.util.MyRadioGroup;

import com.umeng.analytics.MobclickAgent;

import app.activity.dialog.MainPopupMenu;

/**
 * Audio codec step; selections are written straight into CalviTec static fields.
 */
public class AcodecActivity extends Activity {
    private final static String TAG = "AcodecActivity";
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
     * Reads CalviTec.audioCodec and CalviTec.outputFormat when Next is tapped, so it sees whatever
     * the radio listener last stored.
     */
    public static void openTranscode(AcodecActivity activity) {
        // Stays null for any code outside 101 to 104; a null name fails the 3gp and flv checks
        // below but passes the others.
        String acodecType = null;

        if (CalviTec.audioCodec == 101) {
            acodecType = "aac";
        } else if (CalviTec.audioCodec == 102) {
            acodecType = "mp3";
        } else if (CalviTec.audioCodec == 104) {
            acodecType = "ogg";
        } else if (CalviTec.audioCodec == 103) {
            acodecType = "mp2";
        }

        // check the container and audio codec
        String dstExt;

        if (CalviTec.outputFormat == 101) {
            dstExt = "mp4";
        } else if (CalviTec.outputFormat == 102) {
            dstExt = "flv";
        } else if (CalviTec.outputFormat == 103) {
            dstExt = "ts";
        } else if (CalviTec.outputFormat == 104) {
            dstExt = "3gp";
        } else if (CalviTec.outputFormat == 105) {
            dstExt = "mkv";
        } else {
            // Any other container code, including the 107 that the container step can set, falls
            // back to the source format's name; that name then reaches the default case and is
            // accepted.
            dstExt = CalviTec.sourceFormat;
        }

        boolean validCodecCombination = false;

        // Only 3gp and flv restrict the codec: 3gp needs aac, and flv needs aac or mp3, while mp4,
        // mkv, ts and anything else accept every codec. For example, outputFormat 102 with
        // audioCodec 104 gives dstExt "flv" and acodecType "ogg", so the pair is rejected.
        switch (dstExt) {
            case "mp4":
                validCodecCombination = true;
                break;
            case "3gp":
                if ("aac".equals(acodecType))
                    validCodecCombination = true;
                break;
            case "mkv":
                validCodecCombination = true;
                break;
            case "flv":
                if ("aac".equals(acodecType) || "mp3".equals(acodecType))
                    validCodecCombination = true;
                break;
            case "ts":
                validCodecCombination = true;
                break;
            default:
                validCodecCombination = true;
                break;
        }

        // A rejected pair only shows a toast and keeps the user on this screen to pick another
        // codec.
        if (false == validCodecCombination) {
            Toast.makeText(activity.getApplicationContext(), R.string.codec_activity_check_vcodec_toast_text, Toast.LENGTH_SHORT).show();
        } else {
            // open the transcode activity
            Intent intent;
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

        // Registered first so the receiver is active before the layout work; unregisterReceiver in
        // onDestroy pairs with it.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.google2.finish.activity"));

        final RadioButton aacRadioButton;
        final RadioButton mp2RadioButton;
        final RadioButton mp3RadioButton;
        final RadioButton oggRadioButton;

        // The custom title feature must be requested before setContentView, and the title layout
        // is set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_acodec);

        // create title bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.acodec_activity_title_bar);

        sourceTextView = (TextView) findViewById(R.id.acodec_activity_source_acodec_text_view_id);
        sourceTextView.setText(CalviTec.sourceAudioCodec);

        TextView text = (TextView) findViewById(R.id.acodec_activity_acodec_list_text_view_id);
        // Shows the codec list text for the chosen container; a code with no entry here, such as
        // 107, clears the view.
        if (CalviTec.outputFormat == 101) {
            text.setText(getString(R.string.acodec_activity_mp4_acodec_list_text_view));
        } else if (CalviTec.outputFormat == 102) {
            text.setText(getString(R.string.acodec_activity_flv_acodec_list_text_view));
        } else if (CalviTec.outputFormat == 103) {
            text.setText(getString(R.string.acodec_activity_ts_acodec_list_text_view));
        } else if (CalviTec.outputFormat == 104) {
            text.setText(getString(R.string.acodec_activity_3gp_acodec_list_text_view));
        } else if (CalviTec.outputFormat == 105) {
            text.setText(getString(R.string.acodec_activity_mkv_acodec_list_text_view));
        } else {
            text.setText(null);
        }

        // radio button initial value
        final MyRadioGroup radioGroup = (MyRadioGroup) findViewById(R.id.acodec_activity_radiogroup_id);
        aacRadioButton = (RadioButton) findViewById(R.id.acodec_activity_aac_radiobutton_id);
        mp3RadioButton = (RadioButton) findViewById(R.id.acodec_activity_mp3_radiobutton_id);
        mp2RadioButton = (RadioButton) findViewById(R.id.acodec_activity_mp2_radiobutton_id);
        oggRadioButton = (RadioButton) findViewById(R.id.acodec_activity_ogg_radiobutton_id);

        // Preselects the stored codec; an unknown code selects aac and also stores 101, so the
        // shared field matches the checked button.
        if (CalviTec.audioCodec == 101) {
            radioGroup.check(aacRadioButton.getId());
        } else if (CalviTec.audioCodec == 102) {
            radioGroup.check(mp3RadioButton.getId());
        } else if (CalviTec.audioCodec == 103) {
            radioGroup.check(mp2RadioButton.getId());
        } else if (CalviTec.audioCodec == 104) {
            radioGroup.check(oggRadioButton.getId());
        } else {
            radioGroup.check(aacRadioButton.getId());
            CalviTec.audioCodec = 101;
        }

        // set radio button listener
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (checkedId == aacRadioButton.getId()) {
                    CalviTec.audioCodec = 101;
                } else if (checkedId == mp3RadioButton.getId()) {
                    CalviTec.audioCodec = 102;
                } else if (checkedId == mp2RadioButton.getId()) {
                    CalviTec.audioCodec = 103;
                } else if (checkedId == oggRadioButton.getId()) {
                    CalviTec.audioCodec = 104;
                } else {
                    // An id that matches none of the four buttons falls back to the aac code.
                    CalviTec.audioCodec = 101;
                }
            }
        });

        // create button
        backImageView = (ImageView) findViewById(R.id.acodec_activity_back_image_view);
        moreImageView = (ImageView) findViewById(R.id.acodec_activity_more_image_view);
        prevButton = (Button) findViewById(R.id.acodec_activity_prev_btn_id);
        nextButton = (Button) findViewById(R.id.acodec_activity_next_btn_id);

        backImageView.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mBackImageView onClick");
                finish();
            }
        });

        moreImageView.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mMoreImageView onClick");
                // The popup menu is anchored to the more icon.
                MainPopupMenu popupMenu = new MainPopupMenu(AcodecActivity.this, moreImageView);
                popupMenu.show();
            }
        });

        prevButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mPrevStepBtn onClick");
                // Prev only finishes; the choice already stored in CalviTec is kept for the
                // earlier step and for a later return here.
                finish();
            }
        });

        nextButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "mNextStepBtn onClick");

                // open the transcode activity
                openTranscode(AcodecActivity.this);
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
