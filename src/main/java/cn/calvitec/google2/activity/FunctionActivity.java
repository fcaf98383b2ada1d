/*
 * Shows the pro mode's step checkboxes filled from the shared CalviTec flags and writes each step
 * flag back as soon as its box changes. On next, a ticked remove-audio box opens a confirmation
 * dialog; otherwise both audio flags are cleared and startSelectedActivity opens the first chosen
 * step. The screen closes on back, on previous, or when a broadcast with the finish action
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so those two must
 * stay paired. The remove-audio box has no change listener and is read only when next is pressed.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvitec.google2.R;

import com.umeng.analytics.MobclickAgent;

import app.activity.dialog.FunctionCancelListener;
import app.activity.dialog.FunctionConfirmListener;
import app.activity.dialog.MainPopupMenu;
import app.ui.dialog.CustomDialog;

/**
 * First step of the pro mode: picks the steps to go through and whether to remove the audio.
 */
public class FunctionActivity extends Activity {
    private static final String TAG = "FunctionActivity";
    public ImageView backImageView;
    public ImageView moreImageView;
    public CheckBox resolutionCheckBox;
    public CheckBox qualityCheckBox;
    public CheckBox formatCheckBox;
    public CheckBox vcodecCheckBox;
    public CheckBox acodecCheckBox;
    public CheckBox rmAudioCheckBox;
    public Button prevButton;
    public Button nextButton;

    /**
     * Any broadcast with the finish action given in onCreate closes this screen, whatever screen
     * sent it; it stays registered until onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            finish();
        }
    };

    /**
     * Opens the first checked step in the order resolution, quality, format, video codec, audio
     * codec; with none checked the transcode screen opens.
     */
    public static void startSelectedActivity(FunctionActivity activity) {
        Intent intent;
        // The branches run in a fixed priority, so only the first true flag counts: with only
        // format and audio codec checked, the resolution and quality tests fail and FormatActivity
        // opens, and the audio codec flag is not looked at here.
        if (CalviTec.isResolutionMode) {
            intent = new Intent(activity, ResolutionActivity.class);
        } else if (CalviTec.isQualityMode) {
            intent = new Intent(activity, VideoQualityActivity.class);
        } else if (CalviTec.isFormatMode) {
            intent = new Intent(activity, FormatActivity.class);
        } else if (CalviTec.isVcodecMode) {
            intent = new Intent(activity, VcodecActivity.class);
        } else if (CalviTec.isAcodecMode) {
            intent = new Intent(activity, AcodecActivity.class);
        } else {
            intent = new Intent(activity, TranscodeActivity.class);
        }
        intent.setAction(Intent.ACTION_MAIN);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action string must match what senders broadcast to close the step screens; this
        // registration is undone by unregisterReceiver in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.google2.finish.activity"));

        // The custom title must be requested before setContentView or Android throws; the title
        // layout is then set on the window, and its text joins the function title with the pro
        // mode label.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_function);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.function_activity_title_bar);
        TextView titleTextView = (TextView) findViewById(R.id.function_activity_function_text_view);
        titleTextView.setText(getString(R.string.function_activity_title_text) + getString(R.string.pro_work_mode_string_text));

        resolutionCheckBox = (CheckBox) findViewById(R.id.function_activity_resolution_checkbox_id);
        qualityCheckBox = (CheckBox) findViewById(R.id.function_activity_quality_checkbox_id);
        formatCheckBox = (CheckBox) findViewById(R.id.function_activity_format_checkbox_id);
        vcodecCheckBox = (CheckBox) findViewById(R.id.function_activity_vcodec_checkbox_id);
        acodecCheckBox = (CheckBox) findViewById(R.id.function_activity_acodec_checkbox_id);
        rmAudioCheckBox = (CheckBox) findViewById(R.id.function_activity_rm_audio_checkbox_id);

        // The boxes are restored from the shared flags before any listener is attached, so
        // restoring fires no callback; coming back to this screen shows the earlier choices, and
        // the remove-audio box follows removeAudioSelected.
        resolutionCheckBox.setChecked(CalviTec.isResolutionMode);
        qualityCheckBox.setChecked(CalviTec.isQualityMode);
        formatCheckBox.setChecked(CalviTec.isFormatMode);
        vcodecCheckBox.setChecked(CalviTec.isVcodecMode);
        acodecCheckBox.setChecked(CalviTec.isAcodecMode);
        rmAudioCheckBox.setChecked(CalviTec.removeAudioSelected);

        // Each step box writes its own flag as soon as it changes.
        CompoundButton.OnCheckedChangeListener stepListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // One shared listener tells the boxes apart by identity, which works because the
                // fields are assigned above before any change can arrive; a button outside this
                // chain, such as the remove-audio box, is ignored.
                if (button == resolutionCheckBox) {
                    CalviTec.isResolutionMode = isChecked;
                } else if (button == qualityCheckBox) {
                    CalviTec.isQualityMode = isChecked;
                } else if (button == formatCheckBox) {
                    CalviTec.isFormatMode = isChecked;
                } else if (button == vcodecCheckBox) {
                    CalviTec.isVcodecMode = isChecked;
                } else if (button == acodecCheckBox) {
                    CalviTec.isAcodecMode = isChecked;
                }
            }
        };
        resolutionCheckBox.setOnCheckedChangeListener(stepListener);
        qualityCheckBox.setOnCheckedChangeListener(stepListener);
        formatCheckBox.setOnCheckedChangeListener(stepListener);
        vcodecCheckBox.setOnCheckedChangeListener(stepListener);
        acodecCheckBox.setOnCheckedChangeListener(stepListener);

        backImageView = (ImageView) findViewById(R.id.function_activity_back_image_view);
        moreImageView = (ImageView) findViewById(R.id.function_activity_more_image_view);
        prevButton = (Button) findViewById(R.id.function_activity_prev_btn_id);
        nextButton = (Button) findViewById(R.id.function_activity_next_btn_id);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mBackImageView onClick");
                finish();
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mMoreImageView onClick");
                new MainPopupMenu(FunctionActivity.this, moreImageView).show();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mPrevStepBtn onClick");
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mNextStepBtn onClick");
                // With remove audio ticked, no flag is touched here and nothing more happens until
                // the dialog's buttons are pressed. Otherwise both audio flags are reset to false,
                // so a removal chosen on an earlier visit does not carry over, and then the first
                // selected step opens.
                if (rmAudioCheckBox.isChecked()) {
                    showRemoveAudioDialog();
                } else {
                    CalviTec.removeAudio = false;
                    CalviTec.removeAudioSelected = false;
                    startSelectedActivity(FunctionActivity.this);
                }
            }
        });
    }

    // 去除音频前先请用户确认
    private void showRemoveAudioDialog() {
        // The dialog is shown first and then filled: title, message and both button labels are set
        // on it, and each button gets a listener holding this activity and the dialog.
        CustomDialog dialog = new CustomDialog(this);
        dialog.show();

        TextView title = (TextView) dialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView message = (TextView) dialog.findViewById(R.id.custom_dialog_dialog_message_text_view_id);
        Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button buttonConfirm = (Button) dialog.findViewById(R.id.custom_dialog_confirm_button_id);

        title.setText(getString(R.string.activity_dialog_alert_title));
        message.setText(getString(R.string.function_activity_dialog_remove_audio));
        buttonCancel.setText(getString(R.string.activity_dialog_cancel));
        buttonConfirm.setText(getString(R.string.activity_dialog_confirm));

        buttonCancel.setOnClickListener(new FunctionCancelListener(this, dialog));
        buttonConfirm.setOnClickListener(new FunctionConfirmListener(this, dialog));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register in onCreate; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        unregisterReceiver(finishReceiver);
    }

    /**
     * Each pause and resume is passed to the analytics agent so it can track time spent on this
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
