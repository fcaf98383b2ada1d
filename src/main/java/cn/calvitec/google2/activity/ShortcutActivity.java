/*
 * Resolution-picking step of a flow whose shared state lives in static fields of CalviTec: the
 * work mode, source size and rotation, the chosen resolution code and the derived output size.
 * onCreate shows the mode and source resolution, checks the radio button for the stored code (200
 * to 205 for 240p to 1080p, anything else reset to 201), and every selection stores the code and
 * calls updateOutputSize to derive the output width and height. The next button first asks
 * isResolutionTooLarge; if the choice upscales it opens a confirm dialog, otherwise proceedOrWarn
 * starts TranscodeActivity unless the last size computation failed. Back and previous finish the
 * screen, a finish broadcast also closes it, and pause and resume go to analytics.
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
import android.view.View.OnClickListener;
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
import app.activity.dialog.ShortcutConfirmListener;
import app.ui.dialog.CustomDialog;

import app.log.LogHelper;

public class ShortcutActivity extends Activity {
	/**
	 * Set by updateOutputSize when a source dimension or the target height is zero, and cleared at
	 * the start of each call, so it reflects only the most recent selection; proceedOrWarn refuses
	 * to move on while it is true.
	 */
	public boolean hasError = false;
	
	public ImageView backImageView;
	public ImageView moreImageView;
	public TextView sourceResolutionText;
	public MyRadioGroup resolutionGroup;
	public RadioButton radio240p;
	public RadioButton radio360p;
	public RadioButton radio480p;
	public RadioButton radio576p;
	public RadioButton radio720p;
	public RadioButton radio1080p;
	public Button prevButton;
	public Button nextButton;
	
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Log.d("ShortcutActivity", "onReceive: " + intent);
	    	ShortcutActivity.this.finish();
	    }
	};
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.google2.finish.activity"));
        // Cleared before the initial selection below recomputes it.
        hasError = false;
        // The window feature has to be requested before setContentView; the title layout is set
        // after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_shortcut);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.shortcut_activity_title_bar);
        TextView titleTextView = (TextView) findViewById(R.id.shortcut_activity_resolution_text_view);
        // Work mode 0 and any value other than 1 or 2 both show the auto mode text.
        if (CalviTec.workMode == 0) {
        	titleTextView.setText(getString(R.string.shorcut_activity_title_text) 
    				+ getString(R.string.auto_work_mode_string_text));
		} else if(CalviTec.workMode == 1) {
			titleTextView.setText(getString(R.string.shorcut_activity_title_text) 
    				+ getString(R.string.shortcut_work_mode_string_text));
		}else if(CalviTec.workMode == 2) {
			titleTextView.setText(getString(R.string.shorcut_activity_title_text) 
    				+ getString(R.string.pro_work_mode_string_text));
		}else {
			titleTextView.setText(getString(R.string.shorcut_activity_title_text) 
    				+ getString(R.string.auto_work_mode_string_text));
		}
        sourceResolutionText = (TextView) findViewById(R.id.shortcut_activity_source_resolution_text_view_id);
        sourceResolutionText.setText(CalviTec.sourceResolution);
        TextView noteText = (TextView)findViewById(R.id.shortcut_activity_select_resolution_note_text_view_id);
		noteText.setText(getString(R.string.resolution_activity_recommend_size_note_text));
		
        backImageView = (ImageView) findViewById(R.id.shortcut_activity_back_image_view);
        moreImageView = (ImageView) findViewById(R.id.shortcut_activity_more_image_view);
        prevButton = (Button) findViewById(R.id.shortcut_activity_prev_btn_id);
        nextButton = (Button) findViewById(R.id.shortcut_activity_next_btn_id);
        
        backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("ShortcutActivity", "mBackImageView onClick");
				ShortcutActivity.this.finish();
			}
		});

        moreImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("ShortcutActivity", "mMoreImageView onClick");
				MainPopupMenu popMenu = new MainPopupMenu(ShortcutActivity.this, moreImageView);
		    	popMenu.show();	
			}
		});
        
        prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("ShortcutActivity", "mPrevStepBtn onClick");
				ShortcutActivity.this.finish();
			}
		});
        nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("ShortcutActivity", "mNextStepBtn onClick");
				// Upscaling goes through the confirm dialog first; otherwise proceedOrWarn still
				// blocks when hasError is set.
				if (isResolutionTooLarge(ShortcutActivity.this)) {
					warnToConfirm();
				} else {
					proceedOrWarn(ShortcutActivity.this);
				}
			}
		});
        
        resolutionGroup = (MyRadioGroup) findViewById(R.id.shortcut_activity_radiogroup_id);
        radio240p = (RadioButton) findViewById(R.id.shortcut_activity_240p_radiobutton_id);
        radio360p = (RadioButton) findViewById(R.id.shortcut_activity_360p_radiobutton_id);
        radio480p = (RadioButton) findViewById(R.id.shortcut_activity_480p_radiobutton_id);
        radio576p = (RadioButton) findViewById(R.id.shortcut_activity_576p_radiobutton_id);
        radio720p = (RadioButton) findViewById(R.id.shortcut_activity_720p_radiobutton_id);
        radio1080p = (RadioButton) findViewById(R.id.shortcut_activity_1080p_radiobutton_id);
        
        // The initial check runs before the change listener is attached, so the listener does not
        // fire for it and updateOutputSize is called directly in each case.
        switch (CalviTec.outResolution) {
        case 200:
        	resolutionGroup.check(radio240p.getId());
        	updateOutputSize(240);
        	break;
        case 201:
        	resolutionGroup.check(radio360p.getId());
        	updateOutputSize(360);
        	break;
        case 202:
        	resolutionGroup.check(radio480p.getId());
        	updateOutputSize(480);
        	break;
        case 203:
        	resolutionGroup.check(radio576p.getId());
        	updateOutputSize(576);
        	break;
        case 204:
        	resolutionGroup.check(radio720p.getId());
        	updateOutputSize(720);
        	break;
        case 205:
        	resolutionGroup.check(radio1080p.getId());
        	updateOutputSize(1080);
        	break;
        default:
        	// An unknown code is rewritten to 201 so that isResolutionTooLarge and later steps see
        	// a known value.
        	CalviTec.outResolution = 201;
        	resolutionGroup.check(radio360p.getId());
        	updateOutputSize(360);
        	break;
		}
        
        // Each change both stores the code and recomputes outputWidth/outputHeight, so those fields
        // always follow the checked button.
        resolutionGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
        	@Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        		if (checkedId == radio240p.getId()) {
        			CalviTec.outResolution = 200;
        			updateOutputSize(240);
        		} else if (checkedId == radio360p.getId()) {
        			CalviTec.outResolution = 201;
        			updateOutputSize(360);
        		} else if (checkedId == radio480p.getId()) {
        			CalviTec.outResolution = 202;
        			updateOutputSize(480);
        		} else if (checkedId == radio576p.getId()) {
        			CalviTec.outResolution = 203;
        			updateOutputSize(576);
        		} else if (checkedId == radio720p.getId()) {
        			CalviTec.outResolution = 204;
        			updateOutputSize(720);
        		} else if (checkedId == radio1080p.getId()) {
        			CalviTec.outResolution = 205;
        			updateOutputSize(1080);
        		} else {
        			// An id that matches no button falls back to 360p, the same default as the
        			// initial switch.
        			CalviTec.outResolution = 201;
        			updateOutputSize(360);
        		}
            }
        });
    }
    
    /**
     * h is the target short side in pixels; the long side is scaled to keep the source aspect
     * ratio, and the result is written to CalviTec.outputWidth and outputHeight.
     */
    public final void updateOutputSize(int h) {
        hasError = false;
        // Guards the division below: width is the smaller source side, so both source sides must
        // be nonzero. A failure shows the toast, sets hasError and leaves the previous output size
        // in place.
        if (CalviTec.sourceWidth == 0 || CalviTec.sourceHeight == 0 || h == 0) {
			hasError = true;
			Toast.makeText(ShortcutActivity.this.getApplicationContext(),
					getString(R.string.shortcut_activity_error_source_toast),
					Toast.LENGTH_LONG).show();
        	return;
        } else {
            Log.d("ShortcutActivity", LogHelper.newBuilder("updateOutVidSize , w ")
            		.append(CalviTec.sourceWidth)
            		.append(", h ").append(CalviTec.sourceHeight)
            		.toString());
        }
        
        // width ends up as the shorter source side and height as the longer one, whatever the
        // source orientation.
        int width = 0;
        if (CalviTec.sourceWidth > CalviTec.sourceHeight) {
        	width = CalviTec.sourceHeight;
		} else {
			width = CalviTec.sourceWidth;
		}
        int height = 0;
        if (CalviTec.sourceWidth < CalviTec.sourceHeight) {
        	height = CalviTec.sourceHeight;
        } else {
        	height = CalviTec.sourceWidth;
        }
        // Integer division, then halving and doubling, rounds the long side down to an even
        // number. Example: source 854x480 with h 240 gives 240*854/480 = 427, stored as 426. For a
        // 1920x1080 source with h 720 it gives 1280, and since the source is landscape the output
        // is 1280x720.
        int w = ((h * height) / width) / 2 * 2;
        String mOrientationHint = CalviTec.rotation;
        // A rotation hint containing "90" or "270", or a landscape source, keeps the output
        // landscape; otherwise width and height are swapped to give a portrait output.
        if ((null != mOrientationHint && mOrientationHint.length() != 0 && (mOrientationHint.contains("90") || mOrientationHint.contains("270"))) || CalviTec.sourceWidth > CalviTec.sourceHeight) {
			CalviTec.outputWidth = w;
			CalviTec.outputHeight = h;
		} else {
			// Portrait case. Example: source 1080x1920, no rotation hint, h 360 gives w 640, so
			// the output is 360 wide and 640 high.
			CalviTec.outputWidth = h;
			CalviTec.outputHeight = w;
		}
    }
    
    /**
     * Compares the chosen short side with the source's shorter side. Example: source 1280x720 with
     * code 205 gives 1080 > 720, so true. An unknown code returns false. With a zero source
     * dimension, inputSize is 0, so every known code returns true and the dialog opens instead of
     * the error toast.
     */
    public static boolean isResolutionTooLarge(ShortcutActivity activity) {
		int inputSize = CalviTec.sourceWidth > CalviTec.sourceHeight ? CalviTec.sourceHeight : CalviTec.sourceWidth;
		int outSize = 0;
		switch (CalviTec.outResolution) {
		case 200:
			outSize = 240;
			break;
		case 201:
			outSize = 360;
			break;
		case 202:
			outSize = 480;
			break;
		case 203:
			outSize = 576;
			break;
		case 204:
			outSize = 720;
			break;
		case 205:
			outSize = 1080;
			break;
		default:
			return false;
		}
		return (outSize > inputSize);
	}
    
    /**
     * Shown only for upscaling; the confirm button is handed to ShortcutConfirmListener, which
     * decides what happens next.
     */
    @SuppressWarnings("static-access")
    private void warnToConfirm(){
    	// show() is called first so that the dialog's content view exists before the findViewById
    	// lookups below.
    	CustomDialog mEndDialog = new CustomDialog(ShortcutActivity.this);
    	mEndDialog.show();
        TextView mTitleTextView = (TextView) mEndDialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView mDialogMessageTextView = (TextView) mEndDialog.findViewById(R.id.custom_dialog_dialog_message_text_view_id);
        Button mCancelButton = (Button) mEndDialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button mConfirmButton = (Button) mEndDialog.findViewById(R.id.custom_dialog_confirm_button_id);
		mTitleTextView.setText(this.getString(R.string.activity_dialog_alert_title));
		mDialogMessageTextView.setText(this.getString(R.string.resolution_activity_dialog_warning_resolution));
		mCancelButton.setText(this.getString(R.string.resolution_activity_dialog_reselect));
		mConfirmButton.setText(this.getString(R.string.activity_dialog_confirm));
		// Only the confirm button gets a listener here, and it receives the dialog so it can
		// dismiss it.
		mConfirmButton.setOnClickListener(new ShortcutConfirmListener(ShortcutActivity.this, mEndDialog));
    }
    
	public static void proceedOrWarn(ShortcutActivity activity) {
		// Same toast as updateOutputSize shows, because hasError means the output size could not
		// be derived from the source.
		if (activity.hasError) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.shortcut_activity_error_source_toast),
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(activity,
					TranscodeActivity.class);
			// The target is named by class, so the action only travels along with the intent.
			intent.setAction(Intent.ACTION_MAIN);
			activity.startActivity(intent);
		}
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(finishReceiver);
	}
	
    @Override
    public void onPause() {
        super.onPause();

        // Umeng analytics - on Pause
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Umeng analytics - on Resume
        MobclickAgent.onResume(this);
    }
}
