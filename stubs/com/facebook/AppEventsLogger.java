// Stand-in for the Facebook SDK's app events logger: records that the app was activated.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger
{
	public static void activateApp(Context context, String applicationId)
	{
		Log.d("AppEventsLogger", "activateApp " + applicationId);
	}
}
