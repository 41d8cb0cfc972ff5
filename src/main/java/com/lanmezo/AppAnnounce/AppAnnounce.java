/*
 * Shows a two-part text overlay on top of the Unity main layout and reports back to Unity once the
 * user has checked both of its buttons. RequestCommand takes a "|"-separated string from Unity and
 * calls Init or Show. Init hands its work to the UI thread, resets the state, inflates the layout,
 * reads two raw text resources into the two text views, and then calls Show, which adds the view.
 * Each button toggles its own flag. When both flags are set, the overlay is removed and nulled, so
 * the next Show builds it again through Init. One shared instance is handed out by getInstance.
 */
package com.lanmezo.AppAnnounce;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmezo.o2jamu.NativeRequest;
import com.lanmezo.o2jamu.R;
import com.lanmezo.o2jamu.UnityPlayerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AppAnnounce extends NativeRequest
{
	/**
	 * Per-thread cache of the shared instance, so that repeat calls on the same thread skip the
	 * lock.
	 */
	static final ThreadLocal<AppAnnounce> threadInstance = new ThreadLocal<AppAnnounce>();
	static final Object lock = new Object();
	/**
	 * The single shared instance, created and read only while holding lock.
	 */
	static AppAnnounce theInstance = null;
	
	/**
	 * Becomes null once both buttons are checked; Show treats null as "needs rebuilding".
	 */
	LinearLayout appanoucelayout;	
	Button btn1;
	Button btn2;
	InputStream myfile_a;
	InputStream myfile_b;
	Resources resources;	
	TextView textview_a;
	TextView textview_b;
	BufferedReader bufferedreader;
	BufferedReader bufferedreader_b;
	
	/**
	 * Set true at the end of the Init runnable and never reset to false here.
	 */
	boolean initstate = false;
	
	/**
	 * Accumulated text of the two resources; Init clears both first, otherwise a second Init would
	 * append the text again.
	 */
	String str ="";	
	String str_b ="";	
	String temp = null;
	String temp_b = null;
	
	/**
	 * Toggle flags for btn1 and btn2; the overlay closes only when both are true.
	 */
	boolean checkbox_state_a = false;
	boolean checkbox_state_b = false;
	
	/**
	 * First checks the thread-local cache, then under the lock reuses or creates the shared
	 * object, then caches it for this thread; every thread therefore gets the same object.
	 */
	public static AppAnnounce getInstance()
	{
		AppAnnounce instance =  threadInstance.get();
	    if ( instance == null )
	    {
	        synchronized ( lock )
	        {
	            instance = theInstance;
	            if ( instance == null )
	            {
	                theInstance = new AppAnnounce();
	                instance = theInstance;
	            }
	        }
	      
	        threadInstance.set( instance );
	    }
	    
	    return instance;
	}
	
	/**
	 * Posts to the activity's UI thread because the views may only be touched there, so the
	 * overlay exists only after the runnable runs, not when Init returns.
	 */
	void Init()
	{
		Log.w("AppAnnounce.java", "IN Init");
		
        UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
    		public void run() {
    			// A new overlay takes the place of an earlier one, with its text read afresh and
    			// both buttons unchecked.
    			UnityPlayerManager.getInstance().GetMainLayout().removeView(appanoucelayout);
    			str = "";
    			str_b = "";
    			checkbox_state_a = false;
    			checkbox_state_b = false;
    			LayoutInflater inflater = (LayoutInflater)UnityPlayerManager.getInstance().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            
    			appanoucelayout = (LinearLayout)inflater.inflate(R.layout.appanounce, null);
    			textview_a = (TextView)appanoucelayout.findViewById(R.id.txtDlgHistory_A);  
    			textview_b = (TextView)appanoucelayout.findViewById(R.id.txtDlgHistory_B); 
    			
    			btn1 = (Button)appanoucelayout.findViewById(R.id.button1);
    			btn2 = (Button)appanoucelayout.findViewById(R.id.button2);
    			
    			ButtonEventInit();
    			
    			resources = UnityPlayerManager.getInstance().getActivity().getResources();
    				
				// Fresh streams are opened on every Init because the reader methods close them
				// after reading.
				myfile_a = resources.openRawResource(R.raw.clause_a); 
				myfile_b = resources.openRawResource(R.raw.clause_b); 				
    						
				txtReader_a();	
				textview_a.setText(str);
				txtReader_b();	
				textview_b.setText(str_b);
				// Must be set before Show, or Show would call Init again and post another rebuild
				// instead of adding the view.
				initstate = true;
				
				Show();	
    		}
        });
	}
	
	/**
	 * Decodes myfile_a as UTF-8 line by line and appends each line plus "\n"; readLine drops the
	 * line terminators, so lines "A" and "B" give "A\nB\n". On an IOException the stack trace is
	 * printed and str keeps whatever was read before it.
	 */
	private void txtReader_a() {
    	try {
			bufferedreader  = new BufferedReader(new InputStreamReader(myfile_a, "UTF-8"));
			 
			while((temp = bufferedreader.readLine()) != null){
	            str += (temp + "\n");                                                 
	        }
	  
	        bufferedreader.close();
	        myfile_a.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();	    	
		} catch (IOException e) {
			e.printStackTrace();	    
		}
    }
	
	/**
	 * Same as txtReader_a, but reads myfile_b into str_b.
	 */
	private void txtReader_b(){
		try {
			bufferedreader_b  = new BufferedReader(new InputStreamReader(myfile_b, "UTF-8"));
			 
			while((temp_b = bufferedreader_b.readLine()) != null){
				str_b += (temp_b + "\n");                                                 
	        }
	  
	        bufferedreader_b.close();
	        myfile_b.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();	    	
		} catch (IOException e) {
			e.printStackTrace();	    
		}
	}
	
	/**
	 * Each listener flips its own flag and swaps the button background between the checked and
	 * unchecked drawables, then tests both flags; unchecking a button never closes the overlay.
	 */
	private void ButtonEventInit()
	{
		btn1.setOnClickListener(new View.OnClickListener() { 
			@Override                
			public void onClick(View v) { 
				
				if(!checkbox_state_a){	
					checkbox_state_a = true;				
					btn1.setBackgroundResource(R.drawable.appanounce_btn1_check);
				}
				else if(checkbox_state_a){	
					checkbox_state_a = false;
					btn1.setBackgroundResource(R.drawable.appanounce_btn1);
				}
				
				if(checkbox_state_a && checkbox_state_b)
				{
					// Removing and nulling the layout makes the next Show go through Init, which
					// also clears both flags.
					UnityPlayerManager.getInstance().GetMainLayout().removeView(appanoucelayout);	
					appanoucelayout = null;
					AppAnnounce.getInstance().SendMessageToUnity("AndroidTriggerAppAnnounceResponse", "true");
				}
			} 
		}); 
		
		btn2.setOnClickListener(new View.OnClickListener() { 
			@Override                
			public void onClick(View v) { 
				
				if(!checkbox_state_b){	
					checkbox_state_b = true;				
					btn2.setBackgroundResource(R.drawable.appanounce_btn2_check);
				}
				else if(checkbox_state_b){	
					checkbox_state_b = false;
					btn2.setBackgroundResource(R.drawable.appanounce_btn2);
				}
				
				if(checkbox_state_a && checkbox_state_b)
				{
					UnityPlayerManager.getInstance().GetMainLayout().removeView(appanoucelayout);
					appanoucelayout = null;
					AppAnnounce.getInstance().SendMessageToUnity("AndroidTriggerAppAnnounceResponse", "true");
				}				
			} 
		}); 
	}
	
	/**
	 * The first call, and the first after both buttons dismissed the overlay, builds it through
	 * Init, which calls back here. Later calls add the built layout unless it is already showing.
	 */
	void Show()
	{
		if(!initstate || appanoucelayout == null)
		{
			Init();						
		}
		else if(appanoucelayout.getParent() == null)
		{
			UnityPlayerManager.getInstance().GetMainLayout().addView(appanoucelayout);	
		}
		else
		{
			// Reached only when the layout already has a parent, that is, when it is already
			// showing.
			Log.w("AppAnnounce.java", "Show() Error");
		}
	}
	
	public String GetGameObjectName()
	{
		return "PBN_AppAnnounce";
	}
    
    public static String GetCommandKey()
    {
        return "ePBNAppAnnouncerCommand";
    }
    
    @Override
    protected String ParseWithExcute(String parseValue)
    {
        return null;
    }
    
    /**
     * The "|" is escaped because split takes a regex. Only the first token is used, so "Show|x"
     * runs Show. An empty request gives a single empty token and falls through to the warning.
     */
    @Override
    public void RequestCommand(String request)
    {
    	String[] args = request.split("\\|");
    	String API = args[0];
    	Log.w("AppAnnounce.java", "args[0]: " + args[0]);
        if(API.equals("Init"))
        {
        	Init();
        }        
        else if(API.equals("Show"))
        {
        	Show();
        }
		else
		{
			Log.w("AppAnnounce.java", "args[1] Check Command String:   ");
		}
    }
    
    /**
     * The typed request variants are not used by this class and return fixed defaults.
     */
    public boolean RequestCommandBool(String request)
    {
        return false;
    }
    
    public int RequestCommandInt(String request)
    {
        return 0;
    }
    
    public float RequestCommandFloat(String request)
    {
        return 0.f;
    }
    
    public String RequestCommandString(String request)
    {
        return null;
    }
}
