/*
 * Hosts the Unity player inside an Android activity and passes that activity's lifecycle, key,
 * focus and configuration events on to it, as a single shared instance obtained through
 * getInstance. onCreate must run first, because it stores the activity wrapper, creates the player
 * and the wake lock, builds the layout, starts the analytics and ad SDKs, and shows the
 * location-consent dialog on first launch. The later lifecycle methods reuse the stored player and
 * wake lock: onPause releases the lock and pauses music, and onResume acquires it again and
 * restarts sessions. getActivity returns null until onCreate has set isInitialize.
 */
package com.lanmezo.o2jamu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Locale;

public class UnityPlayerManager {
	
	/**
	 * Used until onCreate replaces it with the installed package's versionName; if that lookup
	 * fails, this default stays.
	 */
	public static String GAME_VERSION = "1.6.0.52";
	
	RelativeLayout adLayout;
	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	static UnityPlayerManager theInstance = null;
	
	// Propertys
	boolean isInitialize;
	IO2JamActivity mCurrentActivity;
	UnityPlayer mUnityPlayer;
	
	/**
	 * Window in milliseconds within which a second back press finishes the activity.
	 */
	private final long 		FINSH_INTERVAL_TIME = 2000;
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long 			backPressedTime = 0;
	PowerManager pm;
	PowerManager.WakeLock wl;
	private UnityPlayerManager()
	{
		mUnityPlayer 	=		null;
		isInitialize 	= 		false;
		backPressedTime = 		0;
		
	}
	
	/**
	 * Creates the instance lazily, so every call after the first returns the same object.
	 */
	public static UnityPlayerManager getInstance()
	{
		if(theInstance == null)
		{
			theInstance = new UnityPlayerManager();
		}
		
		return theInstance;
	}
	
	DisplayMetrics metrics;
	/**
	 * Precondition for all other forwarders here, since it sets mCurrentActivity, mUnityPlayer and
	 * wl, which they use without null checks.
	 */
	public void onCreate(IO2JamActivity o2activity) {
		
		mCurrentActivity = o2activity;
		
		Activity activity = o2activity.getActivity();
		Context context = activity.getApplicationContext();
		
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			GAME_VERSION = pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		isInitialize = true;		
		SystemManager.getInstance().MediaPlayer(false);
		
		
		pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);		

		// Keeps the screen on, dimmed at least. It is released in onPause and onDestroy and
		// acquired again in onResume; not reference-counted, so one release frees it however often
		// it was acquired.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");		
		wl.setReferenceCounted(false);

		wl.acquire();
		
		// The theme and no-title feature are set before setContentView, because Android rejects
		// requestWindowFeature once content has been added.
		activity.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setContentView(R.layout.main);
        
		mUnityPlayer = new UnityPlayer(activity);
        
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
        {
        	activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	
        }
		
        // Falls back to mode 1 when the player settings lack a gles_mode entry.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
 
        mUnityPlayer.init(glesMode, false);
      	adLayout = (RelativeLayout)activity.findViewById(R.id.ADLayout);
      	
        // Put the ad layout on a software layer when it is hardware accelerated
        Handler handler = new Handler();
        // Runs 500 ms later on the handler of the thread that called onCreate. The methods are
        // looked up by reflection and only when SDK_INT is at least HONEYCOMB, and any exception
        // is only printed, so the layout keeps its layer type.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try
				{
		            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) 
		            {
		                Method isHardwareAccelerated = adLayout.getClass().getMethod("isHardwareAccelerated");
		                Object result = isHardwareAccelerated.invoke(adLayout);
		                if ( result != null && result instanceof Boolean && (Boolean)result == true) 
		                {
		                    Method setLayerType = adLayout.getClass().getMethod("setLayerType", int.class, Paint.class);
		                    setLayerType.invoke(adLayout, View.LAYER_TYPE_SOFTWARE, null);
		                }
		            }
		       }
		       catch ( Exception e )
		       {
		            e.printStackTrace();
		       }				
			}
		}, 500);
		
        
        final View playerView = mUnityPlayer.getView();
		// Full parent width, height wrapped to content; the same params are also passed to
		// addView.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);       
		playerView.setLayoutParams(layout);
	       
		LinearLayout unityLayout = (LinearLayout)activity.findViewById(R.id.UnityLayout);
		unityLayout.addView(playerView, layout);
	        
		// Focus moves to the player view so that key input reaches Unity.
		playerView.requestFocus();
		
		
		// Commands use the "CreateAD|<network>" pipe form that ADManager parses.
		ADManager.getInstance().RequestCommand("CreateAD|AdPopcorn");
		ADManager.getInstance().RequestCommand("CreateAD|Inmobi");
		
		O2Prograss.CreateSinglton(activity);
		
		
		// Create Igaworks.
		TelephonyManager tManager = (TelephonyManager)getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
		// When the device id is null or empty, the hardware serial is used instead; if that is
		// empty too, uuid stays empty and is still passed on as the user id.
		String uuid = tManager.getDeviceId();
		if(uuid == null || uuid.isEmpty()){
			if(Build.SERIAL.isEmpty()){
				uuid = "";
			}
			else
			{
				uuid = Build.SERIAL;
			}
		}
		IgawCommon.startApplication(mCurrentActivity.getActivity(), uuid);
		IgawCommon.setUserId(uuid);
		
		// Language code of the default locale, for example "en", sent as the Language targeting
		// value.
		String str_lang = Locale.getDefault().getLanguage();
		
		// Live Ops.
		IgawLiveOps.initialize(mCurrentActivity.getActivity());
		IgawLiveOps.setTargetingData(mCurrentActivity.getActivity(), "Language", str_lang);

		
		TapJoyInit();
		
		// isFirstExecute stores its marker on the first call, so the dialog appears only on the
		// first launch. Both buttons share one listener: tapping btnAgree stores true, and any
		// other button stores false.
		if(isFirstExecute())
		{
			final LBSAgreenmentDialog lbsDialog = new LBSAgreenmentDialog(activity);
			View.OnClickListener lbsListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SetLBS(v.getId() == R.id.btnAgree);
					lbsDialog.dismiss();
				}
			};
			lbsDialog.setAgreeClickListener(lbsListener);
			lbsDialog.setCancelClickListener(lbsListener);
			lbsDialog.show();
		}
	}


    /**
     * The failure callback calls this method again, so connection attempts repeat until one
     * succeeds.
     */
    private void TapJoyInit() {
	    Tapjoy.connect(mCurrentActivity.getActivity(), 
	    		"YOUR_TAPJOY_SDK_KEY", 
	    		TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, 
	    		new TJConnectListener() {

					@Override
					public void onConnectSuccess() {
					}

					@Override
					public void onConnectFailure() {
						// Retry the connection
						TapJoyInit();
					}
	    		});
	}
	


	public void onStart() {
		Tapjoy.onActivityStart(mCurrentActivity.getActivity());		
	}
	
	public void onStop() {
		Tapjoy.onActivityStop(mCurrentActivity.getActivity());
	}

	/**
	 * Marks the result as canceled, quits the player and frees the wake lock.
	 */
	public void onDestroy() {
		mCurrentActivity.getActivity().setResult(Activity.RESULT_CANCELED);
		mUnityPlayer.quit();
		wl.release();
	}
	

	/**
	 * Pauses the player, ends the analytics session and releases the wake lock so the screen may
	 * turn off. It then sends "3" to PBN_System.TriggerApplicationShowEvent (onResume sends "0")
	 * and pauses all native music. If the activity is finishing, the player is also quit here.
	 */
	public void onPause() {
		mUnityPlayer.pause();
		
		// Igaworks.
		IgawCommon.endSession();
		
		wl.release();
		UnityPlayer.UnitySendMessage("PBN_System", "TriggerApplicationShowEvent", "3");
		NativeMusicManager.getInstance().RequestCommand("PAUSEMUSICALL");
		
		
		mUnityPlayer.pause();
		if(mCurrentActivity.getActivity().isFinishing())
		{
			mUnityPlayer.quit();
		}	
	}
	

	/**
	 * Reverses onPause: tells Unity the app is shown, logs app activation, resumes the player,
	 * takes the wake lock again and restarts the analytics and LiveOps sessions.
	 */
	public void onResume() {

		UnityPlayer.UnitySendMessage("PBN_System", "TriggerApplicationShowEvent", "0");
	
		AppEventsLogger.activateApp(UnityPlayer.currentActivity, "YOUR_FACEBOOK_APP_ID");
		
		mUnityPlayer.resume();
		
		wl.acquire();
		
		// Igaworks.
		IgawCommon.startSession(mCurrentActivity.getActivity());
		IgawLiveOps.resume(mCurrentActivity.getActivity());

	}
	

	public void onConfigurationChanged(Configuration newConfig) {
		mUnityPlayer.configurationChanged(newConfig);
	}
	

	public void onWindowFocusChanged(boolean hasFocus) {
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	

	/**
	 * Double press to exit. Because backPressedTime starts at 0, the first press gives a huge
	 * interval and shows the toast. Example: a press at 10,000 ms stores 10,000; a press at 11,500
	 * gives 1,500, which is no more than 2,000, so the activity finishes. A negative interval,
	 * from the clock moving back, is treated as a first press.
	 */
	public void onBackPressed()
	{
		
		long tempTime        = System.currentTimeMillis();
        long intervalTime    = tempTime - backPressedTime;
        if ( 0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime )
        {
        	getActivity().finish();
        }
        else
        {
        	backPressedTime = tempTime;
            Toast.makeText(getActivity(), getActivity().getString(R.string.exit),Toast.LENGTH_SHORT).show();
        }
        
	}
	

	/**
	 * The back key runs the exit logic and is still forwarded to the player, whose result is
	 * returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
		}
		
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.onKeyUp(keyCode, event);
	}

	/**
	 * Returns null before onCreate or when no activity wrapper is stored.
	 */
	public Activity getActivity()
	{
		if(isInitialize)
		{
			if(mCurrentActivity != null)
				return mCurrentActivity.getActivity();
			else
				return null;
		}
		else
		{
			return null;
		}
	}
	
	public String getIdentifier()
	{
		return mCurrentActivity.getIdentifier();
	}
	
	public SharedPreferences getCurrentSharedPreference()
	{
		return mCurrentActivity.getActivity().getSharedPreferences("O2JamIdentifier", android.content.Context.MODE_PRIVATE);
	}
	
	public FrameLayout GetMainLayout()
	{
		return (FrameLayout)mCurrentActivity.getActivity().findViewById(R.id.MainLayout);
	}
	
	/**
	 * Metrics are read on the first call to either getter and then reused, so both getters report
	 * the display size as it was at that moment.
	 */
	public int getScreenWidth()
	{
		if(metrics == null)
		{
			metrics = new DisplayMetrics();
			mCurrentActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		
		return metrics.widthPixels;
	}
	
	public int getScreenHeight()
	{
		if(metrics == null)
		{
			metrics = new DisplayMetrics();
			mCurrentActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		
		return metrics.heightPixels;
	}
	
	private boolean _isLBS;	
	/**
	 * Kept both in the field and in the "LBS" preferences under "ISLBS", as "true" or "false".
	 */
	private void SetLBS(boolean islbs) {
		_isLBS = islbs;
		TwitterManager.Util.setAppPreferences(mCurrentActivity.getActivity(), "LBS", "ISLBS", String.valueOf(islbs));
	}
	
	/**
	 * Reads the preference rather than _isLBS; any stored text other than "true" (case ignored)
	 * gives false.
	 */
	public boolean isLBS() {
		return Boolean.valueOf(TwitterManager.Util.getAppPreferences(mCurrentActivity.getActivity(), "LBS", "ISLBS"));
	}
	
	/**
	 * True only when the stored marker is empty. It writes "true" straight away, so every later
	 * call returns false.
	 */
	private boolean isFirstExecute() {
		boolean isFirst = false;
		String ret = TwitterManager.Util.getAppPreferences(mCurrentActivity.getActivity(), "LBS", "isFirstExecute");
		if (ret.isEmpty()) {
			isFirst = true;
			TwitterManager.Util.setAppPreferences(mCurrentActivity.getActivity(), "LBS", "isFirstExecute", "true");
		}
		return isFirst;
	}
}
