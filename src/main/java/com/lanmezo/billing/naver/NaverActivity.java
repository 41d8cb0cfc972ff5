/*
 * Serves as the host activity for the Naver billing build. It calls the superclass first and then
 * forwards each lifecycle, configuration and focus callback to the UnityPlayerManager singleton,
 * which receives this activity in onCreate. Key events go only to the manager, and its return
 * value decides whether the event counts as handled. Activity results go to the static helper that
 * NaverBillingManager creates, so a purchase screen started by that helper can report back. It
 * identifies itself through IO2JamActivity with a fixed identifier.
 */
package com.lanmezo.billing.naver;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanmezo.o2jamu.IO2JamActivity;
import com.lanmezo.o2jamu.UnityPlayerManager;

public class NaverActivity extends Activity implements IO2JamActivity 
{
	/**
	 * Constant value returned by getIdentifier.
	 */
	public static final String IDENTIFIER = "LGUPlus";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayerManager.getInstance().onCreate( this );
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
		super.onPause();
		UnityPlayerManager.getInstance().onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UnityPlayerManager.getInstance().onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    UnityPlayerManager.getInstance().onConfigurationChanged( newConfig );
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	    UnityPlayerManager.getInstance().onWindowFocusChanged( hasFocus );
	}
    
    /**
     * The superclass is not called here, so default key handling happens only if the manager's own
     * code does it.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	    return UnityPlayerManager.getInstance().onKeyDown(keyCode, event);
	}
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
	    return UnityPlayerManager.getInstance().onKeyUp(keyCode, event);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Needs NaverBillingManager to have created the static helper and not yet released it
        // through Destory; otherwise the field is null at this call.
        NaverBillingManager.niapHelper.handleActivityResult(requestCode, resultCode, data);
    }

    
    // IO2JamActivity
    
    @Override
    public String getIdentifier ()
    {
        return IDENTIFIER;
    }
    
    @Override
    public Activity getActivity ()
    {
        return this;
    }
}
