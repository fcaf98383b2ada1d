/*
 * Bound service wrapping the native "transcode" library. Clients bind, get a TranscodeBinder,
 * register status and progress callbacks, then run probe or transcode calls with an argument array
 * and a core count. Results come back through probeCallback and progressCallback, which relay them
 * to the registered callbacks. Progress also refreshes a notification once startServiceForeground
 * has promoted the service. The bIsForeground flag, toggled by the binder, decides whether each
 * progress notification stays posted or is removed again.
 */
package cn.calvitec.google2.transcode;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.callback.ProgressListener;
import app.callback.StatusCallback;

import b.b.e.a.c0;

import cn.calvitec.google2.R;
import cn.calvitec.google2.activity.TranscodeActivity;

public class Transcode extends Service {
	public static final String TAG = "Transcode";
	public NotificationManager mNotifyManager = null;
	public String CHANNEL_ID = "cn.calvitec.calvitec"; // The id of the channel.
	public String CHANNEL_NAME = "calvitec";
	public Notification mNotification = null;
	/**
	 * Set only by setForeground; progress updates reuse it, so they change that same notification.
	 */
	public c0 mBuilder = null;
	/**
	 * startForeground, notify and cancel all use this id, so each progress post replaces the
	 * foreground notification instead of adding a new one.
	 */
	public int NOTIFY_ID = 314159265;
	public boolean bIsForeground = false;
	
	//保存 PROBE 回调
	public StatusCallback mMediaInfoCallback;
	/**
	 * May be null; progressCallback checks it before use.
	 */
	public ProgressListener mProgressCallback;
	public native int exitTranscode();
	public native int doProbe(String[] argv, int numcore);
    public native int doTranscode(String[] argv, int numcore);
    static {  
        System.loadLibrary("transcode");
    } 
    @Override
    public void onCreate() {
    	super.onCreate();
        mNotifyManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    	
        Log.v(TAG, "onCreate");
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");
    	// Each bind returns a fresh binder; as an inner class it reads and writes this service
    	// instance's fields.
    	return new TranscodeBinder();
    }
    
    @Override
    public void onDestroy() {
    	stopForeground(true);
    	super.onDestroy();

        Log.v(TAG, "onDestroy");
    }
    
    /** binder给远程方法，返回一个TranscodeBinder提供的接口**/
    public class TranscodeBinder extends Binder implements TranscodeBinderInterface{
    	/**
    	 * Private, so only the enclosing service, in onBind, creates binders.
    	 */
    	private TranscodeBinder(){
    		
    	}
		@Override
		public void setMediaInfoCallback(StatusCallback callback) {
			Log.v(TAG, "setMediaInfoCallback");
			mMediaInfoCallback = callback;
		}

		@Override
		public int doFFmpegProbe(String[] argv, int numcore) {
			Log.v(TAG, "doFFmpegProbe");
			return doProbe(argv, numcore);
		}

		@Override
		public int doFFmpegTranscode(String[] argv, int numcore) {
			Log.v(TAG, "doFFmpegTranscode");
			return doTranscode(argv, numcore);
		}

		@Override
		public int exitFFmpegTranscode() {
			Log.v(TAG, "exitFFmpegTranscode");
			return exitTranscode();
		}
		@Override
		public void startServiceForeground() {
			// The flag is set before the notification is built, so progress posts from now on stay
			// visible.
			Transcode.this.bIsForeground = true;
			Transcode.this.setForeground();
		}
		@Override
		public void stopServiceForeground() {
			// Cleared first so that later progressCallback calls cancel whatever they post.
			Transcode.this.bIsForeground = false;
	    	Transcode.this.stopForeground(true);
	    	if(Transcode.this.mNotification != null && 
	    	   Transcode.this.mBuilder != null && 
	    	   Transcode.this.mNotifyManager != null){
	    		// Cancels only after setForeground has built the notification.
	    		Transcode.this.mNotifyManager.cancel(Transcode.this.NOTIFY_ID);
	    	}
		}

		@Override
		public void setProgressCallback(ProgressListener callback) {
			Log.v(TAG, "setProgressCallback");
			mProgressCallback = callback;
		}


    }
    
    private void setForeground() {
        Log.d(TAG,"onStartCommand()");
 
    	// The channel is only created from API 26, where the platform requires one for
    	// notifications.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		//版本号大于等于26
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(
            	CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
            // Configure the notification channel.
            mChannel.setSound(null, null);
            mChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
            mNotifyManager.createNotificationChannel(mChannel);
    	}
        mBuilder = new c0(Transcode.this, 
        		CHANNEL_ID);
        PendingIntent intentPending = PendingIntent.getActivity(this, 0,
                new Intent(this, TranscodeActivity.class), 0);
       
        mBuilder.a(getString(R.string.transcode_activity_service_notify_title));
        
        CharSequence cs = getString(R.string.transcode_activity_service_notify_text); 
        // Text longer than 5*1024 = 5120 characters is cut; for example, a 6000-character string
        // keeps its first 5120.
        if(cs != null && cs.length() > 5*1024){
        	cs = cs.subSequence(0, 5*1024);
        }
        mBuilder.e = cs;
        mBuilder.M.when = System.currentTimeMillis();
        mBuilder.M.icon = R.mipmap.launcher;
        mBuilder.M.sound = null;
        mBuilder.M.audioStreamType = Notification.STREAM_DEFAULT;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		//版本号大于等于21
            mBuilder.M.audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
    	}
        mBuilder.a(BitmapFactory.decodeResource(getResources(),
                R.mipmap.launcher));
        mBuilder.C = Notification.VISIBILITY_SECRET;
        mBuilder.a(Notification.FLAG_AUTO_CANCEL, true);
        mBuilder.q = 100;
        mBuilder.r = 0;
        mBuilder.s = false;
        mBuilder.a(Notification.FLAG_ONGOING_EVENT, true);
        mBuilder.a(Notification.FLAG_ONLY_ALERT_ONCE, true);
        mBuilder.H = CHANNEL_ID;
        
        mBuilder.f = intentPending;
        Notification notification = mBuilder.a();
        mNotification = notification;
		// Promotes the service using the notification built just above, which is also kept in
		// mNotification for later updates.
		startForeground(NOTIFY_ID, notification);

    }
	public void probeCallback(int key,String value) {
		Log.v(TAG,"probeCallback : key is "+key+",value is "+value);
		// Relays each key/value pair to the callback stored by setMediaInfoCallback.
		mMediaInfoCallback.onStatus(key,value);
	}
	public void progressCallback(int percentage) {
		Log.v(TAG,"progressCallback : "+percentage);
		if(mProgressCallback != null){
			mProgressCallback.onProgress(percentage);
		}
		// Notification updates run only after setForeground has filled mNotification and mBuilder;
		// before that, only the listener sees progress.
		if(mNotification == null ||
		   mBuilder == null || 
		   mNotifyManager == null){
			
		}else{

	         // Below 100 the running title is used, and at 100 or more the completion title; for
	         // example, 42 gives "<title> 42%".
	         mBuilder.a(
	        		 getString( percentage < 100 ? 
	        		 		R.string.transcode_activity_service_notify_title :
	        		 		R.string.transcode_activity_service_notify_complete_title)
	        		 + " " +
	        		 String.valueOf(percentage) + "%");
	         mBuilder.a(Notification.FLAG_AUTO_CANCEL, true);

	         mBuilder.M.icon = R.drawable.icon;
	         mBuilder.a(BitmapFactory.decodeResource(getResources(),
	                 R.mipmap.launcher));
	         mBuilder.M.when = System.currentTimeMillis();
	         mBuilder.q = 100;
	         mBuilder.r = percentage;
	         mBuilder.s = false;
	        try{
	         // An IllegalArgumentException from notify is caught, so a failed post never
	         // interrupts progress reporting.
	         mNotifyManager.notify(NOTIFY_ID, mBuilder.a());
	         }catch(IllegalArgumentException ex)
	         {
	         }
	         // When the service is not in the foreground, the notification just posted is removed
	         // at once, so progress leaves no notification behind.
	         if(bIsForeground == false){
	        	 
	        	 try{
	        		 mNotifyManager.cancel(NOTIFY_ID);
	        	 }catch(IllegalArgumentException ex)
	 	         {
	 	         } 
	         }
			
		}
		
	}
	
}
