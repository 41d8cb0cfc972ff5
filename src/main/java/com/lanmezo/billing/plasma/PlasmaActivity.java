/*
 * Hosts the Unity player for this build and reports itself as "OuterLocal". Lifecycle,
 * configuration and focus callbacks run the superclass step first and then forward to the shared
 * UnityPlayerManager, which is handed this activity in onCreate. Key events go only to the
 * manager. getIdentifier and getActivity let shared code learn which host is running and reach it.
 */
package com.lanmezo.billing.plasma;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanmezo.o2jamu.IO2JamActivity;
import com.lanmezo.o2jamu.UnityPlayerManager;

public class PlasmaActivity extends Activity implements IO2JamActivity
{
	/**
	 * Value getIdentifier reports for this host; GooglePlayActivity reports "GooglePlay" instead.
	 */
	public static final String IDENTIFIER = "OuterLocal";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		UnityPlayerManager.getInstance().onCreate(this);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		UnityPlayerManager.getInstance().onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		Log.w("Unity", "***** PlasmaActivity::onPause");
		super.onPause();

		UnityPlayerManager.getInstance().onPause();
	}
	
	@Override
	protected void onResume() 
	{
		Log.w("Unity", "***** PlasmaActivity::onResume");
		super.onResume();

		UnityPlayerManager.getInstance().onResume();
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
		// The superclass never sees key events here, so whether an event counts as handled is
		// exactly what the manager returns.
		return UnityPlayerManager.getInstance().onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		return UnityPlayerManager.getInstance().onKeyUp(keyCode, event);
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
