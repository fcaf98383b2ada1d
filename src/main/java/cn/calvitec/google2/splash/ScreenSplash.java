/*
 * Shows a SplashView without a title bar for one second, then opens MainActivity. It finishes
 * itself so that Back cannot return to the splash.
 */
package cn.calvitec.google2.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import app.view.SplashView;

import cn.calvitec.google2.activity.MainActivity;

public class ScreenSplash extends Activity {
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        SplashView sview = new SplashView(this);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(sview);  
        // The delay is 1000 ms, run on a Handler bound to the main thread that onCreate runs on.
        new Handler().postDelayed(new Runnable()  {  
        @Override  
        public  void run()  {  
            Intent mainIntent = new Intent(ScreenSplash. this ,MainActivity. class);  
            ScreenSplash. this .startActivity(mainIntent);  
            ScreenSplash. this .finish();  
        }  
    }, 1000);  
}  
    
  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Returning true for every key consumes it, Back included, so the splash cannot be left
        // before the timer fires.
        return  true ;  
    }  
}
