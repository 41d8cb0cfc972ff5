package com.lanmezo.o2jamu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.lanmezo.AD.ADAdmob;
import com.lanmezo.AD.ADIgawAdpopcorn;
import com.lanmezo.AD.ADTapJoy;
import com.lanmezo.AppAnnounce.AppAnnounce;
import com.lanmezo.billing.naver.NaverActivity;
import com.lanmezo.billing.plasma.PlasmaActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    @Test
    public void eachStoreStartsTheGameAndPauseResumeReachUnity() {
        assertEquals("-> LGUPlus", Host.start(NaverActivity.class).run("String PBNSystemCommand GetApplicationIdentifier"));
        assertEquals("-> OuterLocal", Host.start(PlasmaActivity.class).run("String PBNSystemCommand GetApplicationIdentifier"));
        Host h = Host.start(GooglePlayActivity.class);
        assertEquals("-> GooglePlay", h.run("String PBNSystemCommand GetApplicationIdentifier"));
        UnityPlayer.sent.clear();
        PowerManager.WakeLock screenLock = ShadowPowerManager.getLatestWakeLock();
        h.run("pause");
        assertFalse(screenLock.isHeld());
        h.run("resume");
        assertTrue(screenLock.isHeld());
        assertEquals(Arrays.asList("PBN_System TriggerApplicationShowEvent 3", "PBN_System TriggerApplicationShowEvent 0"), UnityPlayer.sent);
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesOnceOnlyToasts() {
        Host h = Host.start(GooglePlayActivity.class);
        h.run("tap btnAgree");
        assertEquals("toast Press back again to exit.", h.run("back"));
        assertFalse(h.activity().isFinishing());
        h.run("wait 2.2");
        assertEquals("toast Press back again to exit.", h.run("back"));
        assertEquals("finished GooglePlayActivity", h.run("back"));
        assertTrue(h.activity().isFinishing());

        h.activity().onBackPressed();
        assertTrue(UnityPlayer.sent.contains("PBN_System TriggerDeviceKeyPressed KEYCODE_BACK"));
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() {
        Host h = Host.start(GooglePlayActivity.class);
        String[][] answers = {
            {"GetOSVersion", Build.VERSION.RELEASE}, {"GETVERSION", "1.6.0.52"}, {"GetGameVersion", "1.6.0.52"},
            {"GetIdentifier", "com.lanmezo.o2jamu"}, {"GETMODEL", Build.MODEL},
            {"GetDeviceManufacturer", Build.MANUFACTURER}, {"GetDeviceLanguage", Locale.getDefault().getLanguage()},
            {"GetLocation", Locale.getDefault().getCountry()}, {"GetOrientation", "UIDeviceOrientationUnknown"},
            {"GetMacAddress", Build.SERIAL}, {"GetUDID", ""}, {"NoSuchQuery", ""},
        };
        for (String[] a : answers) {
            assertEquals(a[0], "-> " + a[1], h.run("String PBNSystemCommand " + a[0]));
        }
        assertEquals("00b3a7c6ca7f1f2e65759713d6045f25", SystemManager.getMD5Hash("game6"));
        h.run("Command PBNSystemCommand AppIdentifier|store-7");
        assertEquals("store-7", h.activity().getSharedPreferences("O2JamIdentifier", 0).getString("AppIdentifier", null));
    }

    @Test
    public void pushStateIsKeptAndHidesTheToken() {
        Host h = Host.start(GooglePlayActivity.class);
        assertEquals("-> true", h.run("Bool PBNSystemCommand GetPushState"));
        h.run("Bool PBNSystemCommand SetPushState|false");
        assertEquals("-> false", h.run("Bool PBNSystemCommand GetPushState"));
        assertEquals("-> None PNS token", h.run("String PBNSystemCommand GetPushServiceDeviceToken"));
        h.run("Bool PBNSystemCommand SetPushState|true");
        assertEquals("-> true", h.run("Bool PBNSystemCommand GetPushState"));
        assertEquals("-> ", h.run("String PBNSystemCommand GetPushServiceDeviceToken"));
    }

    @Test
    public void localNotificationIsPostedWhenDueUnlessCancelled() {
        Host h = Host.start(GooglePlayActivity.class);
        NotificationManager nm = (NotificationManager) h.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        h.run("Command PBNSystemCommand ScheduleLocalNotification|1|bye|1");
        h.run("Command PBNSystemCommand CancelAllLocalNotifications");
        h.run("Command PBNSystemCommand ScheduleLocalNotification|2|hi|0");
        h.run("wait 1");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        h.run("wait 2");
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("hi", posted.get(0).tickerText.toString());
        assertEquals(GooglePlayActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void everyCommandKeyReachesItsManagerAndOthersGiveDefaults() {
        Host.start(GooglePlayActivity.class);
        Object[][] routes = {
            {"PBNSystemCommand", SystemManager.class}, {"PBNKeyboardCommand", KeyboardManager.class},
            {"PBNIAPCommand", IAPManager.class}, {"PBNO2JamUCommand", NativeMusicManager.class},
            {"PBNSNS_Facebook_Command", FacebookManager.class}, {"PBNSNS_Twitter_Command", TwitterManager.class},
            {"PBNNativeViewCommand", NativeViewManager.class}, {"PBNADCommand", ADManager.class},
            {"ePBNAppAnnouncerCommand", AppAnnounce.class}, {"PBNIgawAdpopcornCommand", ADIgawAdpopcorn.class},
            {"PBNAdMobCommand", ADAdmob.class}, {"PBNTapJoyCommand", ADTapJoy.class},
            {"PBNLBSCommand", null}, {"PBNAdColonyCommand", null}, {"NoSuchCommand", null},
        };
        for (Object[] r : routes) {
            Object manager = ReflectionHelpers.callInstanceMethod(UnityRequestManager.instance, "GetCommandObject",
                    ClassParameter.from(String.class, r[0]));
            assertEquals((String) r[0], r[1], manager == null ? null : manager.getClass());
        }
        UnityRequestManager u = UnityRequestManager.instance;
        for (String key : new String[] {"PBNLBSCommand", "PBNAdColonyCommand", "NoSuchCommand", "PBNO2JamUCommand", "PBNNativeViewCommand"}) {
            assertFalse(u.RequestCommandBool(key, "x"));
            assertEquals(0, u.RequestCommandInt(key, "x"));
            assertEquals(0f, u.RequestCommandFloat(key, "x"), 0f);
            assertEquals("", u.RequestCommandString(key, "x"));
        }
    }
}
