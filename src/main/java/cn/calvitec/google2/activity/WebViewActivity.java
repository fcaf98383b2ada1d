/*
 * Displays a help page: the title bar text comes from the HELP_TITLE extra and the WebView loads
 * the HELP_URI extra. A back image finishes the screen, and the same finish broadcast used by the
 * other screens closes it too. onDestroy releases both the receiver and the WebView.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvitec.google2.R;

import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends Activity{
	
	private static final String TAG = "WebViewActivity";

	public WebView webView = null;
	
	/**
	 * Finishes on the shared finish broadcast whose filter is registered in onCreate.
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
        registerReceiver(finishReceiver, intentFilter);
        //设置标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_webview);
    	// The custom title needs requestWindowFeature before setContentView and setFeatureInt
    	// after it.
    	this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.help_activity_title_bar);
        String title = getIntent().getStringExtra("HELP_TITLE");
        // A missing or empty title leaves the text already in the title bar layout.
        if(title != null && title.length() > 0){
        	TextView helpTextView = (TextView)this.findViewById(R.id.help_activity_help_text_view);
        	helpTextView.setText(title);
        }
		//返回图标按钮 监听器   
		ImageView backImageView = (ImageView)this.findViewById(R.id.help_activity_back_image_view);
		backImageView.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				Log.v(TAG, "mBackImageView onClick");
				finish();
			}
		});
        // 声明WebView：
        webView = (WebView)this.findViewById(R.id.webview);
        // 加载URL：
        String uriString = getIntent().getStringExtra("HELP_URI");
        webView.loadUrl(uriString);
	}  
	

	public void onDestroy() {  
        super.onDestroy();  
        unregisterReceiver(finishReceiver);  
        // Releases the WebView's resources once the activity is gone, then drops the field's
        // reference to it.
        webView.destroy();
        webView = null;

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
