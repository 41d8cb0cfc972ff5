// Stand-in for the IGAWorks LiveOps push/message service: it sends nothing; it keeps and prints whether the service
// is enabled.
package com.igaworks.liveops;

import android.content.Context;

public class IgawLiveOps {
    public static boolean enabled;

    public static void initialize(Context context) {
    }

    public static void setTargetingData(Context context, String key, String value) {
    }

    public static void resume(Context context) {
    }

    public static void enableService(Context context, boolean enable) {
        enabled = enable;
        System.out.println("IgawLiveOps enableService " + enable);
    }
}
