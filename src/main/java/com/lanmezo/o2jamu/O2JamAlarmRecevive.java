/*
 * A broadcast receiver that turns an incoming intent into a status-bar notification, which opens
 * the app's launch activity when tapped. The text comes from the ALARM_STRING extra and the
 * notification id from ALARM_TYPE, so a later alarm of the same type replaces the earlier
 * notification.
 */
package com.lanmezo.o2jamu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class O2JamAlarmRecevive extends BroadcastReceiver {

	public static final String CUSTOM_INTENT = "com.lanmezo.localnotification";
	public static final String STRING_KEY = "ALARM_STRING";
	public static final String NOTIFICATION_TYPE = "ALARM_TYPE";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("Unity", "************* O2JamAlarmRecevive ActionName : " + intent.getAction());
		
		{
			String msg = intent.getStringExtra(STRING_KEY);
			// When the type extra is missing, the id defaults to 0.
			int noti_id = intent.getIntExtra(NOTIFICATION_TYPE, 0);
			
			Log.w("Unity", "************* O2JamAlarmRecevive intent msg : " + intent.getStringExtra(STRING_KEY) + 
					" noti_id : " + String.valueOf(noti_id));
			
			Notification noti = new Notification(R.drawable.o2jam_icon_58x58, msg, System.currentTimeMillis());

			Intent intentO2jam = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

			// Request code 0 with no flags, so every notification built here shares one
			// PendingIntent for the launch intent.
			PendingIntent pendingIntentO2jam = PendingIntent.getActivity(context, 0, intentO2jam, 0);

			noti.setLatestEventInfo(context, "O2Jam U", msg, pendingIntentO2jam);
			
			// Auto-cancel removes the notification once the user taps it.
			noti.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 

			notiManager.notify( noti_id , noti);

		}
		
        
	}

}
