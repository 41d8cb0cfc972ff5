// Stand-in for the Tapjoy SDK's entry point: connect always succeeds (answered on the main looper) and keeps the user id.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    static boolean connected;
    public static String userID;

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                connected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static void setUserID(String id) {
        userID = id;
    }

    public static void onActivityStart(Context context) {
    }

    public static void onActivityStop(Context context) {
    }
}
