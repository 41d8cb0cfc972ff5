/*
 * The static initializer starts the Twitter and chat servers and publishes their addresses as
 * system properties. start() resets the app's statics and registers a billing binder so the Play
 * Store bind resolves, then builds the store activity and settles. run() turns one text line into
 * a UnityRequestManager call or a host event. settle() then drains the main looper, due alarms,
 * IntentSender requests, started and finishing activities, and new toasts and notifications, until
 * a pass finds no work. Reports go through print(), and flush() returns the lines gathered since
 * the last flush.
 */
package com.lanmezo.o2jamu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import chatserver.ChatServer;
import twitterserver.TwitterServer;

/**
 * Hosts the game's native layer under Robolectric as Android would: starts a store activity, plays lines
 * of calls into UnityRequestManager and host events (keys, taps, typing, time), starts the activities the
 * app asks for and reports the activities that start and finish, the dialogs that come and go, toasts and
 * notifications. The stand-ins from stubs/ are started once and the app is pointed at
 * them through its settings.
 */
public final class Host {
    /**
     * Started once per JVM by the static initializer and shared by every Host.
     */
    public static final TwitterServer twitter;
    public static final ChatServer chat;

    static {
        try {
            // -Dtwitter.user and -Dtwitter.password override the account given to the Twitter
            // server.
            twitter = TwitterServer.start(System.getProperty("twitter.user", "o2player"),
                    System.getProperty("twitter.password", "o2secret"));
            // twitter4j reads its REST and access-token endpoints from these properties, so the
            // app's Twitter calls go to the server started here.
            System.setProperty("twitter4j.restBaseURL", twitter.restBaseURL());
            System.setProperty("twitter4j.oauth.accessTokenURL", twitter.accessTokenURL());
            chat = ChatServer.start();
            // Set during class initialization, so they are in place before start() can build any
            // activity.
            System.setProperty("jiver.api_host", chat.apiHost());
            System.setProperty("jiver.ws_host", chat.wsHost());
        } catch (Exception e) {
            // A failure here fails Host's class initialization: the first use throws
            // ExceptionInInitializerError and later uses throw NoClassDefFoundError.
            throw new IllegalStateException("stand-ins did not start", e);
        }
    }

    /** The app's singletons, listener lists and client state, reset for each start as a new process would have them. */
    private static final String[] SINGLETONS = {
        "com.lanmezo.o2jamu.UnityPlayerManager", "com.lanmezo.o2jamu.SystemManager",
        "com.lanmezo.o2jamu.KeyboardManager", "com.lanmezo.o2jamu.IAPManager",
        "com.lanmezo.o2jamu.NativeMusicManager", "com.lanmezo.o2jamu.FacebookManager",
        "com.lanmezo.o2jamu.TwitterManager", "com.lanmezo.o2jamu.NativeViewManager",
        "com.lanmezo.o2jamu.ADManager", "com.lanmezo.o2jamu.O2Prograss",
        "com.lanmezo.AppAnnounce.AppAnnounce", "com.lanmezo.AD.ADIgawAdpopcorn",
        "com.lanmezo.AD.ADAdmob", "com.lanmezo.AD.ADTapJoy", "com.lanmezo.o2jamu.SessionEvents",
        "com.lanmezo.o2jamu.KeyboardDialog#mIsOpen", "com.dortarel.jia.Jiver#sInstance,sUnityResponder",
        "com.dortarel.igawjiver.IgawJiver#applicationContext,appId,userId,userName,userIdPrefix,connected",
    };

    /**
     * Activity controllers in launch order. Index 0 is the store activity and is never removed, so
     * top() always has an entry.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Lines printed since the last flush().
     */
    private final List<String> out = new ArrayList<>();
    /** The dialogs last seen showing, so that each one's coming up and going away prints once. */
    private final Set<Dialog> showing = new HashSet<>();
    /**
     * How many of the application's shown toasts have been reported; settle() prints those past
     * this index.
     */
    private int toasts;
    /**
     * The same count for posted notifications, starting at 0.
     */
    private int notifications;
    /**
     * getLastIntentSenderRequest keeps returning the latest request, so it is remembered here to
     * send each request once.
     */
    private ShadowActivity.IntentSenderRequest lastSenderRequest;
    /** The request code that the next started activity answers, from an IntentSender; -1 for none. */
    private int nextRequestCode = -1;
    /**
     * The request code of the activity on top. launch() takes it from nextRequestCode, and
     * finishTop() delivers it to the activity below; -1 means none.
     */
    private int pendingRequestCode = -1;

    private Host() {
    }

    /**
     * Statics are reset first, so the activity built below creates the singletons anew instead of
     * finding those of the previous start.
     */
    public static Host start(Class<? extends Activity> store) {
        for (String name : SINGLETONS) {
            resetStatics(name);
        }
        // Cleared so messages to Unity from an earlier start don't carry over.
        UnityPlayer.sent.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The binder from the InAppBillingService built here answers the same intent IabHelper
        // binds with, so startSetup connects instead of failing the bind.
        IBinder binder = Robolectric.buildService(InAppBillingService.class).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), binder);
        Host host = new Host();
        // Toasts already in the application's list are counted as reported.
        host.toasts = shadowOf(app).getShownToasts().size();
        host.print("started " + store.getSimpleName());
        // setup() takes the activity through create, start and resume before the first settle.
        host.stack.add(Robolectric.buildActivity(store).setup());
        host.settle();
        // Drops the start-up lines from out, so the first run() returns only its own; they were
        // still written to standard output.
        host.flush();
        return host;
    }

    /** Resets "Class" (its instance, ThreadLocals and collections) or "Class#field,field" (to null or false). */
    private static void resetStatics(String entry) {
        // Example: "com.dortarel.jia.Jiver#sInstance,sUnityResponder" splits into the class name
        // and a list of fields to clear; a plain class name gives one element.
        String[] named = entry.split("#");
        try {
            for (Field f : Class.forName(named[0]).getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // Most of these fields are private; setAccessible lets get and set reach them.
                f.setAccessible(true);
                if (named.length > 1) {
                    if (Arrays.asList(named[1].split(",")).contains(f.getName())) {
                        // A primitive boolean cannot take null, so booleans, primitive or boxed,
                        // get false and other named fields get null.
                        f.set(null, f.getType() == boolean.class || f.getType() == Boolean.class ? (Object) false : null);
                    }
                } else if (f.getType() == ThreadLocal.class) {
                    ((ThreadLocal<?>) f.get(null)).remove();
                } else if (f.getName().equals("theInstance")) {
                    // With theInstance null and this thread's ThreadLocal emptied, the next
                    // getInstance() on this thread builds a new instance.
                    f.set(null, null);
                } else if (f.get(null) instanceof Collection) {
                    ((Collection<?>) f.get(null)).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            // The entry becomes the message, so a misspelt class or field name shows which entry
            // failed.
            throw new IllegalStateException(entry, e);
        }
    }

    /** Plays one line of a calls file and returns what it printed. */
    public String run(String line) {
        // At most three parts: verb, target and rest. Example: "type jiver_input hello there"
        // gives target jiver_input and text "hello there".
        String[] p = line.trim().split(" ", 3);
        String what = p[0];
        // Lines without a third part pass an empty request.
        String request = p.length > 2 ? p[2] : "";
        UnityRequestManager u = UnityRequestManager.instance;
        try {
            switch (what) {
                case "Command": u.RequestCommand(p[1], request); break;
                // Answers of the typed calls are printed after "->" so they appear in the returned
                // text.
                case "Bool": print("-> " + u.RequestCommandBool(p[1], request)); break;
                case "Int": print("-> " + u.RequestCommandInt(p[1], request)); break;
                case "Float": print("-> " + u.RequestCommandFloat(p[1], request)); break;
                case "String": print("-> " + u.RequestCommandString(p[1], request)); break;
                case "pause": top().pause(); break;
                case "resume": top().resume(); break;
                case "back": key(KeyEvent.KEYCODE_BACK); break;
                // Seconds, fractions allowed, as in "wait 0.5".
                case "wait": pass(Double.parseDouble(p[1])); break;
                case "tap": view(p[1]).performClick(); break;
                case "type": ((TextView) view(p[1])).setText(request); break;
                // TextView.onEditorAction calls the editor-action listener with a null KeyEvent,
                // which O2KeyboardView treats as finishing the text.
                case "enter": ((TextView) view(p[1])).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
                // Prints the visible text of the dialog on top, or of the activity when no dialog
                // shows.
                case "screen": screen(foreground()); break;
                // An unknown verb throws, but the finally still settles the looper.
                default: throw new IllegalArgumentException("unknown line: " + line);
            }
        } finally {
            settle(); // what the call left on the main looper still runs, as it would in the app
        }
        // The lines from the call and from settle(), joined by newlines.
        return flush();
    }

    public Activity activity() {
        return top().get();
    }

    /** The top dialog that is showing, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The list can still hold dialogs that have closed, so it is walked from the newest down
        // to the first one still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view with this id name in the foreground window. */
    public View view(String idName) {
        Context c = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for a name with no id resource, and that is reported the same way
        // as a view that isn't found.
        int id = c.getResources().getIdentifier(idName, "id", c.getPackageName());
        // Only the foreground window is searched, so while a dialog shows, the activity's views
        // cannot be reached.
        View v = id == 0 ? null : foreground().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return v;
    }

    private View foreground() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void key(int code) {
        Dialog d = dialog();
        // A down event and then an up event, as a hardware key sends them, go to the dialog on top
        // or else to the activity.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, code);
            if (d != null) {
                d.dispatchKeyEvent(e);
            } else {
                activity().dispatchKeyEvent(e);
            }
        }
    }

    /** Lets real and looper time pass, and delivers the alarms that fall due. */
    private void pass(double seconds) {
        // The deadline is in real time. Example: "wait 1.5" gives about 30 steps of 50 ms, and
        // each step also advances the looper clock by 50 ms.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            try {
                // Sleeping gives the app's own threads, such as HTTP workers and timers, time to
                // post results before the next settle().
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early.
                Thread.currentThread().interrupt();
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            settle();
        }
    }

    /** Runs what is due on the main looper and starts what the app asked for, until nothing is left. */
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean busy = true;
        // A pass repeats while it did any work, since firing an alarm, sending an intent or
        // starting or finishing an activity can post more tasks.
        while (busy) {
            dialogs();
            while (!main.isIdle()) {
                // Runs one task at a time with dialogs() in between, so a dialog that opens in one
                // task and closes in a later one prints both changes.
                main.runOneTask();
                dialogs();
            }
            busy = false;
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                // Alarms that have fallen due fire here, as the system would deliver them.
                if (a.triggerAtTime <= System.currentTimeMillis()) {
                    alarms.fireAlarm(a);
                    busy = true;
                }
            }
            ShadowActivity.IntentSenderRequest sender = shadowOf(activity()).getLastIntentSenderRequest();
            // The shadow only records startIntentSenderForResult. Sending the request here lets
            // its intent start, and its request code is kept for launch().
            if (sender != null && sender != lastSenderRequest) {
                lastSenderRequest = sender;
                nextRequestCode = sender.requestCode;
                sender.send();
                busy = true;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents with no component are taken off the queue without being started; at most one
            // activity starts per pass.
            if (next != null && next.getComponent() != null) {
                launch(next);
                busy = true;
            }
            // A finishing activity above the store activity is popped. The store activity itself
            // is taken to destroyed but stays on the stack, and the isDestroyed check stops that
            // from repeating.
            if (stack.size() > 1 && activity().isFinishing()) {
                finishTop();
                busy = true;
            } else if (activity().isFinishing() && !activity().isDestroyed()) {
                print("finished " + activity().getClass().getSimpleName());
                top().pause().stop().destroy();
                busy = true;
            }
            for (Toast t : shadowOf(app).getShownToasts().subList(toasts, shadowOf(app).getShownToasts().size())) {
                // The toast's text is read from the shadow's text field by reflection.
                print("toast " + ReflectionHelpers.getField(shadowOf(t), "text"));
            }
            toasts = shadowOf(app).getShownToasts().size();
            List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            // Notifications past the last count are reported by their ticker text.
            for (Notification n : posted.subList(notifications, posted.size())) {
                print("notification " + n.tickerText);
            }
            notifications = posted.size();
        }
    }

    private void launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            print("started " + cls.getSimpleName());
            // The current top is paused before the new activity is set up, as Android pauses the
            // old activity first.
            top().pause();
            // The code moves to the new top; an activity started straight from an intent gets -1.
            pendingRequestCode = nextRequestCode;
            nextRequestCode = -1;
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishTop() {
        // settle() calls this only while the stack holds more than one activity, so one remains
        // below.
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        print("finished " + done.get().getClass().getSimpleName());
        done.pause();
        if (pendingRequestCode >= 0) {
            ShadowActivity s = shadowOf(done.get());
            // onActivityResult is protected, so it is called by reflection on the activity below,
            // with the result code and intent the finished activity set. This happens before the
            // resume below, as in Android.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity(), "onActivityResult",
                    ClassParameter.from(int.class, pendingRequestCode),
                    ClassParameter.from(int.class, s.getResultCode()),
                    ClassParameter.from(Intent.class, s.getResultIntent()));
            pendingRequestCode = -1;
        }
        top().resume();
        // The finished activity is stopped and destroyed only after the one below has resumed.
        done.stop().destroy();
    }

    /** Prints each dialog that came up or went away since the last look. */
    private void dialogs() {
        // A copy in shown order with repeats removed, so a dialog shown twice is looked at once.
        for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            // add is true only for a newly showing dialog, and remove only for one recorded as
            // showing. Example: shown prints "shown" once, later passes stay silent, and the pass
            // after dismissal prints "closed".
            if (d.isShowing() ? showing.add(d) : showing.remove(d)) {
                print("dialog " + d.getClass().getSimpleName() + (d.isShowing() ? " shown" : " closed"));
            }
        }
    }

    private void screen(View v) {
        // Hidden views and their children are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView also covers buttons and edit fields; empty text is skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            print(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                screen(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private void print(String s) {
        // Also written to standard output, so a run can be followed as it happens.
        System.out.println(s);
        out.add(s);
    }

    private String flush() {
        String s = String.join("\n", out);
        // Cleared so the next run() returns only its own lines.
        out.clear();
        return s;
    }
}
