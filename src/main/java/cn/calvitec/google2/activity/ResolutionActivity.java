/*
 * Lets the user pick the output resolution for a video job and stores the choice in static fields
 * of CalviTec. The choice is one of the source size, a fixed short side from 240 to 1080, or a
 * fraction of the source from 3:4 down to 1:7, and is kept in CalviTec.scalePercent as a code: 100
 * for source, 101 to 106 for the fixed short sides and 107 to 114 for the fractions. onCreate
 * restores the radio button from that code, or, for any other code, picks the first fraction whose
 * long side falls under 700 pixels and writes that code back. updateOutputVideoSize and
 * applyOutputSize turn a choice into CalviTec.outputWidth and outputHeight and show it in the
 * label. The next button checks the choice against the source's short side and shows a warning
 * dialog when the choice is larger; otherwise it opens the screen selected by the mode flags in
 * CalviTec.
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
import app.activity.dialog.ResolutionConfirmListener;
import app.ui.dialog.CustomDialog;

public class ResolutionActivity extends Activity
{
    private static final String TAG = "ResolutionActivity";
    public ImageView mBackImageView;
    public ImageView mMoreImageView;
    public Button mPrevStepBtn;
    public Button mNextStepBtn;
    
    public TextView mSourceResolutionTextView;
    public TextView mSelectResolutionTextView;
    
    public MyRadioGroup mResolutionRadioGroup;
    /**
     * Each button below is looked up in onCreate, and its id is matched against the checked id in
     * the group listener set at the end of onCreate.
     */
    public RadioButton mSourceRadioButton;
    public RadioButton mRadio240pButton;
    public RadioButton mRadio360pButton;
    public RadioButton mRadio480pButton;
    public RadioButton mRadio576pButton;
    public RadioButton mRadio720pButton;
    public RadioButton mRadio1080pButton;
    
    public RadioButton mRadio3to4Button;
    public RadioButton mRadio2to3Button;
    public RadioButton mRadio1to2Button;
    public RadioButton mRadio1to3Button;
    public RadioButton mRadio1to4Button;
    public RadioButton mRadio1to5Button;
    public RadioButton mRadio1to6Button;
    public RadioButton mRadio1to7Button;
    
    /**
     * Closes this screen whenever a broadcast matching the filter registered in onCreate arrives;
     * the intent's contents are only logged, not read.
     */
    public BroadcastReceiver mFinishActivityReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		Log.d(TAG, "onReceive: " + intent);
    		finish();
    	}
    };
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // 注册一个广播接收器以处理结束Activity事件
        IntentFilter filter = new IntentFilter("cn.calvitec.google2.finish.activity");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity; the pair must stay matched, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerReceiver(mFinishActivityReceiver, filter);
        
        // requestWindowFeature has to come before setContentView or Android throws, and the custom
        // title layout can only be applied with setFeatureInt once the content view is in place,
        // so these three calls must keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        setContentView(R.layout.activity_resolution);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.resolution_activity_title_bar); 
        
        // 更新标题栏的显示, 标题后附加当前的工作模式
        TextView titleTextView = (TextView)findViewById(R.id.resolution_activity_resolution_text_view);
        // Values of CalviTec.workMode other than 1 or 2 show the same suffix as 0.
        if (CalviTec.workMode == 0) {
            titleTextView.setText(this.getString(R.string.resolution_activity_title_text) + this.getString(R.string.auto_work_mode_string_text));
        } else if (CalviTec.workMode == 1) {
            titleTextView.setText(this.getString(R.string.resolution_activity_title_text) + this.getString(R.string.shortcut_work_mode_string_text));
        } else if (CalviTec.workMode == 2) {
        	titleTextView.setText(this.getString(R.string.resolution_activity_title_text) + this.getString(R.string.pro_work_mode_string_text));
        } else {
            titleTextView.setText(this.getString(R.string.resolution_activity_title_text) + this.getString(R.string.auto_work_mode_string_text));
        }
        
        mSourceResolutionTextView = (TextView)findViewById(R.id.resolution_activity_source_resolution_text_view_id);
        mSourceResolutionTextView.setText(CalviTec.sourceResolution);
        
        // The label rewritten by updateOutputVideoSize, applyOutputSize and the source choice in
        // the group listener; the restore block below may leave it untouched.
        mSelectResolutionTextView = (TextView)findViewById(R.id.resolution_activity_select_resolution_text_view_id);
       
        TextView noteTextView = (TextView)findViewById(R.id.resolution_activity_select_resolution_note_text_view_id);
        String recommendString = this.getString(R.string.resolution_activity_recommend_size_note_text);
        noteTextView.setText(recommendString);
        
        
        mBackImageView = (ImageView)findViewById(R.id.resolution_activity_back_image_view);
        mMoreImageView = (ImageView)findViewById(R.id.resolution_activity_more_image_view);
        mPrevStepBtn = (Button)findViewById(R.id.resolution_activity_prev_btn_id);
        
        mNextStepBtn = (Button)findViewById(R.id.resolution_activity_next_btn_id);

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mBackImageView onClick");
                // The back icon and the previous button both only finish this activity, so
                // whichever screen started it shows again; nothing in CalviTec is reset.
                finish();
            }
        });
        
        mMoreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "mMoreImageView onClick");
                    // A new popup is built on every tap and anchored to the more icon.
                    MainPopupMenu popupMenu = new MainPopupMenu(ResolutionActivity.this, mMoreImageView);
                    popupMenu.show();
                }
        });
        
        mPrevStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mPrevStepBtn onClick");
                ResolutionActivity.this.finish();
            }
        });
        
        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mNextStepBtn onClick");
                // 检查选择的输出分辨率是否超过了视频的分辨率
                if (isResolutionExceedingSource(ResolutionActivity.this)) {
                	// 超过则显示警告对话框
                	showWarningDialogToOverrideSourceResolution();
                } else {
                	// 没有超过, 跳转到下一步
                	navigateToWorkModeActivity(ResolutionActivity.this);
                } 
            }
        });
        
        // All buttons must be looked up before the restore block below, which checks them by id.
        mResolutionRadioGroup = (MyRadioGroup)findViewById(R.id.resolution_activity_radiogroup_id);
        mSourceRadioButton = (RadioButton)findViewById(R.id.resolution_activity_source_radiobutton_id);
        mRadio240pButton = (RadioButton)findViewById(R.id.resolution_activity_240p_radiobutton_id);
        mRadio360pButton = (RadioButton)findViewById(R.id.resolution_activity_360p_radiobutton_id);
        mRadio480pButton = (RadioButton)findViewById(R.id.resolution_activity_480p_radiobutton_id);
        mRadio576pButton = (RadioButton)findViewById(R.id.resolution_activity_576p_radiobutton_id);
        mRadio720pButton = (RadioButton)findViewById(R.id.resolution_activity_720p_radiobutton_id);
        mRadio1080pButton = (RadioButton)findViewById(R.id.resolution_activity_1080p_radiobutton_id);
        mRadio3to4Button = (RadioButton)findViewById(R.id.resolution_activity_3_4_radiobutton_id);
        mRadio2to3Button = (RadioButton)findViewById(R.id.resolution_activity_2_3_radiobutton_id);
        mRadio1to2Button = (RadioButton)findViewById(R.id.resolution_activity_1_2_radiobutton_id);
        mRadio1to3Button = (RadioButton)findViewById(R.id.resolution_activity_1_3_radiobutton_id);
        mRadio1to4Button = (RadioButton)findViewById(R.id.resolution_activity_1_4_radiobutton_id);
        mRadio1to5Button = (RadioButton)findViewById(R.id.resolution_activity_1_5_radiobutton_id);
        mRadio1to6Button = (RadioButton)findViewById(R.id.resolution_activity_1_6_radiobutton_id);
        mRadio1to7Button = (RadioButton)findViewById(R.id.resolution_activity_1_7_radiobutton_id);
        
        // 设置默认的选中项
        if (CalviTec.scalePercent == 100) {
        	// The restore branches map a saved code back to its button. For code 100 the label is
        	// not set here. The group listener is attached only at the end of onCreate, so these
        	// check() calls cannot run it, and each branch updates the label itself.
        	mResolutionRadioGroup.check(mSourceRadioButton.getId());
        } else if (CalviTec.scalePercent == 101) {
        	mResolutionRadioGroup.check(mRadio240pButton.getId());
        	// If the source width or height is 0, updateOutputVideoSize returns early and the
        	// label keeps its layout text.
        	updateOutputVideoSize(240);
        } else if (CalviTec.scalePercent == 102) {
        	mResolutionRadioGroup.check(mRadio360pButton.getId());
        	updateOutputVideoSize(360);
        } else if (CalviTec.scalePercent == 103) {
        	mResolutionRadioGroup.check(mRadio480pButton.getId());
        	updateOutputVideoSize(480);
        } else if (CalviTec.scalePercent == 104) {
        	mResolutionRadioGroup.check(mRadio576pButton.getId());
        	updateOutputVideoSize(576);
        } else if (CalviTec.scalePercent == 105) {
        	mResolutionRadioGroup.check(mRadio720pButton.getId());
        	updateOutputVideoSize(720);
        } else if (CalviTec.scalePercent == 106) {
        	mResolutionRadioGroup.check(mRadio1080pButton.getId());
        	updateOutputVideoSize(1080);
        } else if (CalviTec.scalePercent == 107) {
        	mResolutionRadioGroup.check(mRadio3to4Button.getId());
        	// Multiplying before dividing keeps the fraction in integer math: a 1920 wide source
        	// gives 1920*3/4 = 1440. applyOutputSize then rounds each side down to an even number.
        	int outWidth = (CalviTec.sourceWidth * 3) / 4;
        	int outHeight = (CalviTec.sourceHeight * 3) / 4;
        	applyOutputSize(outWidth, outHeight);
        } else if (CalviTec.scalePercent == 108) {
        	mResolutionRadioGroup.check(mRadio2to3Button.getId());
        	int outWidth = (CalviTec.sourceWidth * 2) / 3;
        	int outHeight = (CalviTec.sourceHeight * 2) / 3;
        	applyOutputSize(outWidth, outHeight);
        }else if (CalviTec.scalePercent == 109) {
        	mResolutionRadioGroup.check(mRadio1to2Button.getId());
        	int outWidth = (CalviTec.sourceWidth) / 2;
        	int outHeight = (CalviTec.sourceHeight) / 2;
        	applyOutputSize(outWidth, outHeight);
        }else if (CalviTec.scalePercent == 110) {
        	mResolutionRadioGroup.check(mRadio1to3Button.getId());
        	int outWidth = (CalviTec.sourceWidth) / 3;
        	int outHeight = (CalviTec.sourceHeight) / 3;
        	applyOutputSize(outWidth, outHeight);
        }else if (CalviTec.scalePercent == 111) {
        	mResolutionRadioGroup.check(mRadio1to4Button.getId());
        	int outWidth = (CalviTec.sourceWidth) / 4;
        	int outHeight = (CalviTec.sourceHeight) / 4;
        	applyOutputSize(outWidth, outHeight);
        }else if (CalviTec.scalePercent == 112) {
        	mResolutionRadioGroup.check(mRadio1to5Button.getId());
        	int outWidth = (CalviTec.sourceWidth) / 5;
        	int outHeight = (CalviTec.sourceHeight) / 5;
        	applyOutputSize(outWidth, outHeight);
        }else if (CalviTec.scalePercent == 113) {
        	mResolutionRadioGroup.check(mRadio1to6Button.getId());
        	int outWidth = (CalviTec.sourceWidth) / 6;
        	int outHeight = (CalviTec.sourceHeight) / 6;
        	applyOutputSize(outWidth, outHeight);
        }else if (CalviTec.scalePercent == 114) {
        	mResolutionRadioGroup.check(mRadio1to7Button.getId());
        	int outWidth = (CalviTec.sourceWidth) / 7;
        	int outHeight = (CalviTec.sourceHeight) / 7;
        	applyOutputSize(outWidth, outHeight);
        } else {   
        	// 根据视频的大小设置默认的分辨率
        	int w, h;
        	// Any other code, for example one never set, falls here. The source's long side is
        	// tested against 700, and if it reaches 700 the fractions from 3:4 to 1:7 are tried in
        	// order, each recomputed from the source size rather than from the previous try.
        	w = CalviTec.sourceWidth;
        	h = CalviTec.sourceHeight;
        	// Unlike the restore branches above, this path also writes the chosen code to
        	// CalviTec.scalePercent, so a later onCreate restores that button through those
        	// branches instead of recomputing.
        	boolean needsDownscale = false;
        	if (getLarger(w, h) >= 700) {
        		needsDownscale = true;
        	}
        	if (needsDownscale) {
        		// 依次尝试各个缩小比例, 选择第一个长边小于700的比例
        		w = CalviTec.sourceWidth;
        		h = CalviTec.sourceHeight;
        		// 计算3:4分辨率 
        		w = (3 * w) / 4;
                h = (3 * h) / 4;
                if (getLarger(w, h) >= 700) {
                	// 计算2:3
                	w = CalviTec.sourceWidth;
                	h = CalviTec.sourceHeight;
                	w = (2 * w) / 3;
                    h = (2 * h) / 3;
                	if (getLarger(w, h) >= 700) {
                		// 计算1:2
                		w = CalviTec.sourceWidth;
                    	h = CalviTec.sourceHeight;
                    	w = w / 2;
                        h = h / 2;
                    	if (getLarger(w, h) >= 700) {
                    		// 计算1:3
                    		w = CalviTec.sourceWidth;
                        	h = CalviTec.sourceHeight;
                        	w = w / 3;
                            h = h / 3;
                    		if (getLarger(w, h) >= 700) {
                    			// 计算1:4
                    			w = CalviTec.sourceWidth;
                        		h = CalviTec.sourceHeight;
                        		w = w / 4;
                                h = h / 4;
                    			if (getLarger(w, h) >= 700) {
                    				// 计算1:5
                    				w = CalviTec.sourceWidth;
                            		h = CalviTec.sourceHeight;
                            		w = w / 5;
                                    h = h / 5;
                    				if (getLarger(w, h) >= 700) {
                    					// 计算1:6
                    					w = CalviTec.sourceWidth;
                                		h = CalviTec.sourceHeight;
                                		w = w / 6;
                                        h = h / 6;
                    					if (getLarger(w, h) >= 700) {
                    						// 计算1:7
                    						w = CalviTec.sourceWidth;
                                    		h = CalviTec.sourceHeight;
                                    		w = w / 7;
                                            h = h / 7;
                    						if (getLarger(w, h) >= 700) {
                    							// 输入分辨率过大, 按照原始分辨率输出
                    							mResolutionRadioGroup.check(mSourceRadioButton.getId());
                                            	// Reached only when even a seventh of the long side
                                            	// is at least 700, which with integer division means
                                            	// a long side of 4900 or more; the source size is
                                            	// then kept.
                                            	CalviTec.scalePercent = 100;
                    						} else {
                    							// 使用1:7
                    							mResolutionRadioGroup.check(mRadio1to7Button.getId());
                    							// 更新到全局设置
                    							CalviTec.scalePercent = 114;
                    							w = CalviTec.sourceWidth;
                    	                		h = CalviTec.sourceHeight;
                    	                		w = w / 7;
                    	                        h = h / 7;
                    							applyOutputSize(w, h);
                    						}    						
                    					} else {
                    						// 使用1:6
                    						mResolutionRadioGroup.check(mRadio1to6Button.getId());
                    						// 更新到全局设置
                                        	CalviTec.scalePercent = 113;
                                        	w = CalviTec.sourceWidth;
                	                		h = CalviTec.sourceHeight;
                	                		w = w / 6;
                	                        h = h / 6;
                                        	applyOutputSize(w, h);
                    					}    					
                    				} else {
                    					// 使用1:5
                    					mResolutionRadioGroup.check(mRadio1to5Button.getId());
                    					// 更新到全局设置
                                    	CalviTec.scalePercent = 112;
                                    	w = CalviTec.sourceWidth;
            	                		h = CalviTec.sourceHeight;
            	                		w = w / 5;
            	                        h = h  / 5;
                                    	applyOutputSize(w, h);
                    				}
                    			} else {
                    				// 使用1:4
                    				mResolutionRadioGroup.check(mRadio1to4Button.getId());
                    				// 更新到全局设置
                                	CalviTec.scalePercent = 111;
                                	w = CalviTec.sourceWidth;
        	                		h = CalviTec.sourceHeight;
        	                		w = w / 4;
        	                        h = h / 4;
                                	applyOutputSize(w, h);
                    			}
                    		} else {
                    			// 使用1:3
                    			mResolutionRadioGroup.check(mRadio1to3Button.getId());
                    			// 更新到全局设置
                            	CalviTec.scalePercent = 110;
                            	w = CalviTec.sourceWidth;
    	                		h = CalviTec.sourceHeight;
    	                		w = w / 3;
    	                        h = h / 3;
                            	applyOutputSize(w, h);
                    		}
                    	} else {
                    		// 使用1:2
                    		// 选择1:2
                    		mResolutionRadioGroup.check(mRadio1to2Button.getId());
                    		// 更新到全局设置
                        	CalviTec.scalePercent = 109;
                        	w = CalviTec.sourceWidth;
	                		h = CalviTec.sourceHeight;
	                		w = w / 2;
	                        h = h / 2;
                        	applyOutputSize(w, h);
                    	}
                	} else {
                		// 使用2:3
                		// 选择2:3
                		mResolutionRadioGroup.check(mRadio2to3Button.getId());
                		// 更新到全局设置
                    	CalviTec.scalePercent = 108;
                    	w = CalviTec.sourceWidth;
                		h = CalviTec.sourceHeight;
                		w = (2 * w) / 3;
                        h = (2 * h) / 3;
                    	applyOutputSize(w, h);
                	}   		
        		} else {
        			// 使用3:4
        			// 选择3:4
        			mResolutionRadioGroup.check(mRadio3to4Button.getId());
        			// 更新到全局设置
                	CalviTec.scalePercent = 107;
                	w = CalviTec.sourceWidth;
            		h = CalviTec.sourceHeight;
            		w = (3 * w) / 4;
                    h = (h * 3) / 4;
                	applyOutputSize(w, h);
        		}		
        	} else {
        		// A source whose long side is under 700, such as 640x360, keeps its own size. As
        		// with restored code 100, the label is not set on this path.
        		mResolutionRadioGroup.check(mSourceRadioButton.getId());
    			// 更新到全局设置
            	CalviTec.scalePercent = 100;
        	}
        }
            
        // 为RadioGroup设置监听器
        mResolutionRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
        	 @Override
             public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        		 // Every choice writes its code to CalviTec.scalePercent before the size is
        		 // computed, so isResolutionExceedingSource, called later from the next button,
        		 // sees the current selection.
        		 if (checkedId == mSourceRadioButton.getId()) {
        			 // 原始分辨率
        			 CalviTec.scalePercent = 100;
        			 // The source choice shows only the plain label without a size, and CalviTec.outputWidth
        			 // and CalviTec.outputHeight keep whatever value they had before.
        			 mSelectResolutionTextView.setText(R.string.resolution_activity_select_resolution_text);
        		 } else if (checkedId == mRadio240pButton.getId()) {
        			 // 240P
        			 CalviTec.scalePercent = 101;
        			 updateOutputVideoSize(240);
        		 } else if (checkedId == mRadio360pButton.getId()) {
        			 // 360P
        			 CalviTec.scalePercent = 102;
        			 updateOutputVideoSize(360);
        		 } else if (checkedId == mRadio480pButton.getId()) {
        			 // 480P
        			 CalviTec.scalePercent = 103;
        			 updateOutputVideoSize(480);
        		 } else if (checkedId == mRadio576pButton.getId()) {
        			 // 576P
        			 CalviTec.scalePercent = 104;
        			 updateOutputVideoSize(576);
        		 } else if (checkedId == mRadio720pButton.getId()) {
        			 // 720P
        			 CalviTec.scalePercent = 105;
        			 updateOutputVideoSize(720);
        		 } else if (checkedId == mRadio1080pButton.getId()) {
        			 // 1080P
        			 CalviTec.scalePercent = 106;
        			 updateOutputVideoSize(1080);
        		 } else if (checkedId == mRadio3to4Button.getId()) {
        			// 3:4
        			 CalviTec.scalePercent = 107;
        			 // Fractions are always taken of the source size, not of the previous output,
        			 // so switching between them never compounds; each result is then rounded down
        			 // to even by applyOutputSize.
        			 int outWidth = (CalviTec.sourceWidth * 3) / 4;
        			 int outHeight = (CalviTec.sourceHeight * 3) / 4;
        			 applyOutputSize(outWidth, outHeight);
    			 } else if (checkedId == mRadio2to3Button.getId()) {
    				// 2:3
        			 CalviTec.scalePercent = 108;
        			 int outWidth = (CalviTec.sourceWidth * 2) / 3;
        			 int outHeight = (CalviTec.sourceHeight * 2) / 3;
        			 applyOutputSize(outWidth, outHeight);
    			 }else if (checkedId == mRadio1to2Button.getId()) {
        			// 1:2
        			 CalviTec.scalePercent = 109;
        			 int outWidth = (CalviTec.sourceWidth) / 2;
        			 int outHeight = (CalviTec.sourceHeight) / 2;
        			 applyOutputSize(outWidth, outHeight);
    			 }else if (checkedId == mRadio1to3Button.getId()) {
        			// 1:3
        			 CalviTec.scalePercent = 110;
        			 int outWidth = (CalviTec.sourceWidth) / 3;
        			 int outHeight = (CalviTec.sourceHeight) / 3;
        			 applyOutputSize(outWidth, outHeight);
    			 }else if (checkedId == mRadio1to4Button.getId()) {
        			// 1:4
        			 CalviTec.scalePercent = 111;
        			 int outWidth = (CalviTec.sourceWidth) / 4;
        			 int outHeight = (CalviTec.sourceHeight) / 4;
        			 applyOutputSize(outWidth, outHeight);
    			 }else if (checkedId == mRadio1to5Button.getId()) {
        			// 1:5
        			 CalviTec.scalePercent = 112;
        			 int outWidth = (CalviTec.sourceWidth) / 5;
        			 int outHeight = (CalviTec.sourceHeight) / 5;
        			 applyOutputSize(outWidth, outHeight);
    			 }else if (checkedId == mRadio1to6Button.getId()) {
        			// 1:6
        			 CalviTec.scalePercent = 113;
        			 int outWidth = (CalviTec.sourceWidth) / 6;
        			 int outHeight = (CalviTec.sourceHeight) / 6;
        			 applyOutputSize(outWidth, outHeight);
    			 }else if (checkedId == mRadio1to7Button.getId()) {
        			// 1:7
        			 CalviTec.scalePercent = 114;
        			 int outWidth = (CalviTec.sourceWidth) / 7;
        			 int outHeight = (CalviTec.sourceHeight) / 7;
        			 applyOutputSize(outWidth, outHeight);
    			 }else {
        			 // 默认使用原始分辨率
        			 CalviTec.scalePercent = 100;
        		 }
             }
        });
    }
    
    /**
     * 根据所选的短边像素设置输出的分辨率, 长边按原视频比例计算
     */
    public final void updateOutputVideoSize(int resolution) {
    	// A zero side would make size zero and the division below would throw. A zero target is
    	// also skipped, so CalviTec.outputWidth and CalviTec.outputHeight keep their previous values and the label is not
    	// updated.
    	if (CalviTec.sourceWidth == 0 || CalviTec.sourceHeight == 0 || resolution == 0) {
    		return;
    	}
    	
    	Log.d(TAG, "updateOutVidSize , w " + CalviTec.sourceWidth + ", h " + CalviTec.sourceHeight);
    	
        // size is the shorter source side. The chosen resolution replaces it, and the longer side
        // is scaled by the same factor below.
        int size;
        if (CalviTec.sourceWidth > CalviTec.sourceHeight) {
        	size = CalviTec.sourceHeight;
        } else {
        	size = CalviTec.sourceWidth;
        }
        
        // Worked cases: for 1920x1080 at 720, 1920*720/1080 = 1280, already even. For a 720x1280
        // source at 480, 1280*480/720 = 853, which /2*2 turns into 852. The product comes before
        // the division so the fraction is not lost.
        int ratio = (getLarger(CalviTec.sourceWidth, CalviTec.sourceHeight) * resolution / size) / 2 * 2;
        // When CalviTec.rotation contains "90" or "270", or the video is wider than tall, the computed long side
        // goes to CalviTec.outputWidth and the chosen short side to CalviTec.outputHeight. Otherwise the two are swapped.
        if ((CalviTec.rotation != null 
        		&& CalviTec.rotation.length() != 0
        		&& (CalviTec.rotation.contains("90") || CalviTec.rotation.contains("270"))) 
        		|| CalviTec.sourceWidth > CalviTec.sourceHeight) {
            // A 720x1280 source with rotation "90" therefore gets 852x480, while the same source
            // with no rotation takes the else branch and gets 480x852.
            CalviTec.outputWidth = ratio;
            CalviTec.outputHeight = resolution;
        } else {
        	CalviTec.outputWidth = resolution;
            CalviTec.outputHeight = ratio;
        }
        
        // The label prints the stored fields in width-then-height order, so it always matches
        // CalviTec.outputWidth and outputHeight.
        String resolutionString = this.getString(R.string.resolution_activity_select_resolution_text) + " (" + CalviTec.outputWidth + "x" + CalviTec.outputHeight + ")";
        mSelectResolutionTextView.setText(resolutionString);
    }
    
    /**
     * 将宽高向下取偶数后设置为输出的分辨率
     */
    public final void applyOutputSize(int width, int height) {
    	// For non-negative values, dividing by 2 and then multiplying by 2 drops the low bit, so
    	// 455x256 becomes 454x256. Both the global fields and the label receive the rounded
    	// values.
    	int outWidth = (width) / 2 * 2;
    	int outHeight = (height) / 2 * 2;
    	CalviTec.outputWidth = outWidth;
    	CalviTec.outputHeight = outHeight;
    	String resolutionString = this.getString(R.string.resolution_activity_select_resolution_text) + " (" + outWidth + "x" + outHeight + ")";
        mSelectResolutionTextView.setText(resolutionString);
    }
    
    
    /**
     * Returns a when the two are equal. Used to get the long side of a width and height pair, both
     * for the 700 threshold and in updateOutputVideoSize.
     */
    public final int getLarger(int a, int b) {
    	if (a < b) {
    		return b;
    	} else {
    		return a;
    	}
    }

	@Override
	public void onDestroy() {
    	super.onDestroy();
        // Pairs with registerReceiver in onCreate, so no broadcast reaches this activity after it
        // is destroyed.
        unregisterReceiver(mFinishActivityReceiver); 
    }
    
    /***************************************
     * 检查选择的输出分辨率是否超过了原始视频的分辨率
     **************************************/
    public static boolean isResolutionExceedingSource(ResolutionActivity activity) {   
    	
        boolean resultFlag = false;
        // 获取当前选择的分辨率
        int outputResolution = CalviTec.scalePercent;

        // The shorter source side is the measure, as in updateOutputVideoSize. For a 1280x720
        // source, 1080p (code 106) gives 1080 > 720, true, while 720p (code 105) gives false,
        // since an equal side does not count as exceeding.
        int source = Math.min(CalviTec.sourceWidth, CalviTec.sourceHeight);

        // Codes 100 and 107 to 114 match no branch and return false, so source and fraction
        // choices never raise the warning. With an unknown size of 0, every fixed choice from 101
        // to 106 counts as exceeding.
        if (outputResolution == 101) {
        	resultFlag = 240 > source;
        } else if (outputResolution == 102) {
        	resultFlag = 360 > source;
        } else if (outputResolution == 103) {
        	resultFlag = 480 > source;
        } else if (outputResolution == 104) {
        	resultFlag = 576 > source;
        } else if (outputResolution == 105) {
        	resultFlag = 720 > source;
        } else if (outputResolution == 106) {
        	resultFlag = 1080 > source;
        }
        
        return resultFlag;
    }
    
    
    /********************************
     * 选择不合适的分辨率, 
     * 显示警告对话框以通知用户
     ********************************/
    private void showWarningDialogToOverrideSourceResolution() {
    	// The dialog is shown first and its views are looked up afterwards. The texts set below
    	// replace whatever the dialog layout holds.
    	final CustomDialog dialog = new CustomDialog(this);
    	dialog.show();
		
		// 标题
		TextView alertTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title_text_view_id);
		// 内容
		TextView dialogMessage = (TextView) dialog.findViewById(R.id.custom_dialog_dialog_message_text_view_id);
		// 取消按钮
		Button cancelButton = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel_button_id);
		// 确认按钮
		Button confirmButton = (Button) dialog
				.findViewById(R.id.custom_dialog_confirm_button_id);

		// 填充数据
		alertTitle.setText(this.getString(R.string.activity_dialog_alert_title));
		dialogMessage.setText(this.getString(R.string.resolution_activity_dialog_warning_resolution));

		// The cancel button is relabelled to offer choosing again, while the confirm button keeps
		// a generic confirm label.
		cancelButton.setText(this.getString(R.string.resolution_activity_dialog_reselect));
		confirmButton.setText(this
				.getString(R.string.activity_dialog_confirm));

		// Confirming is handed to ResolutionConfirmListener, which receives both this activity and
		// the dialog.
		confirmButton.setOnClickListener(new ResolutionConfirmListener(this, dialog));
    }
    
    
    /***********************************
     * 根据选择的取值跳转到相应的Activity
     **********************************/
    public static void navigateToWorkModeActivity(ResolutionActivity activity) {
    	// The first set flag among CalviTec.isQualityMode, isFormatMode, isVcodecMode,
    	// isAcodecMode and isTranscodeMode decides the next screen. If none is
    	// set, the transcode screen opens.
    	if (CalviTec.isQualityMode) {
			// These are explicit intents: the class decides which activity opens, and the
			// ACTION_MAIN action does not change that. This activity is not finished here, so it
			// stays in the back stack beneath the next screen.
			Intent intent = new Intent(activity, VideoQualityActivity.class); 
			intent.setAction(Intent.ACTION_MAIN);  
			activity.startActivity(intent);
		} else if (CalviTec.isFormatMode) {
			Intent intent = new Intent(activity, FormatActivity.class); 
			intent.setAction(Intent.ACTION_MAIN);  
			activity.startActivity(intent);
		} else if (CalviTec.isVcodecMode) {
			Intent intent = new Intent(activity, VcodecActivity.class); 
			intent.setAction(Intent.ACTION_MAIN);  
			activity.startActivity(intent);
		} else if (CalviTec.isAcodecMode) {
			Intent intent = new Intent(activity, AcodecActivity.class); 
			intent.setAction(Intent.ACTION_MAIN);  
			activity.startActivity(intent);
		} else if (CalviTec.isTranscodeMode) {
			Intent intent = new Intent(activity, TranscodeActivity.class); 
			intent.setAction(Intent.ACTION_MAIN);  
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, TranscodeActivity.class); 
			intent.setAction(Intent.ACTION_MAIN);  
			activity.startActivity(intent);
		}  
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Reports each pause and resume of this screen to MobclickAgent analytics. The two calls
        // are paired across onPause and onResume, so each visible period of the screen is counted.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();       
        MobclickAgent.onResume(this);
    }
}
