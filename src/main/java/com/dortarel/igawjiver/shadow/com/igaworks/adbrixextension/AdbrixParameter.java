/*
 * Reads a stored user id from private shared preferences and fetches the advertising id on a new
 * background thread, reporting it through AdInfoListener.
 */
package com.dortarel.igawjiver.shadow.com.igaworks.adbrixextension;

import android.content.Context;
import android.util.Log;

import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;

public class AdbrixParameter {
    public static String getUserId(Context context) {
        // Returns null when no user id was saved.
        return context.getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE).getString("userId", null);
    }

    public static void getAdInfo(final Context context, final AdInfoListener listener) {

        try {
            // Each call starts its own thread, and the listener runs on that thread, not on the
            // caller's; this try only guards creating and starting the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceIDManger didManager = DeviceIDManger.getInstance(context);
                    AdvertisingIdClient.AdInfo adidInfo = didManager.getAndroidADID(context, null);
                    if (adidInfo != null) {
                        listener.onGetAdInfo(adidInfo.getId(), adidInfo.isLimitAdTrackingEnabled());
                    } else {
                        // Missing ad info is reported as a null id with tracking limited.
                        listener.onGetAdInfo(null, true);
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e("IGA_AdbrixParameter", "Error on getAdInfo: " + e.getMessage().toString());
        }
    }
}
