/*
 * Video-codec step: shows the source codec and the codec list text for the chosen output
 * container, checks the radio button for the stored CalviTec.videoCodec code, and writes each new
 * selection back to it. The next button runs proceedToNextStep, which turns the codec and
 * container codes into names and checks them: flv accepts only h264, 3gp accepts h264 or mpeg4,
 * and every other container accepts any codec. A passing choice opens AcodecActivity when
 * CalviTec.isAcodecMode is set and TranscodeActivity otherwise; a failing choice only shows a
 * toast. A finish broadcast closes the screen, and pause and resume go to analytics.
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

/**
 * Video-codec step. It lists the codecs for the chosen container, stores the selection in
 * CalviTec.videoCodec, and checks compatibility before moving on.
 */
public class VcodecActivity extends Activity {
	
	public ImageView backImageView;
	public ImageView moreImageView;
	public TextView sourceVcodecText;
	public Button prevButton;
	public Button nextButton;
	
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Log.d("VcodecActivity", "onReceive: " + intent);
	    	VcodecActivity.this.finish();
	    }
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.google2.finish.activity"));
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_vcodec);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.vcodec_activity_title_bar);
        sourceVcodecText = (TextView) findViewById(R.id.vcodec_activity_source_vcodec_text_view_id);
        // The source codec name from the shared state is shown as it is.
        sourceVcodecText.setText(CalviTec.sourceVcodec);
        TextView allVcodecListText = (TextView) findViewById(R.id.vcodec_activity_vcodec_list_text_view_id);
        String allVcodecsStr = null;
        // outputFormat codes 101 to 105 stand for mp4, flv, ts, 3gp and mkv; any other value leaves
        // the list text null.
        switch (CalviTec.outputFormat) {
        case 101:
        	allVcodecsStr = getString(R.string.vcodec_activity_mp4_vcodec_list_text_view);
        	break;
        case 102:
        	allVcodecsStr = getString(R.string.vcodec_activity_flv_vcodec_list_text_view);
        	break;
        case 103:
        	allVcodecsStr = getString(R.string.vcodec_activity_ts_vcodec_list_text_view);
        	break;
        case 104:
        	allVcodecsStr = getString(R.string.vcodec_activity_3gp_vcodec_list_text_view);
        	break;
        case 105:
        	allVcodecsStr = getString(R.string.vcodec_activity_mkv_vcodec_list_text_view);
        	break;
		}
        // When outputFormat is not 101 to 105 the text is null, and the view shows empty text.
        allVcodecListText.setText(allVcodecsStr);
        MyRadioGroup vcodecGroup = (MyRadioGroup) findViewById(R.id.vcodec_activity_radiogroup_id);
        final RadioButton vcodecH264RadioButton = (RadioButton) findViewById(R.id.vcodec_activity_h264_radiobutton_id);
        final RadioButton vcodecHevcRadioButton = (RadioButton) findViewById(R.id.vcodec_activity_hevc_radiobutton_id);
        final RadioButton vcodecMp2RadioButton = (RadioButton) findViewById(R.id.vcodec_activity_mp2_radiobutton_id);
        final RadioButton vcodecMp4RadioButton = (RadioButton) findViewById(R.id.vcodec_activity_mp4_radiobutton_id);
        // videoCodec codes 101 to 104 stand for h264, hevc, mpeg2 and mpeg4; unknown values fall
        // back to 101.
        switch (CalviTec.videoCodec) {
        case 101:
        	vcodecGroup.check(vcodecH264RadioButton.getId());
        	break;
        case 102:
        	vcodecGroup.check(vcodecHevcRadioButton.getId());
        	break;
        case 103:
        	vcodecGroup.check(vcodecMp2RadioButton.getId());
        	break;
        case 104:
        	vcodecGroup.check(vcodecMp4RadioButton.getId());
        	break;
        default:
        	vcodecGroup.check(vcodecH264RadioButton.getId());
        	// Only the fallback writes to the shared field, because the initial check happens
        	// before the listener below is attached.
        	CalviTec.videoCodec = 101;
        	break;
		}
        // Maps the checked button back to its code, so CalviTec.videoCodec always follows the
        // selection; an unknown id stores 101.
        vcodecGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
        	@Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        		if (checkedId == vcodecH264RadioButton.getId()) {
        			CalviTec.videoCodec = 101;
        		} else if (checkedId == vcodecHevcRadioButton.getId()) {
        			CalviTec.videoCodec = 102;
        		} else if (checkedId == vcodecMp2RadioButton.getId()) {
        			CalviTec.videoCodec = 103;
        		} else if (checkedId == vcodecMp4RadioButton.getId()) {
        			CalviTec.videoCodec = 104;
        		} else {
        			CalviTec.videoCodec = 101;
        		}
            }
        });
        backImageView = (ImageView) findViewById(R.id.vcodec_activity_back_image_view);
        moreImageView = (ImageView) findViewById(R.id.vcodec_activity_more_image_view);
        prevButton = (Button) findViewById(R.id.vcodec_activity_prev_btn_id);
        nextButton = (Button) findViewById(R.id.vcodec_activity_next_btn_id);
        
        backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("VcodecActivity", "mBackImageView onClick");
				VcodecActivity.this.finish();
			}
		});

        moreImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("VcodecActivity", "mMoreImageView onClick");
				MainPopupMenu popMenu = new MainPopupMenu(VcodecActivity.this, moreImageView);
		    	popMenu.show();	
			}
		});

        prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("VcodecActivity", "mPrevStepBtn onClick");
				VcodecActivity.this.finish();
			}
		});
        nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("VcodecActivity", "mNextStepBtn onClick");
				proceedToNextStep(VcodecActivity.this);
			}
		});
    }
    
    /**
     * Example: videoCodec 102 with outputFormat 102 gives "hevc" and "flv", so formatIndex is 1
     * and fit is false, and the toast is shown. videoCodec 104 with outputFormat 104 gives "mpeg4"
     * and "3gp", so fit is true and the next screen opens.
     */
    public static void proceedToNextStep(VcodecActivity owner) {
        int formatIndex = -1;
        // Containers not listed below accept any video codec
        boolean fit = true;
        String vcodec = null;
        String format = null;
        
        // There is no default case, so a code outside 101 to 104 leaves vcodec null.
        switch (CalviTec.videoCodec) {
        case 101:
        	vcodec = "h264";
            break;
        case 102:
        	vcodec = "hevc";
        	break;
        case 103:
        	vcodec = "mpeg2";
        	break;
        case 104:
        	vcodec = "mpeg4";
    	    break;
        }
        
        switch (CalviTec.outputFormat) {
        case 101:
        	format = "mp4";
        	break;
        case 102:
        	format = "flv";
        	break;
        case 103:
        	format = "ts";
        	break;
        case 104:
    	    format = "3gp";
    	    break;
        case 105:
        	format = "mkv";
        	break;
        default:
        	// The container name then comes from the source, so the same rules apply to the source
        	// container; a name outside the four cases below skips the check.
        	format = CalviTec.sourceFormat;
        	break;
        }
        
        // A switch on a String throws NullPointerException if format is null, which can happen
        // when CalviTec.sourceFormat is null.
        switch (format) {
        case "mp4":
        	formatIndex = 0;
        	break;
        case "flv":
        	formatIndex = 1;
        	break;
        case "ts":
        	formatIndex = 2;
        	break;
        case "3gp":
        	formatIndex = 3;
        	break;
        }

		// mkv and unrecognised formats leave formatIndex at -1, so fit stays true.
		switch (formatIndex) {
		// mp4 and ts accept any codec, just like the containers that match no case.
		case 0:
			fit = true;
			break;
		case 1:
			// A null vcodec (unknown videoCodec) makes the restricted containers reject the choice.
			fit = "h264".equals(vcodec);
			break;
		case 2:
			fit = true;
			break;
		case 3:
			fit = "h264".equals(vcodec) || "mpeg4".equals(vcodec);
			break;
		}

		if (fit) {
			// In audio-codec mode the audio codec screen comes next, before transcoding.
			if (CalviTec.isAcodecMode) {
				Intent intent = new Intent(owner, AcodecActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				owner.startActivity(intent);
			} else {
				Intent intent;
				// Either value of isTranscodeMode leads to TranscodeActivity.
				if (CalviTec.isTranscodeMode) {
					intent = new Intent(owner, TranscodeActivity.class);
				} else {
					intent = new Intent(owner, TranscodeActivity.class);
				}
				intent.setAction(Intent.ACTION_MAIN);
				owner.startActivity(intent);
			}
		} else {
			// Nothing else changes on failure, so the user stays on this screen to pick another
			// codec.
			Toast.makeText(owner.getApplicationContext(),
					R.string.codec_activity_check_vcodec_toast_text,
					Toast.LENGTH_SHORT).show();
		}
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
