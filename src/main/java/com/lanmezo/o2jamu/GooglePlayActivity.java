/*
 * Hosts the Unity player for the Google Play build. Lifecycle, configuration, focus and key
 * callbacks forward to UnityPlayerManager. Back presses become a TriggerDeviceKeyPressed
 * "KEYCODE_BACK" message to Unity instead of reaching the superclass. onActivityResult stores the
 * result in static fields and then sends the "onActivityResult" command to the "PBNIAPCommand"
 * handler through UnityRequestManager; the command carries no result data, so the statics are
 * where this class leaves it.
 */
package com.lanmezo.o2jamu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class GooglePlayActivity extends Activity implements IO2JamActivity
{
	public static final String IDENTIFIER = "GooglePlay";

	/**
	 * These statics hold only the latest activity result, since each onActivityResult overwrites
	 * them, and m_data may be null when no intent came back.
	 */
	public static int m_requestCode;
	public static int m_resultCode;
	public static Intent m_data;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		UnityPlayerManager.getInstance().onCreate(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		UnityPlayerManager.getInstance().onDestroy();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		UnityPlayerManager.getInstance().onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		UnityPlayerManager.getInstance().onPause();
	}
	
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		UnityPlayerManager.getInstance().onConfigurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		UnityPlayerManager.getInstance().onWindowFocusChanged(hasFocus);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return UnityPlayerManager.getInstance().onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		return UnityPlayerManager.getInstance().onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onStart() 
	{
		// Start and stop reach the manager before the superclass, the reverse of resume and pause,
		// which call the superclass first.
		UnityPlayerManager.getInstance().onStart();
		
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		UnityPlayerManager.getInstance().onStop();
		
		super.onStop();
	}
	
	@Override
	public void onBackPressed()
	{
		Log.w("Unity", "GooglePlay::onBackPressed");

		// super.onBackPressed is not called, so the activity is not finished by this path.
		SystemManager.getInstance().SendMessageToUnity( "TriggerDeviceKeyPressed", "KEYCODE_BACK" );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    // Stored before the command is sent, so a handler reading these fields sees this result
	    // rather than an earlier one.
	    m_requestCode = requestCode;
	    m_resultCode = resultCode;
	    m_data = data;
	    
		UnityRequestManager.instance.RequestCommand( "PBNIAPCommand", "onActivityResult" );
		
	}

	@Override
	public String getIdentifier() 
	{
		return IDENTIFIER;
	}

	@Override
	public Activity getActivity() 
	{
		return this;
	}
	
}
