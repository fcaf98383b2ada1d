/*
 * Shows the video quality step as a radio group. The group's selection is read from and written
 * back to the shared static CalviTec.videoQuality, using the codes 101, 102 and 103 for low,
 * medium and high. The group is set from the current code before the change listener is attached,
 * so that first check never reaches the listener. The next button picks the following screen from
 * the CalviTec mode flags, while back and previous only finish. A broadcast receiver registered in
 * onCreate and removed in onDestroy lets another screen close this one.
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

import app.activity.dialog.MainPopupMenu;

import cn.calvitec.google2.R;
import cn.calvitec.google2.util.MyRadioGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * Screen for picking output video quality, stored in CalviTec and read again when this screen is
 * reopened.
 */
public class VideoQualityActivity extends Activity {

	private static final String TAG = "VideoQualityActivity";
	private static int NUM_CORES = Math.max(1, Runtime.getRuntime().availableProcessors());
	
	public ImageView mBackImageView;
	public ImageView mMoreImageView;
	public Button prevButton;
	public Button nextButton;
	
	
	/**
	 * Finishes this screen on any broadcast matching the filter built in onCreate. WebViewActivity
	 * registers the same action, so one broadcast closes both.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        //强制finish
	    	Log.d(TAG, "onReceive: " + intent);
	        finish();  
	    }  
	};
	
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  	
        //注册广播
        IntentFilter intentFilter = new IntentFilter("cn.calvitec.google2.finish.activity");
        // This must stay paired with unregisterReceiver in onDestroy. Dropping the registration
        // makes the unregister call throw, and dropping the unregister leaks the receiver.
        registerReceiver(finishReceiver, intentFilter);
        //设置标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature has to run before setContentView and setFeatureInt after it, or the
        // custom title layout is not installed.
        setContentView(R.layout.activity_quality);
    	this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.video_quality_activity_title_bar);
		
		//质量控制
        MyRadioGroup qualityRadioGroup = (MyRadioGroup) findViewById(R.id.video_quality_activity_quality_radiogroup_id);
        final RadioButton lowRb = (RadioButton) findViewById(R.id.video_quality_activity_low_radiobutton_id);
        final RadioButton mediumRb = (RadioButton) findViewById(R.id.video_quality_activity_medium_radiobutton_id);
        final RadioButton highRb = (RadioButton) findViewById(R.id.video_quality_activity_high_radiobutton_id);
        // Any code outside 101..103, for example an unset 0, falls to default: high is checked and
        // 103 is stored. After this screen opens, the value is therefore one of the three codes.
        switch (CalviTec.videoQuality) {
		case 101:
			qualityRadioGroup.check(lowRb.getId());
			break;
		case 102:
			qualityRadioGroup.check(mediumRb.getId());
			break;
		case 103:
			qualityRadioGroup.check(highRb.getId());
			break;
		default:
			//默认质量
			qualityRadioGroup.check(highRb.getId());
			CalviTec.videoQuality = 103;
			break;
		}
        // Any checked id other than the low or medium button maps to 103, so high is the fallback
        // here as well.
        qualityRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(MyRadioGroup rg, int checkedId) {
				if(checkedId == lowRb.getId()){
					CalviTec.videoQuality = 101;
				}else if(checkedId == mediumRb.getId()){
					CalviTec.videoQuality = 102;
				}else{
					CalviTec.videoQuality = 103;
				}

			}
        });
        
		//返回图标按钮 监听器   
		mBackImageView = (ImageView)this.findViewById(R.id.video_quality_activity_back_image_view);
		//自定义展开菜单
		mMoreImageView = (ImageView)this.findViewById(R.id.video_quality_activity_more_image_view);
		prevButton = (Button)this.findViewById(R.id.video_quality_activity_prev_btn_id);
		nextButton = (Button)this.findViewById(R.id.video_quality_activity_next_btn_id);
		
		this.mBackImageView.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				Log.v(TAG, "mBackImageView onClick");
				finish();
			}
		});
		this.mMoreImageView.setOnClickListener(new View.OnClickListener(){			
			//主菜单三点
			@Override
			public void onClick(View v) {
				Log.v(TAG, "mMoreImageView onClick");
				// A new popup is built on each tap, anchored to the three-dot image.
				MainPopupMenu menu = new MainPopupMenu(VideoQualityActivity.this, mMoreImageView);
				menu.show();		
			}
			
		});

		prevButton.setOnClickListener(new View.OnClickListener(){			

			@Override
			public void onClick(View v) {
				Log.v(TAG, "mPrevStepBtn onClick");
				finish();
			}
			
		});
		//下一步
		this.nextButton.setOnClickListener(new View.OnClickListener(){			

			@Override
			public void onClick(View v) {
				Log.v(TAG, "mNextStepBtn onClick");
				// The flags are tested in this order and the first true one wins. With all four
				// false, the user still lands on TranscodeActivity, the same as in transcode mode.
				if(CalviTec.isFormatMode == true){
					Intent newActivity = new Intent(VideoQualityActivity.this, FormatActivity.class);
					newActivity.setAction(Intent.ACTION_MAIN);
					startActivity(newActivity);
				}else if(CalviTec.isVcodecMode == true){
					Intent newActivity = new Intent(VideoQualityActivity.this, VcodecActivity.class);
					newActivity.setAction(Intent.ACTION_MAIN);
					startActivity(newActivity);
				}else if(CalviTec.isAcodecMode == true){
					Intent newActivity = new Intent(VideoQualityActivity.this, AcodecActivity.class);
					newActivity.setAction(Intent.ACTION_MAIN);
					startActivity(newActivity);
				}else if(CalviTec.isTranscodeMode == true){
					Intent newActivity = new Intent(VideoQualityActivity.this, TranscodeActivity.class);
					newActivity.setAction(Intent.ACTION_MAIN);
					startActivity(newActivity);
				}else{
					Intent newActivity = new Intent(VideoQualityActivity.this, TranscodeActivity.class);
					newActivity.setAction(Intent.ACTION_MAIN);
					startActivity(newActivity);
				}
				
			}
			
		});
	}  
	

	public void onDestroy() {  
        super.onDestroy();  
        // Undoes the registration made in onCreate.
        unregisterReceiver(finishReceiver);  
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session hooks: each onResume report is matched by the onPause report
		// below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
