/*
 * Handles Unity commands for an IGAWorks offerwall, for switching the IgawLiveOps service, and for
 * opening JiverActivity. RequestCommand splits the command on "|" and dispatches on its first
 * field. ShowAdPopcorn joins the user fields into one ID string, sets it Base64-encoded as the
 * IgawCommon user ID, then opens the offerwall. Unrecognised commands are only logged.
 */
package com.lanmezo.AD;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.liveops.IgawLiveOps;
import com.lanmezo.o2jamu.NativeRequest;
import com.lanmezo.o2jamu.UnityPlayerManager;

public class ADIgawAdpopcorn extends NativeRequest {
	static final ThreadLocal<ADIgawAdpopcorn> threadInstance = new ThreadLocal<ADIgawAdpopcorn>();
	static final Object lock = new Object();
	String TAG = "igawAdpopcorn";
	static ADIgawAdpopcorn theInstance = null;
    /**
     * Same lazy singleton pattern as ADAdmob: one shared instance, cached per thread.
     */
    public static ADIgawAdpopcorn getInstance() {
        ADIgawAdpopcorn ref = threadInstance.get();
        if (ref == null) {
            synchronized(lock) {
                ref = theInstance;
                if (ref == null) {
                    ref = new ADIgawAdpopcorn();
                    theInstance = ref;
                }
            }
            threadInstance.set(ref);
        }        
        return ref;
    }
    public void ShowAdpopcorn(String adpopcornID)
    {    	
    	// Encoded with Base64.DEFAULT, which adds line breaks to the output, including one at the
    	// end.
    	String result = Base64.encodeToString(adpopcornID.getBytes(), Base64.DEFAULT);
    	IgawCommon.setUserId(result);
    	IgawAdpopcorn.openOfferWall(UnityPlayerManager.getInstance().getActivity());
    	IgawAdpopcorn.setSensorLandscapeEnable(UnityPlayerManager.getInstance().getActivity(), true);    	
    	// The listener is registered after the offerwall opens. Its close callback does nothing.
    	IgawAdpopcorn.setEventListener(UnityPlayerManager.getInstance().getActivity(),
    			new IAdPOPcornEventListener() {
	            public void OnClosedOfferWallPage() {                       
	            }
        });
    }
	@Override
	public String GetGameObjectName() {
		return "ADIgawAdpopcorn";
	}

	@Override
	protected String ParseWithExcute(String requestCode) {
		return null;
	}

	@Override
	public void RequestCommand(String CommandString) {
		Log.w(TAG, "in IgawAdpopcorn");
        String[] buf = CommandString.split("\\|");
        
		// "ShowAdPopcorn" needs three more fields after the name: usn, login code and nickname.
		if (buf[0].equals("ShowAdPopcorn"))
		{
			String usn = buf[1];
			String isLogin = buf[2];
			String nickname = buf[3];
			
			Log.w(TAG, "usn : "+usn);
			Log.w(TAG, "isLogin : "+isLogin);
			Log.w(TAG, "nickname : " + nickname);
			String isLogin_State = "false";
			// Example: "ShowAdPopcorn|123|3|bob" maps login code 3 to "true" and gives
			// "123|||true|||bob". Any code other than 2, 3 or 4 gives "false".
			if (isLogin.equals("2") || isLogin.equals("3") || isLogin.equals("4"))
			{
				isLogin_State = "true";
			}			
			String adpopcornID = usn +"|||"+isLogin_State+"|||"+nickname;			
			ShowAdpopcorn(adpopcornID);
		}
		//MessageOnOff
		else if (buf[0].equals("MessageOnOff"))
		{
			boolean state = false;
			// Only the exact string "true" enables the service. Anything else disables it.
			if (buf[1].equals("true"))
			{
				state = true;
			}
			else 
			{
				state = false;
			}
			IgawLiveOps.enableService(UnityPlayerManager.getInstance().getActivity(), state);
		}
		else if (buf[0].equals("ShowJiver"))
		{
			String userName = buf[1];
			Intent intent = new Intent(UnityPlayerManager.getInstance().getActivity(), JiverActivity.class);
			// Starts JiverActivity with the extras built from the user name passed as the
			// command's second field.
			Bundle extras = JiverActivity.makeJiverArgs(userName, "O2JamU.Global");
			intent.putExtras(extras);
			UnityPlayerManager.getInstance().getActivity().startActivity(intent);
		}
		else
		{
			Log.w("ADIgawAdpopcorn.jaba", "CommadnString: " + buf[0]);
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

}
