/*
 * Answers string-keyed commands from the Unity side. Each RequestCommand variant passes the key to
 * ParseWithExcute, which splits it on "|" and dispatches on either the whole key or the first
 * field. The variant then converts the string result to the caller's type. Commands read device
 * and app data, schedule or cancel local notifications through AlarmManager, store an identifier
 * in SharedPreferences and report the push token. The PUSH/STATE preference links several paths:
 * SetPushState writes it, and GetPushState and GetPushServiceDeviceToken read it.
 */
package com.lanmezo.o2jamu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SystemManager extends NativeRequest {
    /**
     * Per-thread cache of the shared instance, so repeat calls on the same thread skip the lock.
     */
    static final ThreadLocal<SystemManager> threadInstance = new ThreadLocal();
    static final Object lock = new Object();
    /**
     * The single shared instance, created lazily under lock by getInstance.
     */
    static SystemManager theInstance = null;

    /**
     * Returned by GetPushServiceDeviceToken unless push is OFF; it starts empty, so that command
     * yields an empty string until the field is assigned.
     */
    public String pushDeviceToken = "";
    private String notificationMessage = "";
    /**
     * Both hold text and are overwritten by each ScheduleLocalNotification: the message and the
     * delay in seconds.
     */
    private String notificationSeconds = "";

    public static SystemManager getInstance() {
        SystemManager ret = threadInstance.get();
        if (ret == null) {
            // The null check is repeated inside the lock, so two threads racing past the
            // thread-local miss still end up with one instance.
            synchronized (lock) {
                ret = theInstance;
                if (ret == null) {
                    ret = new SystemManager();
                    theInstance = ret;
                }
            }
            // Stored per thread only after the shared instance exists, so later calls from this
            // thread return at the first check.
            threadInstance.set(ret);
        }
        return ret;
    }

    @Override
    public void RequestCommand(String key) {
        ParseWithExcute(key);
    }

    @Override
    public boolean RequestCommandBool(String key) {
        // The key still goes through ParseWithExcute first. GetPushState and SetPushState match
        // none of its branches, so it logs an error and returns an empty string, which passes the
        // null check below.
        String result = ParseWithExcute(key);
        boolean bResult = false;

        if(result != null) {
            // Split again because only the first field picks the branch, and SetPushState reads
            // its flag from the second, as in "SetPushState|true".
            String[] command = key.split("\\|");

            if(command[0].equals("GetPushState")) {
                String state = TwitterManager.Util.getAppPreferences(UnityPlayerManager.getInstance().getActivity(), "PUSH", "STATE");
                // Any stored value other than "OFF" counts as on.
                if (state.equals("OFF"))
                    bResult = false;
                else
                    bResult =true;
            }
            else if(command[0].equals("SetPushState")) {
                // Only the exact text "true" turns push on; "True" or "1" stores OFF.
                if (command[1].equals("true")) {
                    TwitterManager.Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), "PUSH", "STATE", "ON");
                } else {
                    TwitterManager.Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), "PUSH", "STATE", "OFF");
                }

                // Boolean.valueOf is true only for "true", ignoring case, so an empty result gives
                // false.
                bResult = Boolean.valueOf(result).booleanValue();
            }
            else
                bResult = Boolean.valueOf(result).booleanValue();
        }

        return bResult;
    }

    @Override
    public int RequestCommandInt(String key) {
        String result = ParseWithExcute(key);
        // A null result gives 0. Any other text must parse as an integer, or Integer.valueOf
        // throws NumberFormatException, including for the empty string that unmatched keys return.
        return result == null ? 0 : Integer.valueOf(result).intValue();
    }

    @Override
    public float RequestCommandFloat(String key) {
        String result = ParseWithExcute(key);
        // Same rule as the int variant: null gives 0, and unparsable text throws
        // NumberFormatException.
        return result == null ? 0 : Float.valueOf(result).floatValue();
    }

    @Override
    public String RequestCommandString(String key) {
        String result = ParseWithExcute(key);
        return result == null ? "" : result;
    }

    @Override
    public String GetGameObjectName() {
        return "PBN_System";
    }

    public static String GetCommandKey() {
        return "PBNSystemCommand";
    }

    public static String getMacAddress(){
        TelephonyManager mTelephony = (TelephonyManager) UnityPlayerManager.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Tries the telephony device id first, then Build.SERIAL, then the empty string, so a null
        // device id is not passed on.
        String udid = mTelephony.getDeviceId();
        if( udid == null || udid.isEmpty() ) {
            if( Build.SERIAL.isEmpty() ) {
                udid = "";
            }
            else {
                udid = Build.SERIAL;
            }
        }
        Log.w("Unity", "---- udid - " + udid);
        return udid;
    }

    public static String getMD5Hash(final String s) {
        final String MD5 = "MD5";

        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it.
            byte[] bytes = s.getBytes();
            digest.update(bytes, 0, bytes.length);
            // The signum of 1 keeps the digest positive, and the zero padding keeps the leading
            // zeros, so the text is always 32 hex digits.
            hash = String.format("%032x", new BigInteger(1, digest.digest()));

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return hash;
    }


    @Override
    protected String ParseWithExcute(String key) {
        Log.w("Unity", "******************** [Android] request : " + key);

        // Starts empty, so unmatched keys and commands that produce no value, such as
        // AppIdentifier or CancelAllLocalNotifications, return an empty string.
        String result = "";
        // split takes a regex, so the pipe is escaped. Whole-key commands compare key, while
        // parameterized ones compare command[0].
        String[] command = key.split("\\|");

        if (key.equals("GetMacAddress")) {
            result = this.getMacAddress();
        } else if (key.equals("GetIdentifier")) {
            Log.w("SystemManager", UnityPlayerManager.getInstance().getActivity().getPackageName());

            result = UnityPlayerManager.getInstance().getActivity().getPackageName();
        } else if (key.equals("GETVERSION")) {
            PackageManager pm = UnityPlayerManager.getInstance().getActivity().getPackageManager();

            String packageName = UnityPlayerManager.getInstance().getActivity().getPackageName();

            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(packageName, 0);
                // On NameNotFoundException the result becomes "Unknown" instead.
                result = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                result = "Unknown";
            }
        } else if (key.equals("GetOSVersion")) {
            result = Build.VERSION.RELEASE;
        } else if (key.equals("GetDeviceLanguage")) {
            result = Locale.getDefault().getLanguage();
        } else if (key.equals("GetLocation")) {
            result = Locale.getDefault().getCountry();
        } else if (key.equals("GetUDID")) {
            TelephonyManager mTelephony = (TelephonyManager) UnityPlayerManager.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Unlike GetMacAddress, there is no fallback here, so a null device id is returned as
            // is; RequestCommandString turns that into an empty string.
            result = mTelephony.getDeviceId();
        } else if (key.equals("GETMODEL")) {
            result = Build.MODEL;
        } else if (key.equals("GetOrientation")) {
            int orientation = UnityPlayerManager.getInstance().getActivity().getRequestedOrientation();

            // Only these three requested orientations are mapped; any other value, such as sensor
            // or unspecified, reports Unknown.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                result = "UIDeviceOrientationPortrait";
            else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                result = "UIDeviceOrientationLandscapeLeft";
            else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                result = "UIDeviceOrientationLandscapeRight";
            else
                result = "UIDeviceOrientationUnknown";
        } else if (key.equals("GetPushServiceDeviceToken")) {
            // An over-long token is only logged; it is still returned in full below.
            if( pushDeviceToken.length() > 200 ) {
                Log.e("Unity", "********* pushDeviceToken.length() = " + pushDeviceToken.length());
            }
            String state = TwitterManager.Util.getAppPreferences(UnityPlayerManager.getInstance().getActivity(), "PUSH", "STATE");
            if (state.equals("OFF")) {
                Log.d("Unity", "********* GetPushServiceDeviceToken : None PNS token");
                result = "None PNS token";
            }
            else {
                Log.d("Unity", "********* GetPushServiceDeviceToken : " + pushDeviceToken);
                result = pushDeviceToken;
            }
        } else if (key.equals("GetDeviceManufacturer")) {
            Log.d("Unity", "********* GetDeviceManufacturer : " + Build.MANUFACTURER);
            result = Build.MANUFACTURER;
        } else if (command[0].equals("ScheduleLocalNotification")) {
            // The expected key is ScheduleLocalNotification|seconds|message|type. Fewer than four
            // fields throws ArrayIndexOutOfBoundsException, and a message containing a pipe shifts
            // the later fields.
            Log.w("Unity", "********* ScheduleLocalNotification : " + command[2].toString());

            notificationMessage = command[2];
            notificationSeconds = command[1];

            // The type serves both as an extra for the receiver and as the PendingIntent request
            // code below.
            int notification_type = Integer.parseInt(command[3]);

            Log.w("Unity", "********* ScheduleLocalNotification : " + notificationMessage);

            AlarmManager mAlarm = (AlarmManager) UnityPlayerManager.getInstance().getActivity().getSystemService(Context.ALARM_SERVICE);
            Intent mOAlarmIntent = new Intent(UnityPlayerManager.getInstance().getActivity(), O2JamAlarmRecevive.class);
            mOAlarmIntent.putExtra("ALARM_STRING", notificationMessage);
            mOAlarmIntent.putExtra("ALARM_TYPE", notification_type);
            mOAlarmIntent.setAction("com.lanmezo.localnotification");

            // FLAG_CANCEL_CURRENT drops any pending intent with the same action, component and
            // request code. Scheduling a type again therefore replaces its earlier alarm rather
            // than adding a second one.
            PendingIntent pender = PendingIntent.getBroadcast(UnityPlayerManager.getInstance().getActivity(), notification_type, mOAlarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Seconds may be fractional: "1.5" gives now plus 1500 ms. For
            // "ScheduleLocalNotification|60|Hi|1", the alarm fires 60000 ms from now under request
            // code 1.
            long nAlarm = (long) ((System.currentTimeMillis()) + (Double.valueOf(notificationSeconds) * 1000));

            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            mAlarm.set(AlarmManager.RTC_WAKEUP, nAlarm, pender);
        } else if (command[0].equals("CancelAllLocalNotifications")) {
            Log.w("Unity", "********* CancelAllLocalNotifications");

            AlarmManager mAlarm = (AlarmManager) UnityPlayerManager.getInstance().getActivity().getSystemService(Context.ALARM_SERVICE);
            // The action and component must match the scheduled intent so the lookup below finds
            // it; extras are not part of the match.
            Intent mOAlarmIntent = new Intent(UnityPlayerManager.getInstance().getActivity(), O2JamAlarmRecevive.class);
            mOAlarmIntent.setAction("com.lanmezo.localnotification");

            // Notification types 0 and 1 are used as request codes
            for(int i=0; i<2; i++)
            {
                // FLAG_NO_CREATE returns null when no matching pending intent exists instead of
                // creating one. Request codes other than 0 and 1 are not cancelled here.
                PendingIntent pender = PendingIntent.getBroadcast(UnityPlayerManager.getInstance().getActivity(), i, mOAlarmIntent,
                        PendingIntent.FLAG_NO_CREATE);
                if(pender != null)
                {
                    mAlarm.cancel(pender);
                }
            }

        } else if (command[0].equals("AppIdentifier")) {
            String identifier = command[1];

            // Saved under the preferences file O2JamIdentifier; commit writes synchronously before
            // returning.
            SharedPreferences pref = UnityPlayerManager.getInstance().getActivity().getSharedPreferences("O2JamIdentifier", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("AppIdentifier", identifier);
            edit.commit();
        } else if (command[0].equals("MarketLogin")) {
            UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (command[0].equals("SetAccessTokenInfo") || command[0].equals("SetUserInfo")) {
        } else if (command[0].equals("GetGameVersion")) {
            // These two branches return directly instead of assigning result.
            return UnityPlayerManager.GAME_VERSION;
        } else if (command[0].equals("GetApplicationIdentifier")) {
            return UnityPlayerManager.getInstance().getIdentifier();
        } else {
            // Unmatched keys only log an error and fall through to the empty result.
            Log.e("Unity", "********* " + key + " Error!");
        }

        return result;
    }

    public void MediaPlayer(boolean play)
    {

        // Sends a play or pause command as a broadcast on the music service command action; which
        // player reacts depends on the receivers registered for it.
        Intent i = new Intent("com.android.music.musicservicecommand");
        if(play)
            i.putExtra("command", "play");
        else
            i.putExtra("command", "pause");

        UnityPlayerManager.getInstance().getActivity().sendBroadcast(i);

    }
}
