/*
 * Routes requests that arrive from Unity to native handler singletons, chosen by command name.
 * Each RequestCommand variant logs the call, resolves the handler through GetCommandObject and
 * passes the request string on, returning the handler's result as nothing, boolean, int, float or
 * String. Unknown names, and the two known names that have no handler, resolve to null. The call
 * then does nothing, and the typed variants return false, 0, 0 or "".
 */
package com.lanmezo.o2jamu;

import android.util.Log;

import com.lanmezo.AD.ADAdmob;
import com.lanmezo.AD.ADIgawAdpopcorn;
import com.lanmezo.AD.ADTapJoy;
import com.lanmezo.AppAnnounce.AppAnnounce;

public class UnityRequestManager {
	
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	public static UnityRequestManager instance = new UnityRequestManager();
	
	private UnityRequestManager()
	{
		
	}
	/**
	 * Only the request text is logged, not the command name.
	 */
	public void RequestCommand(String cmd,String request)
	{
		Log.w("Unity","RequestCommand : " + request);
		
		NativeRequest nativeObject = null;
		nativeObject = GetCommandObject(cmd);
		
		if(nativeObject != null)
		{
			nativeObject.RequestCommand(request);
		}
	}
	
	public boolean RequestCommandBool(String cmd,String request)
	{	
		boolean returnResult = false;
		
		Log.w("Unity","RequestCommandBool");
		NativeRequest nativeObject = null;
		nativeObject = GetCommandObject(cmd);
		
		if(nativeObject != null)
		{
			returnResult = nativeObject.RequestCommandBool(request);
		}
		
		return returnResult;

	}
	
	public int RequestCommandInt(String cmd,String request)
	{
		int returnResult = 0;
		
		Log.w("Unity","RequestCommandInt");
		NativeRequest nativeObject = null;
		nativeObject = GetCommandObject(cmd);
		
		if(nativeObject != null)
		{
			returnResult = nativeObject.RequestCommandInt(request);
		}
		
		return returnResult;
		
	}
	
	public float RequestCommandFloat(String cmd,String request)
	{
		float returnResult = 0;
		
		Log.w("Unity","RequestCommandFloat");
		NativeRequest nativeObject = null;
		nativeObject = GetCommandObject(cmd);
		
		if(nativeObject != null)
		{
			returnResult = nativeObject.RequestCommandFloat(request);
		}
		
		return returnResult;
		
	}
	
	public String RequestCommandString(String cmd,String request)
	{
		String returnResult = "";
		
		Log.w("Unity","RequestCommandString");
		NativeRequest nativeObject = null;
		nativeObject = GetCommandObject(cmd);
		
		if(nativeObject != null)
		{
			returnResult = nativeObject.RequestCommandString(request);
		}
		
		return returnResult;
		
	}

	/**
	 * Matching is exact and case-sensitive, and cmd must not be null. Each branch returns that
	 * manager's shared instance. "ePBNAppAnnouncerCommand" keeps its leading "e" and must be sent
	 * exactly that way.
	 */
	private NativeRequest GetCommandObject(String cmd)
	{
		NativeRequest object = null;
		
		if(cmd.equals("PBNSystemCommand"))
		{
			object = SystemManager.getInstance();
		}
		else if(cmd.equals("PBNKeyboardCommand"))
		{
			object = KeyboardManager.getInstance();
		}
		else if(cmd.equals("PBNIAPCommand"))
		{
			object = IAPManager.getInstance();
		}
		else if(cmd.equals("PBNO2JamUCommand"))
		{
			object = NativeMusicManager.getInstance();
		}
		else if(cmd.equals("PBNSNS_Facebook_Command"))
		{
			object = FacebookManager.getInstance();
		}
		else if(cmd.equals("PBNSNS_Twitter_Command"))
		{
			object = TwitterManager.getInstance();
		}
		else if(cmd.equals("PBNNativeViewCommand"))
		{
			object = NativeViewManager.getInstance();
		}
		else if(cmd.equals("PBNADCommand"))
		{
			object = ADManager.getInstance();
		}
		else if(cmd.equals("PBNLBSCommand"))
		{
			// Known command without a handler
		}
		else if(cmd.equals("ePBNAppAnnouncerCommand"))
		{
			object = AppAnnounce.getInstance();
		}
		else if(cmd.equals("PBNIgawAdpopcornCommand"))
		{
			object = ADIgawAdpopcorn.getInstance();
		}
		else if(cmd.equals("PBNAdMobCommand"))
		{
			object = ADAdmob.getInstance();
		}
		else if(cmd.equals("PBNAdColonyCommand"))
		{
			// Known command without a handler
		}
		else if(cmd.equals("PBNTapJoyCommand"))
		{
			object = ADTapJoy.getInstance();
		}
		else
		{	
			// Unrecognized names are logged with a row of asterisks, and null is returned.
			Log.w("Unity","**************** " + cmd);
		}
			
		return object;
	}
}
