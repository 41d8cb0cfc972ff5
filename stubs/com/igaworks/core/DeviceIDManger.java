// Stands in for IGAWorks' device id manager. This machine has no Google advertising id, so
// getAndroidADID answers null and callers fall back to their own device id.
package com.igaworks.core;

import android.content.Context;

public class DeviceIDManger {
    private static DeviceIDManger instance;

    public static synchronized DeviceIDManger getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIDManger();
        }
        return instance;
    }

    public AdvertisingIdClient.AdInfo getAndroidADID(Context context, Object listener) {
        return null;
    }
}
