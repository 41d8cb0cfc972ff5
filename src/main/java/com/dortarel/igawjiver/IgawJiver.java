/*
 * Wraps the Jiver chat client with identity setup. init reads the app id from manifest meta-data,
 * builds a user id from a saved id, the advertising id or a device hash, and then initializes
 * Jiver. The advertising-id lookup can finish later on another thread. So login and connect record
 * the user name and a connected flag in shared static state, and the callback replays them once
 * the id exists. Call init before the other methods; the remaining methods pass straight through
 * to Jiver.
 */
package com.dortarel.igawjiver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dortarel.igawjiver.shadow.com.igaworks.adbrixextension.AdInfoListener;
import com.dortarel.igawjiver.shadow.com.igaworks.adbrixextension.AdbrixParameter;
import com.dortarel.jia.ChannelListQuery;
import com.dortarel.jia.Jiver;
import com.dortarel.jia.JiverEventHandler;
import com.dortarel.jia.JiverFileUploadEventHandler;
import com.dortarel.jia.model.Channel;
import com.dortarel.jia.model.FileInfo;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class IgawJiver {
    private static Context applicationContext;
    private static String appId;
    private static String userId;
    private static String userName;
    /**
     * Remembers that connect was requested, even when it returned early, so the ad-info callback
     * can connect later; disconnect clears it.
     */
    private static boolean connected;
    /**
     * Set by init to "igaw,<package>,"; for package com.example.game and saved id u42 the user id
     * becomes "igaw,com.example.game,u42".
     */
    private static String userIdPrefix;

    public static String VERSION = "0.9.0";

    /**
     * Initialize Igaw Jiver Client.
     *
     * @param context
     */
    public static void init(Context context) {
        // get application context to store in igaw jiver
        applicationContext = context.getApplicationContext();
        // generate user id prefix
        userIdPrefix = "igaw," + applicationContext.getPackageName() + ",";
        // store app id
        if (appId == null) {
            // Only resolved while appId is null, so a second init keeps the first value. A
            // manifest without meta-data leaves metaData null, and the resulting exception is
            // caught below and logged.
            try {
                ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appId = ai.metaData.getString("igaworks_jiver_app_id");
            } catch (Exception e) {
                Log.e("IGAW_JIVER", "Failed to load Jiver App ID from AndroidManifest.xml. " + e.getMessage());
            }
        }
        // store user id
        // if user id is null, first check saved id from AdbrixParameter
        if (userId == null) {
            // A saved id wins and needs no thread; only when none is stored does the asynchronous
            // lookup run.
            userId = AdbrixParameter.getUserId(applicationContext);
            if (userId != null) {
                userId = userIdPrefix + userId;
            } else {
                // try to get ad info
                AdbrixParameter.getAdInfo(context, new AdInfoListener() {
                    @Override
                    public void onGetAdInfo(String adId, boolean isNonUserTarget) {
                        // Runs on a background thread, so init may return before userId is set;
                        // it holds the class lock, as login() and connect() do, so neither misses the other.
                        synchronized (IgawJiver.class) {
                            // A null adId means the lookup found no ad info, so the device hash
                            // below is used instead.
                            if (adId != null) {
                                userId = userIdPrefix + adId;
                            } else {
                                // if user id and ad info is null, generate uuid
                                userId = userIdPrefix + (generateDeviceUUID(applicationContext));
                                Log.w("IGAW_JIVER", "No User ID Found. Set User ID with device uuid: " + userId);
                            }

                            // game can call login before get id
                            if (userName != null) {
                                Jiver.login(userId, userName);
                            }

                            // game can call connect before get id
                            if (connected) {
                                Jiver.connect();
                            }
                        }
                    }
                });
            }
        }
        // initialize jiver client.
        Jiver.init(appId);
    }

    /**
     * Login with user name.
     *
     * @param userName
     */
    public static synchronized void login(String userName) {
        // The name is stored even without a user id so the ad-info callback can log in with it
        // later.
        IgawJiver.userName = userName;
        Log.d("IGAW_JIVER", "login: " + userName);
        if (userId != null)
            Jiver.login(userId, userName);
    }

    public static void join(String channelUrl) {
        Log.d("IGAW_JIVER", "join: " + channelUrl);
        Jiver.join(channelUrl);
    }

    public static void setEventHandler(JiverEventHandler handler) {
        Log.d("IGAW_JIVER", "setEventHandler: Handler");
        Jiver.setEventHandler(handler);
    }

    public static Channel getCurrentChannel() throws IOException {
        return Jiver.getCurrentChannel();
    }

    public static synchronized void connect() {
        connected = true;
        Log.d("IGAW_JIVER", "Connect - appId: " + appId + ", userId: " + userId + ", userName: " + userName);
        // The flag is set before this check, so returning early still lets the callback connect
        // once the user id arrives.
        if (appId == null || userId == null || userName == null)
            return;
        Jiver.connect();
    }

    public static synchronized void disconnect() {
        // Clearing the flag stops a pending ad-info callback from connecting after a disconnect.
        connected = false;
        Log.d("IGAW_JIVER", "Disconnect");
        Jiver.disconnect();
    }

    public static void send(String message) {
        Jiver.send(message);
    }

    public static void sendFile(FileInfo fileInfo) {
        Jiver.sendFile(fileInfo);
    }

    public static void uploadFile(File file, String type, int size, String customField, JiverFileUploadEventHandler handler) {
        Jiver.uploadFile(file, type, size, customField, handler);
    }

    public static ChannelListQuery queryChannelList() {
        return Jiver.queryChannelList();
    }

    public static ChannelListQuery queryChannelList(String keyword) {
        return Jiver.queryChannelList(keyword);
    }

    private static String generateDeviceUUID(Context ctx) {
        // Hashes Build.SERIAL joined with ANDROID_ID using SHA-1; the 20-byte digest becomes 40
        // uppercase hex characters, and %02X prints a byte such as -1 as FF.
        String deviceUUID = Build.SERIAL + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] result;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            result = messageDigest.digest(deviceUUID.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null if SHA-1 or UTF-8 is unavailable.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }
}
