/*
 * Builds a four-row settings list from boolean values in a private preferences file, with each row
 * a map holding an on or off icon resource and a title string, and binds it through a
 * SimpleAdapter. Tapping a toggle row reads the stored value, commits its negation, swaps the icon
 * in the same map the adapter reads from, and then asks the list to redraw. A broadcast with the
 * action "cn.calvitec.google2.finish.activity" closes the screen; the receiver is registered in
 * onCreate and unregistered in onDestroy. Pause and resume are forwarded to MobclickAgent
 * analytics.
 */
package cn.calvitec.google2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.calvitec.google2.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen showing four on/off switches read from the "CalviTecPreference" file. Only the
 * first three rows toggle on tap; the fourth row only shows the stored "isHideVoutIcon" value.
 */
public class SettingsActivity extends Activity {
	public ListView settingsList;
	/**
	 * Backing list shared with the adapter; a row's position equals its index here, and the click
	 * handler relies on that to map positions 0 to 2 onto preference keys.
	 */
	public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	public SimpleAdapter adapter;
	
	/**
	 * Any broadcast matching the filter registered in onCreate closes this screen, so other
	 * screens can close it without holding a reference.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Log.d("SettingsActivity", "onReceive: " + intent);
	    	SettingsActivity.this.finish();
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.google2.finish.activity"));
        // Custom title bar
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, which
		// is why the custom title layout is applied on the next line.
		setContentView(R.layout.activity_settings);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settings_activity_title_bar);
        ImageView mBackImageView = (ImageView) findViewById(R.id.settings_activity_back_image_view);
        mBackImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("SettingsActivity", "mBackImageView onClick");
				SettingsActivity.this.finish();
			}
		});
        
        settingsList = (ListView) findViewById(R.id.settingsList);
        settingsList.setVerticalScrollBarEnabled(false);
        settingsList.setFastScrollEnabled(false);
        
        // The order of the four adds below fixes each row's index, which must stay in step with
        // the index checks in the click handler.
        items.clear();
        
        Map<String, Object> item = new HashMap<String, Object>();
        // The first three keys default to true when absent and the fourth to false; the click
        // handler reads with the same defaults, so an unset key shows on and the first tap turns
        // it off.
        SharedPreferences prefs = getSharedPreferences("CalviTecPreference",  MODE_PRIVATE);
        if (prefs.getBoolean("isVibrator", true)) {
            item.put("settings_list_icon", R.drawable.on);
        } else {
	        item.put("settings_list_icon", R.drawable.off);
        }
        item.put("settings_list_title", (String) getText(R.string.settings_activity_close_vibrator_title));
        items.add(item);
        
        Map<String, Object> item2 = new HashMap<String, Object>();
        if (prefs.getBoolean("isKeepScreenOn", true)) {
	        item2.put("settings_list_icon", R.drawable.on);
        } else {
        	item2.put("settings_list_icon", R.drawable.off);
        }
        item2.put("settings_list_title", (String) getText(R.string.settings_activity_keep_screen_on_title));
        items.add(item2);
        
        Map<String, Object> item3 = new HashMap<String, Object>();
        if (prefs.getBoolean("isHighQualityForSmallFile", true)) {
        	item3.put("settings_list_icon", R.drawable.on);
        } else {
        	item3.put("settings_list_icon", R.drawable.off);
        }
        item3.put("settings_list_title", (String) getText(R.string.settings_activity_high_quality_for_small_file_on_title));
        items.add(item3);
        
        Map<String, Object> item4 = new HashMap<String, Object>();
        if (prefs.getBoolean("isHideVoutIcon", false)) {
        	item4.put("settings_list_icon", R.drawable.on);
        } else {
        	item4.put("settings_list_icon", R.drawable.off);
        }
        item4.put("settings_list_title", (String) getText(R.string.settings_activity_hide_vout_icon_on_title));
        items.add(item4);
        
        // Each key in the from-array is bound to the view id at the same position; the icon values
        // are drawable resource ids, which SimpleAdapter applies to the ImageView as image
        // resources.
        adapter = new SimpleAdapter(SettingsActivity.this, 
        		items,
        		R.layout.activity_settings_list_item,
        		new String[]{"settings_list_icon", "settings_list_title"},
        		new int[]{R.id.settingsListItemPic, R.id.settingsListItemTitle});
        
        settingsList.setAdapter(adapter);
        
        settingsList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id){
				// The toggle is decided from the stored value, not from the icon on screen.
				// Example: isVibrator absent, read as true, so false is written and the row shows
				// the off icon.
				SharedPreferences prefs = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
				Editor editor = prefs.edit();
				// Index 3 and any higher index match no branch, so nothing is written, but
				// notifyDataSetChanged below still runs.
				if(index == 0){
					boolean isVibratorOpen = prefs.getBoolean("isVibrator", true);
					if(!isVibratorOpen){
						SettingsActivity.this.items.get(index).put("settings_list_icon", R.drawable.on);
						editor.putBoolean("isVibrator", true);
					}else{
						SettingsActivity.this.items.get(index).put("settings_list_icon", R.drawable.off);
						editor.putBoolean("isVibrator", false);
					}
					// commit writes synchronously, so the new value is stored before the list is
					// refreshed.
					editor.commit();
				} else if(1 == index){
					boolean isScreenOn = prefs.getBoolean("isKeepScreenOn", true);
					if(!isScreenOn){
						SettingsActivity.this.items.get(index).put("settings_list_icon", R.drawable.on);
						editor.putBoolean("isKeepScreenOn", true);
					}else{
						SettingsActivity.this.items.get(index).put("settings_list_icon", R.drawable.off);
						editor.putBoolean("isKeepScreenOn", false);
					}
					editor.commit();
				} else if(2 == index) {
					boolean isHighQuality = prefs.getBoolean("isHighQualityForSmallFile", true);
					if(!isHighQuality) {
						SettingsActivity.this.items.get(index).put("settings_list_icon", R.drawable.on);
						editor.putBoolean("isHighQualityForSmallFile", true);
					} else {
						SettingsActivity.this.items.get(index).put("settings_list_icon", R.drawable.off);
						editor.putBoolean("isHighQualityForSmallFile", false);
					}
					editor.commit();
				}
				// The maps were changed in place, and the list does not redraw from them until
				// this call.
				adapter.notifyDataSetChanged();
			}
	    });
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; leaving a receiver registered after
		// destruction makes the framework report a leak.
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
