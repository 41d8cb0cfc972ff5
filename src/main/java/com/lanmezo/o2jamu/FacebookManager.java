/*
 * Bridges Unity text commands to the Facebook SDK. Every RequestCommand variant passes the command
 * to ParseWithExcute, which splits it on "|" and dispatches on the first field: Authorize opens
 * the login dialog, Logout runs an asynchronous logout, AuthorizeCheck reports session validity
 * and FacebookPublishFeed opens a feed dialog. Outcomes reach the "PBN_Facebook" object later
 * through TriggerFacebookResponse as "kind|status|message", where login sends kind 1, feed kind 2
 * and logout kind 4, with status 0 on success and 1 on error or cancel. The constructor restores a
 * saved session and registers SessionListener with SessionEvents; its callbacks save the session
 * on auth success and clear it when logout finishes.
 */
package com.lanmezo.o2jamu;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.unity3d.player.UnityPlayer;
import com.weibo.net.WeiboException;

import java.io.IOException;

public class FacebookManager extends NativeRequest 
{		
	static final ThreadLocal<FacebookManager> threadInstance = new ThreadLocal<FacebookManager>();
	static final Object	lock = new Object();
	static FacebookManager theInstance = null;
	
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	public static final String FACEBOOK_PAGE_URL = "http://www.facebook.com/example.page";
    public static final String FACEBOOK_LINK_URL = "http://www.facebook.com/example.page";
    
    public static final String FACEBOOK_IMAGE_URL = "http://cdn.example/images/banner.png";
    
    public static FacebookManager getInstance() 
	{
		FacebookManager instance = threadInstance.get();
		if (instance == null)
		{
			synchronized (lock)
			{ 
				instance = theInstance;
				if (instance == null)
				{
					theInstance = instance = new FacebookManager();
				}
			}
			threadInstance.set(instance);
		}
		return instance;
    }
	
    /**
     * Passed unchanged to authorize; this class adds no permissions of its own.
     */
    private String[] mPermissions = {};
    private Facebook mFacebook;
    private SessionListener mSessionListener = new SessionListener();
    
    public Facebook getFacebook()
    {
    	return mFacebook;
    }
    
	public FacebookManager() 
	{
		mFacebook = new Facebook(FACEBOOK_APP_ID);
        // Reads the activity held by UnityPlayerManager at construction time, so the first
        // getInstance call decides which activity the stored session is read from.
        SessionStore.restore(mFacebook, UnityPlayerManager.getInstance().getActivity());
        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);
	}
	
    @Override
	public void RequestCommand(String cmd)
	{
		ParseWithExcute(cmd);
	}
	
	@Override
	public boolean RequestCommandBool(String cmd)
	{
	    // Only the exact text "true" maps to true, so every command except AuthorizeCheck, which
	    // all return "", gives false here.
	    boolean result = ParseWithExcute(cmd).equals("true");
	    
	    Log.w("Unity", "*** Facebook: " + cmd + String.valueOf(result));
	    
	    return result;
	}
    
	@Override
	public int RequestCommandInt(String cmd)
	{
		// The parsed reply is dropped; int and float requests return 0 whatever the command did.
		ParseWithExcute(cmd);
		return 0;
	}
    
	@Override
	public float RequestCommandFloat(String cmd)
	{ 
		ParseWithExcute(cmd);
		return 0;
	}
    
	@Override
	public String RequestCommandString(String cmd)
	{
		return ParseWithExcute(cmd);
	}
	
	@Override
	public String GetGameObjectName()
	{
		return "PBN_Facebook";
	}
	
	public static String GetCommandKey()
	{
		return "PBNSNS_Facebook_Command";
	}
		
	@Override
	protected String ParseWithExcute(String request) 
	{
		Log.w("Unity", "******************** [Android-FacebookManager] request : " + request);
		
		// split takes a regular expression, so the bar must be escaped; the limit of -1 keeps
		// trailing empty fields, such as an empty description. An empty request gives a single
		// empty field, which falls through to the error branch.
		String[] params = request.split("\\|", -1);
		
		if(params[0].equals("Authorize"))
		{
			// The dialog is posted to the UI thread, so this method returns "" before it even
			// opens; the login result comes later through LoginDialogListener.
			UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// 인증 창이 열린다.
					if(mFacebook != null)
						mFacebook.authorize(UnityPlayerManager.getInstance().getActivity(), mPermissions, new LoginDialogListener());
		        }
		    });			
		}
		else if(params[0].equals("Logout"))
		{
			// With no valid session nothing happens, and no logout response is sent to Unity.
			if(mFacebook.isSessionValid())
			{
				// Logout-begin listeners run before the request starts; logout-finish is fired
				// from LogoutRequestListener once the request completes.
				SessionEvents.onLogoutBegin();
			
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
	            asyncRunner.logout(UnityPlayerManager.getInstance().getActivity(), new LogoutRequestListener());
	        }
		}
		else if(params[0].equals("AuthorizeCheck"))
		{
			// The only branch whose reply is not "".
			return mFacebook.isSessionValid() ? "true" : "false";
		}
		else if(params[0].equals("FacebookPublishFeedWithDetail"))
		{
		
		}
		else if(params[0].equals("FacebookPublishFeed"))
		{	
	    	// Needs at least four fields; fewer throws ArrayIndexOutOfBoundsException. The posted
	    	// runnable reads these final copies later, so a second feed request made before it
	    	// runs keeps its own values.
	    	final String fbName = params[1];
	    	final String fbCaption = params[2];
	    	final String fbDescription = params[3];
			
			UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable()
			{ 
				public void run() 
				{
					if(mFacebook != null)
					{ 
						 	// This local Bundle named params hides the outer split array inside
						 	// run.
						 	Bundle params = new Bundle();
					        params.putString("name", fbName); /// 타이틀
					        params.putString("captions", fbCaption);
					        params.putString("description", fbDescription);
					        params.putString("link", FACEBOOK_LINK_URL);
					        params.putString("picture", FACEBOOK_IMAGE_URL);
					                    
					        // Feed outcomes use kind 2; error paths append the message after the
					        // last bar, while success and cancel leave it empty, e.g. "2|0|" on
					        // completion and "2|1|" on cancel.
					        mFacebook.dialog(UnityPlayerManager.getInstance().getActivity(), "feed", params, new Facebook.DialogListener()                  
					        {
					        	@Override
					        	public void onFacebookError(FacebookError e)
					        	{
					        		UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(2) + "|" + String.valueOf(1) + "|" +e.getMessage() );
					        	}
					        	
								@Override
								public void onComplete(Bundle values)
								{
									UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(2) + "|" + String.valueOf(0) + "|" );
								}
								
							    @Override
							    public void onCancel()
							    {
							    	UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(2) + "|" + String.valueOf(1) + "|" );
							    }
	
							    @Override
							    public void onError(DialogError e)
							    {
							    	UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(2) + "|" + String.valueOf(1) + "|" +e.getMessage());
							    }
					            }
					        );
		        	}
		        }
		    });
		}
		else
		{
			// Unrecognised commands are only logged; nothing is sent to Unity.
			Log.e("Unity", "********* " + request +" Error!");
		}
		
		return "";
	}
	
	/**
	 * FacebookManager registers SessionListener, not this class, so these callbacks run only if
	 * other code registers them.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener 
	{
		public void onAuthSucceed() 
		{
		
		}
		
		public void onAuthFail(String error) 
		{
		
		}
	}
	
	/**
	 * Likewise never registered by FacebookManager itself.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener 
	{
		public void onLogoutBegin() 
		{
		
		}
		
		public void onLogoutFinish() 
		{	
		}
	}
	
	/**
	 * Reports the login outcome both to SessionEvents, for registered listeners, and to Unity as
	 * kind 1; a cancel reaches SessionEvents as a login error with the text "Action Canceled".
	 */
	private final class LoginDialogListener implements Facebook.DialogListener 
    {
        public void onComplete(Bundle values) 
        {
			Log.d("Unity", "********* [FacebookManager] onComplete");
            SessionEvents.onLoginSuccess();
			UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(1) + "|" + String.valueOf(0) + "|" );
        }

        public void onFacebookError(FacebookError error) 
        {
        	Log.d("Unity", "********* [FacebookManager] onFacebookError");
            SessionEvents.onLoginError(error.getMessage());
            UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(1) + "|" + String.valueOf(1) + "|" +error.getMessage() );
        }
        
        public void onError(DialogError error) 
        {
            Log.d("Unity", "********* [FacebookManager] onError");
            SessionEvents.onLoginError(error.getMessage());
            UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(1) + "|" + String.valueOf(1) + "|" +error.getMessage() );
        }

        public void onCancel() 
        {
        	Log.d("Unity", "********* [FacebookManager] onCancel");
            SessionEvents.onLoginError("Action Canceled");
            UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(1) + "|" + String.valueOf(1) + "|" );
        }
    }

    /**
     * Only onComplete(String, Object) reports back; the other callbacks here are empty, so those
     * outcomes send Unity no logout message.
     */
    private class LogoutRequestListener extends BaseRequestListener implements AsyncFacebookRunner.RequestListener 
    {
        public void onComplete(String response, final Object state) 
        {
            // Moves to the UI thread before firing logout-finish, which reaches SessionListener
            // and clears the stored session, and before sending "4|0|".
            UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
			{
                public void run() 
                {
                	SessionEvents.onLogoutFinish();
        			UnityPlayer.UnitySendMessage("PBN_Facebook", "TriggerFacebookResponse", String.valueOf(4) + "|" + String.valueOf(0) + "|" );
                }
            });
        }

        @Override
        public void onComplete(String response) 
        {
        }

        @Override
        public void onIOException(IOException e) 
        {
        }

        @Override
        public void onError(WeiboException e) 
        {
        }
    }
	
    /*
     * WallPostDeleteListener
     * 
     * Handles the result of deleting a wall post
     */
    public class WallPostDeleteListener extends BaseRequestListener 
    {
        public void onComplete(String response, final Object state) 
        {
            // Only the exact text "true" counts as deleted; any other reply, including an empty
            // string, logs a failure.
            if (response.equals("true")) 
            {
                Log.d("Facebook-Example", "Successfully deleted wall post");
                UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
                {
                    
                    public void run() 
                    {

                    }
                });
                
            } 
            else 
            {
                Log.d("Facebook-Example", "Could not delete wall post");
            }
        }

        @Override
        public void onComplete(String response) 
        {
        }

        @Override
        public void onIOException(IOException e) 
        {
        }

        @Override
        public void onError(WeiboException e) 
        {
        }
    }
    
    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener 
    {
        public void onAuthSucceed() 
		{
			// Persists the current session so the next SessionStore.restore in the constructor
			// picks it up.
			SessionStore.save(mFacebook, UnityPlayerManager.getInstance().getActivity());
        }
        
        public void onAuthFail(String error) 
		{
        }
        
        public void onLogoutBegin() 
		{
        }
        
        public void onLogoutFinish() 
		{
            // Clears the stored session so a later restore starts logged out.
            SessionStore.clear(UnityPlayerManager.getInstance().getActivity());
        }
    }
}
