/*
 * Shows Tapjoy placement content when Unity asks for it, manages a progress overlay and reports
 * failures to Unity. A "Show" command builds a user ID string, sets it Base64-encoded as the
 * Tapjoy user ID once per instance, and requests a new TJPlacement whose callbacks come back to
 * this object. When the request succeeds, the content is shown and a 7-second timer starts. The
 * timer hides the progress unless onContentShow has cleared isDelTime, and for the
 * GAME_PLAY_GET_FREE_POINT placement it also sends FailShowVideo. Dismissal and request failure
 * hide the progress too.
 */
package com.lanmezo.AD;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.lanmezo.o2jamu.NativeRequest;
import com.lanmezo.o2jamu.O2Prograss;
import com.lanmezo.o2jamu.UnityPlayerManager;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

public class ADTapJoy extends NativeRequest implements TJPlacementListener
{		
	 static final ThreadLocal<ADTapJoy> threadInstance = new ThreadLocal<ADTapJoy>();
	static final Object lock = new Object();
	private Handler mHandler;
	static ADTapJoy theInstance = null;
    /**
     * Set by each Show command. The timer handler reads it when it fires.
     */
    private String placementName;
    private final String tag = "ADTapJoy";
    
    private TJPlacementListener placementListener= null;
    /**
     * Holds the most recent placement. onRequestSuccess shows this field, not the placement that
     * was passed in.
     */
    private TJPlacement p = null;
    /**
     * The Tapjoy user ID is set only on the first show. Later calls keep that first ID even if the
     * user fields differ.
     */
    private boolean isSetUser = false;
    private boolean isDelTime = true;
    public static ADTapJoy getInstance() {
        ADTapJoy ref = threadInstance.get();        
        if (ref == null) {
            synchronized(lock) {
                ref = theInstance;
                if (ref == null) {
                    ref = new ADTapJoy();
                    theInstance = ref;
                }
            }
            threadInstance.set(ref);
        }        
        return ref;
    }
    /**
     * Only the progress and handler setup is posted to the UI thread. The Tapjoy request below
     * runs at once on the caller's thread.
     */
    private void show(String userid, String placementName)
    {    	
    	UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
		@Override
		public void run(){
			
			setHandler();
			// Arms the timeout for this request.
			isDelTime = true;
		    O2Prograss.getInstance().show();
		}
    	});    	
    	    if (isSetUser == false)
    	    {
	    	    String result = Base64.encodeToString(userid.getBytes(), Base64.DEFAULT);
	    	    Tapjoy.setUserID(result);
	    	    isSetUser = true;
    	    }
    	    placementListener = this;
    	    // placementName is how you connect your placement on the UI to its call. Create new one for every call.
    	    p = new TJPlacement(UnityPlayerManager.getInstance().getActivity(), placementName, placementListener);
    	    p.requestContent();
    }
    /**
     * Started from onRequestSuccess and never cancelled.
     */
    private void startDelTime()
	{
    	// Hides the progress after 7 seconds unless the content is showing
		Thread th = new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    Thread.sleep(7000);                    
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
		// Created inside show()'s UI runnable, so the handler is bound to the UI looper.
		mHandler = new Handler(){
            public void handleMessage(Message msg)
            {
            	if (isDelTime ==true)
            	{
            		O2Prograss.getInstance().hide();
            		// This is the placement of the latest Show command when the timer fires, not
            		// necessarily the one that started the timer.
            		if (placementName.equals("GAME_PLAY_GET_FREE_POINT"))
            		{
            			SendMessageToUnity("FailShowVideo", "false");
            		}
            	}
                
            }
        };
	}
	@Override
	public String GetGameObjectName() {
		return "PBN_TapJoy";
	}

	@Override
	protected String ParseWithExcute(String requestCode) {
		return null;
	}

	@Override
	public void RequestCommand(String CommandString) {
		Log.w("TapJoy" , "in Requst command TapJoy");
        String[] buf = CommandString.split("\\|");
        
		// Expects "Show|usn|loginCode|nickname|placement". Example:
		// "Show|42|2|amy|GAME_PLAY_GET_FREE_POINT" gives the userid "42|||true|||amy".
		if (buf[0].equals("Show"))
		{									
			placementName =(buf[4]);
			String userid;
			if (buf[2].equals("2")|| buf[2].equals("3") || buf[2].equals("4"))
			{
				userid = buf[1]+"|||"+"true"+"|||"+buf[3];
			}
			else
			{
				userid = buf[1]+"|||"+"false"+"|||"+buf[3];
			}
			Log.w("ADTapJoy","args1: "+ buf[1]);
			Log.w("ADTapJoy","args1: "+ buf[2]);
			Log.w("ADTapJoy","args1: "+ buf[3]);
			show(userid,placementName);

		}
		else if (buf[0].equals("ShowVideo"))
		{					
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
	public float RequestCommandFloat(String CommandString) {
		return 0;
	}

	@Override
	public String RequestCommandString(String CommandString) {
		return null;
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		Log.w(tag, "onContentDismiss");
		O2Prograss.getInstance().hide();
	}
	@Override
	public void onContentReady(TJPlacement placement) {
		Log.w(tag, "onContentReady");
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		Log.w(tag, "onContentShow");
		// Keeps the pending timer from hiding the overlay or reporting failure while the content
		// is up.
		isDelTime = false;
	}
	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest actionRequest,
			String productId) {
		Log.w(tag, "onPurchaseRequest");
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		Log.e(tag, "TapJoy Error : "+ error.message.toString());		
		O2Prograss.getInstance().hide();
		// A failed request sends FailShowVideo for any placement. The timer sends it only for
		// GAME_PLAY_GET_FREE_POINT.
		SendMessageToUnity("FailShowVideo" , "false");
	}
	@Override
	public void onRequestSuccess(TJPlacement placement) {
		Log.w(tag , "onRequestSuccess");
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// showContent runs on the UI thread, and the 7-second timer starts right after it.
				p.showContent();	
				startDelTime();
			}
		});
	}	
	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest actionRequest,
			String itemId, int quantity) {
		
	}
}
