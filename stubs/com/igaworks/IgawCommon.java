// Stand-in for the IGAWorks common SDK (app start, sessions, user id); it sends nothing and keeps the user id.
package com.igaworks;

import android.app.Activity;
import android.content.Context;

public class IgawCommon {
    public static String userId;

    public static void startApplication(Activity activity, String sessionId) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void startSession(Context context) {
    }

    public static void endSession() {
    }
}
