/*
 * Bridges text commands from Unity to AdMob banner, interstitial and video ads and to Vungle video
 * ads, and reports video start, end and failure back to Unity by message. RequestCommand splits
 * the command on "|" and dispatches on its first field, and most of the work is posted to the
 * activity's UI thread. adMobInit must come first: it builds the banner, which joins the main
 * layout hidden on its first load, and only after that do showAdBanner and removeBanner toggle its
 * visibility. Each interstitial or video request shows a progress overlay that is hidden on close
 * or on load failure, and for showAdVideoBanner also by a 10-second timer that the isDelTime flag
 * guards.
 */
package com.lanmezo.AD;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanmezo.o2jamu.NativeRequest;
import com.lanmezo.o2jamu.O2Prograss;
import com.lanmezo.o2jamu.UnityPlayerManager;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class ADAdmob extends NativeRequest {
	private AdView adView;
	private InterstitialAd interstitial;
	FrameLayout.LayoutParams param;
	AdRequest adRequest;
	/**
	 * True once the current banner has loaded and been added to the layout. Until then,
	 * showAdBanner and removeBanner do nothing.
	 */
	boolean initState = false;
	private Handler mHandler;
	/**
	 * Tells the timer whether it may still hide the progress overlay. It is cleared when the AdMob
	 * video opens and set again when the video closes.
	 */
	private boolean isDelTime = true;
	
	//vungle
	private VunglePub vunglepub = null;
	private final String appid = "YOUR_VUNGLE_APP_ID";
	private EventListener vungleListener = null;

	/**
	 * Each thread caches the shared instance here, so later getInstance calls on that thread skip
	 * the lock.
	 */
	static final ThreadLocal<ADAdmob> threadInstance = new ThreadLocal<ADAdmob>();
	static final Object lock = new Object();
	private final String tag = "ADAdmob.java";

	static ADAdmob theInstance = null;
    /**
     * A thread's first call takes the lock and reuses theInstance, creating it only if it is still
     * null. Every thread therefore ends up holding the same object.
     */
    public static ADAdmob getInstance() {
        ADAdmob ref = threadInstance.get();
        if (ref == null) {
            synchronized(lock) {
                ref = theInstance;
                if (ref == null) {
                    ref = new ADAdmob();
                    theInstance = ref;
                }
            }
            threadInstance.set(ref);
        }        
        return ref;
    }
    public ADAdmob()
    {
    	
    }
	@Override
	public String GetGameObjectName() {
		return "AdMob";
	}

	@Override
	protected String ParseWithExcute(String requestCode) {
		return null;
	}

	@Override
	public void RequestCommand(String CommandString) {
		Log.w("ADMOB" , "in Requst command ADMOB");
        // A command looks like "name|arg". Only adMobInit reads an argument, so it needs one.
        // Unrecognised names fall through every branch and are ignored.
        String[] buf = CommandString.split("\\|");
        
		if (buf[0].equals("adMobInit"))
		{
			adMobInit(buf[1]);
		}
		else if (buf[0].equals("ShowAdBanner"))
		{
			showAdBanner();
		}
		else if (buf[0].equals("removeBanner"))
		{
			removeBanner();
		}
		else if (buf[0].equals("ShowAdPopup"))
		{
			showInterstitialAd();
		}
		else if (buf[0].equals("showAdVideoBanner"))
		{
			showAdVideoBanner();
		}
		else if (buf[0].equals("showAdVideoBannerTypeTwo"))
		{
			showAdVideoBannerTypeTwo();
		}
		else if (buf[0].equals("showVungle"))
		{
			showVungle();
		}
		else if (buf[0].equals("hideProgerss"))
		{
			hideProgress();
		}
	}
	@Override
	public boolean RequestCommandBool(String CommandString) {
		return false;
	}

	@Override
	public int RequestCommandInt(String CommandString) {
		return 0;
	}

	@Override
	public float RequestCommandFloat(String CommandString)
	{
		return 0.0f;
	}

	@Override
	public String RequestCommandString(String CommandString) {
		return null;
	}
	
	private void adMobInit(final String params)
	{	
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable()  {
			@Override
			public void run()
			{	
				//vungleLogic
				vungleInit();

				Log.w("ADMOB","in Init!!!");
				setHandler();
				DisplayMetrics metrics = new DisplayMetrics();
				UnityPlayerManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screenWidth = metrics.widthPixels;
				int screenHeight = metrics.heightPixels;
				
				// Margins that keep the banner inside a centered 3:2 area of the screen
				int initWidth = screenHeight * 3 / 2;					
				// Example: on a 1920x1080 screen, initWidth = 1080*3/2 = 1620 and intervalWidth =
				// (1920-1620)/2 = 150 pixels.
				int intervalWidth = (screenWidth - initWidth) / 2;
				
				int initHeight = screenWidth * 2 / 3;
				// Example: on a 1440x1080 screen, initHeight = 960 and intervalHeight = 60. On
				// 1920x1080 it comes out negative, (1080-1280)/2 = -100.
				int intervalHeight = (screenHeight - initHeight) / 2;
				
				// A repeated init replaces the banner: the old one leaves the layout, and the new one
				// is added on its first load.
				UnityPlayerManager.getInstance().GetMainLayout().removeView(adView);
				// Resets the flag so the show and remove commands ignore the new banner until it
				// loads.
				initState = false;
				adView = new AdView(UnityPlayerManager.getInstance().getActivity());
				adView.setAdListener(new AdListener(){					
					@Override
					public void onAdLoaded()
					{					
						// Only the first load adds the view. A later load of the same banner would
						// try to add a view that already has a parent, which Android rejects.
						if (!initState)
						{
							// The banner joins the layout hidden. showAdBanner is what makes it
							// visible.
							adView.setVisibility(View.GONE);
							// param is assigned further down in this same runnable, before loadAd,
							// so it is already set when this callback fires.
							UnityPlayerManager.getInstance().GetMainLayout().addView(adView, param);
							initState = true;
						}
					}
				});
				adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
				adView.setAdSize(AdSize.BANNER);				
				param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
				
				// "LeftRight" moves the banner in from the right edge by intervalWidth, and
				// "UpsideDown" lifts it from the bottom by intervalHeight. Any other value leaves
				// it in the bottom-right corner.
				if (params.equals("LeftRight"))
				{
					param.rightMargin = intervalWidth;
				}
				else if (params.equals("UpsideDown"))
				{
					param.bottomMargin = intervalHeight;					
				}
				else
				{				
					Log.w("ADAdmob.java", "margin non!");
				}
				adRequest = new AdRequest.Builder().build();		
				adView.loadAd(adRequest);		
			}
		});
	}
	/**
	 * Plain interstitial. The progress overlay stays up until the ad fails to load or is closed,
	 * with no timer.
	 */
	private void showInterstitialAd()
	{							
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
			    O2Prograss.getInstance().show();			    
				// Each request replaces the interstitial field, which all three interstitial and
				// video methods share.
				interstitial = new InterstitialAd(UnityPlayerManager.getInstance().getActivity());
				interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

				interstitial.setAdListener( new AdListener()
				{					
					@Override
					public void onAdLoaded()
					{					
						interstitial.show();
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						Log.w("adMob", "ADMob Load Fail!: "+  errorCode);
						O2Prograss.getInstance().hide();
					}
					
					@Override
					public void onAdClosed()
					{
						Log.w("adMob", "ADMob Closed!!");
						O2Prograss.getInstance().hide();
					}
				});
				AdRequest adRequest = new AdRequest.Builder().build();
			    interstitial.loadAd(adRequest);
			}
		});
	}
	/**
	 * Like showInterstitialAd, but it tells Unity when the video starts, ends or fails, and a
	 * 10-second timer can also hide the progress.
	 */
	private void showAdVideoBanner()
	{		
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run()
			{		
			    O2Prograss.getInstance().show();
			    // Handler() binds to the looper of the thread that creates it, here the UI thread.
			    // The timer's message is therefore handled on the UI thread.
			    setHandler();
			    startDelTime();
				interstitial = new InterstitialAd(UnityPlayerManager.getInstance().getActivity());
				interstitial.setAdUnitId("YOUR_ADMOB_VIDEO_UNIT_ID");

				interstitial.setAdListener( new AdListener()
				{					
					@Override
					public void onAdLoaded()
					{					
						interstitial.show();
					}
					// There is no @Override, but the signature matches AdListener.onAdOpened, so
					// the SDK still calls it.
					public void onAdOpened()
					{
						Log.w("admob" , "onAdOpend!");
						// Stops a pending timer from hiding the overlay while the ad is on screen.
						isDelTime = false;
						SendMessageToUnity("videoStart" , "true");
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						Log.w("adMob", "ADMob Load Fail!: "+  errorCode);
						O2Prograss.getInstance().hide();
						// Unity receives "adcolonyFail" as the failure message for this AdMob
						// load.
						SendMessageToUnity("adcolonyFail", "fail");
					}
					
					@Override
					public void onAdClosed()
					{
						Log.w("adMob", "ADMob Closed!!");
						// Re-arms the flag so the timer of the next request can hide the progress
						// again.
						isDelTime = true;
						O2Prograss.getInstance().hide();
						SendMessageToUnity("videoEnd", "true");
					}
				});
				AdRequest adRequest = new AdRequest.Builder().build();
			    interstitial.loadAd(adRequest);
			}
		});
	}
	/**
	 * Same as showAdVideoBanner but without the timer or isDelTime. The progress stays until the
	 * ad fails to load or is closed.
	 */
	private void showAdVideoBannerTypeTwo()
	{		
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run()
			{		
			    O2Prograss.getInstance().show();			    
			    
				interstitial = new InterstitialAd(UnityPlayerManager.getInstance().getActivity());
				interstitial.setAdUnitId("YOUR_ADMOB_VIDEO_TYPE_TWO_UNIT_ID");

				interstitial.setAdListener( new AdListener()
				{					
					@Override
					public void onAdLoaded()
					{					
						interstitial.show();
					}
					public void onAdOpened()
					{
						Log.w("admob" , "onAdOpend!");
						SendMessageToUnity("videoStart" , "true");
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						Log.w("adMob", "ADMob Load Fail!: "+  errorCode);
						O2Prograss.getInstance().hide();
						SendMessageToUnity("adcolonyFail", "fail");
					}
					
					@Override
					public void onAdClosed()
					{
						Log.w("adMob", "ADMob Closed!!");
						O2Prograss.getInstance().hide();
						SendMessageToUnity("videoEnd", "true");
					}
				});
				AdRequest adRequest = new AdRequest.Builder().build();
			    interstitial.loadAd(adRequest);
			}
		});
	}
	/**
	 * Does nothing before the first load, and after a repeated adMobInit until the new banner
	 * loads.
	 */
	private void showAdBanner()
	{
		UnityPlayerManager.getInstance().getActivity().runOnUiThread( new Runnable() {			
			@Override
			public void run() {
				if (initState)
				{
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void removeBanner()
	{
		UnityPlayerManager.getInstance().getActivity().runOnUiThread( new Runnable() {			
			@Override
			public void run() {
				if (initState)
				{
					adView.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Timers are never cancelled, so one started by an earlier request still fires later. It hides
	 * the progress only if isDelTime is true at that moment.
	 */
	private void startDelTime()
	{
		// Hides the progress after 10 seconds unless the ad has opened
		Thread th = new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    Thread.sleep(10000);                    
                    // mHandler is read when the timer fires, so the message goes to whichever
                    // handler setHandler created last.
                    mHandler.sendMessage(Message.obtain(mHandler, 1));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();
	}
	private void setHandler()
	{
		// handleMessage ignores msg.what, so any message sent to it is treated as a timeout.
		mHandler = new Handler(){
            public void handleMessage(Message msg)
            {
            	if (isDelTime ==true)
            	{
            		O2Prograss.getInstance().hide();
            	}
                
            }
        };
	}
	/**
	 * Unlike the other commands, this runs on the caller's thread and is not posted to the UI
	 * thread.
	 */
	private void hideProgress()
	{
		O2Prograss.getInstance().hide();
	}
	//~~~~~~~~
	//vungleLogic
	//~~~~~~~~~
	private void vungleInit()
	{
		// Initialize the Vungle SDK
		vunglepub = VunglePub.getInstance();
		vunglepub.init(UnityPlayerManager.getInstance().getActivity(), appid);

		// Sound on and auto rotation for all ads
		final AdConfig globalAdConfig = VunglePub.getInstance().getGlobalAdConfig();
		globalAdConfig.setSoundEnabled(true);
		globalAdConfig.setOrientation(Orientation.autoRotate);

		// Set up the EventListeners
		vunglepub.setEventListeners(getEventListener());
	}
	/**
	 * Initialises Vungle lazily if adMobInit has not run yet. This also runs on the caller's
	 * thread rather than the UI thread.
	 */
	public void showVungle()
	{
		if(vunglepub == null)
			vungleInit();
		
		vunglepub.playAd();
		
	}
	/**
	 * Stores the new listener in vungleListener and also returns it. Each vungleInit call makes a
	 * fresh one.
	 */
	private EventListener getEventListener()
	{
		vungleListener = new EventListener(){

			// The end of a Vungle video is reported from onVideoView instead, and only for a
			// complete view.
			@Override
			public void onAdEnd(boolean wasSuccessfulView)
			{}

			// Falls back to the AdMob video when Vungle has no ad
			@Override
			public void onAdUnavailable(String reason)
			{
				// After this fallback, Unity receives the AdMob video's videoStart, videoEnd or
				// adcolonyFail messages in place of Vungle's.
				showAdVideoBanner();
			}
			
    		@Override
    		public void onAdPlayableChanged(final boolean isAdPlayable) 
    		{}

			@Override
			public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
			{
				// Reports the end of the video to Unity only when it was watched completely
				if (isCompletedView == true)
				SendMessageToUnity("videoEnd", "true");
			}
			
			@Override
			public void onAdStart() {
				SendMessageToUnity("videoStart", "true");
			}
		};
		return vungleListener;
	}
}
