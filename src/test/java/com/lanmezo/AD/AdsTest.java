/*
 * Exercises the ad, offer wall and notice commands the game sends; each test starts the GooglePlay
 * host and answers the first-run dialog first. Results are read from three places: the views under
 * UnityPlayerManager's main layout, static fields that library classes set (Tapjoy.userID,
 * IgawCommon.userId, IgawAdpopcorn.offerWallOpened, IgawLiveOps.enabled), and the UnityPlayer.sent
 * list of messages to Unity. The progress dialog is the O2Prograss singleton, checked through
 * ShadowDialog's latest dialog, so tests that look at it reset ShadowDialog first.
 */
package com.lanmezo.AD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.liveops.IgawLiveOps;
import com.lanmezo.o2jamu.GooglePlayActivity;
import com.lanmezo.o2jamu.Host;
import com.lanmezo.o2jamu.O2Prograss;
import com.lanmezo.o2jamu.R;
import com.lanmezo.o2jamu.UnityPlayerManager;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Host h;

    @Before
    public void start() {
        h = Host.start(GooglePlayActivity.class);
        h.run("tap btnAgree"); // the first run's LBS question
    }

    /**
     * Base64.DEFAULT ends the text with a line break; the expected user ids below are encoded the
     * same way, so they compare equal to what the commands store.
     */
    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    // The progress was shown by the last line and is hidden again.
    private static void progressShownThenHidden() {
        // assertSame fails if any other dialog was shown after the progress, so the progress must
        // be the last dialog shown.
        assertSame(O2Prograss.getInstance(), ShadowDialog.getLatestDialog());
        assertFalse(O2Prograss.getInstance().isShowing());
    }

    /**
     * The 1920 by 1080 dp screen gives the numbers for the margin check below.
     */
    @Test
    @Config(qualifiers = "w1920dp-h1080dp")
    public void admobBannerPopupVideosAndVungle() {
        h.run("Command PBNAdMobCommand adMobInit|LeftRight");
        FrameLayout main = UnityPlayerManager.getInstance().GetMainLayout();
        // The banner is taken to be the last child of the main layout, so adMobInit must have
        // added it last.
        View banner = main.getChildAt(main.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(150, lp.rightMargin); // (1920 - 1080 * 3 / 2) / 2
        assertEquals(0, lp.bottomMargin);
        h.run("Command PBNAdMobCommand ShowAdBanner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        h.run("Command PBNAdMobCommand removeBanner");
        assertEquals(View.GONE, banner.getVisibility());

        // Reset so that the latest dialog is the one ShowAdPopup shows.
        ShadowDialog.reset();
        h.run("Command PBNAdMobCommand ShowAdPopup");
        progressShownThenHidden();

        for (String video : new String[] {"showAdVideoBanner", "showAdVideoBannerTypeTwo", "showVungle"}) {
            // Cleared for each command, so each one must send exactly the start and end pair, in
            // that order.
            UnityPlayer.sent.clear();
            h.run("Command PBNAdMobCommand " + video);
            assertEquals(video, Arrays.asList("AdMob videoStart true", "AdMob videoEnd true"), UnityPlayer.sent);
        }
        h.run("wait 10.5"); // showAdVideoBanner's timeout, let out here rather than in a later test
        // Still two after the wait: the showAdVideoBanner timeout adds nothing once the video has
        // ended.
        assertEquals(2, UnityPlayer.sent.size());
    }

    @Test
    public void bannerCommandsBeforeTheFirstLoadAreDropped() {
        // Sent before any adMobInit, when no banner exists; both lines must return without
        // throwing.
        h.run("Command PBNAdMobCommand ShowAdBanner");
        h.run("Command PBNAdMobCommand removeBanner");
        UnityPlayer.sent.clear();
        h.run("Command PBNAdMobCommand showVungle"); // Vungle starts itself without adMobInit
        assertEquals(Arrays.asList("AdMob videoStart true", "AdMob videoEnd true"), UnityPlayer.sent);

        // The video's timeout needs no adMobInit either.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Any uncaught exception during the timeout is recorded rather than passed to the default
        // handler; the old handler is restored in finally, so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            h.run("Command PBNAdMobCommand showAdVideoBanner");
            h.run("wait 10.5");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash.get());
    }

    @Test
    public void tapjoyPlacementShowsProgressUntilDismissed() {
        ShadowDialog.reset();
        // run() returns the dialogs it saw as text, here the progress shown once and closed once.
        assertEquals("dialog O2Prograss shown\ndialog O2Prograss closed", h.run("Command PBNTapJoyCommand Show|usn|2|nick|GAME_PLAY_GET_FREE_POINT"));
        progressShownThenHidden();
        // The user id is the first and last fields joined by '|||' around a flag, and the 2 in the
        // third field gives true here.
        assertEquals(base64("usn|||true|||nick"), Tapjoy.userID);
        h.run("wait 7.5"); // the content was shown, so the show timeout reports no failure
        assertFalse(UnityPlayer.sent.toString(), UnityPlayer.sent.toString().contains("FailShowVideo"));
    }

    @Test
    public void offerwallUserIdAndLiveOps() {
        // Reset first because the flag is static and may still be set by another test.
        IgawAdpopcorn.offerWallOpened = false;
        h.run("Command PBNIgawAdpopcornCommand ShowAdPopcorn|usn|3|nick");
        assertEquals(base64("usn|||true|||nick"), IgawCommon.userId);
        assertTrue(IgawAdpopcorn.offerWallOpened);
        // The same command with 1 in the third field in place of 3 puts false in the middle of the
        // id.
        h.run("Command PBNIgawAdpopcornCommand ShowAdPopcorn|usn|1|nick");
        assertEquals(base64("usn|||false|||nick"), IgawCommon.userId);

        h.run("Command PBNIgawAdpopcornCommand MessageOnOff|true");
        assertTrue(IgawLiveOps.enabled);
        // Only the exact lowercase "true" enables it; "TRUE" turns it off, so the comparison is
        // case-sensitive.
        h.run("Command PBNIgawAdpopcornCommand MessageOnOff|TRUE");
        assertFalse(IgawLiveOps.enabled);
    }

    @Test
    public void appAnnounceClosesWhenBothClausesAreChecked() {
        // Show's own output and the screen text are joined, so the clause titles may come from
        // either one.
        String screen = h.run("Command ePBNAppAnnouncerCommand Show") + h.run("screen");
        assertTrue(screen, screen.contains("Terms of Service") && screen.contains("Privacy Policy"));
        // Checking both clauses closes the notice: button1 is then gone from the main layout and
        // the game gets the true response.
        h.run("tap button1");
        h.run("tap button2");
        assertNull(UnityPlayerManager.getInstance().GetMainLayout().findViewById(R.id.button1));
        assertTrue(UnityPlayer.sent.contains("PBN_AppAnnounce AndroidTriggerAppAnnounceResponse true"));

        // Shown again after closing, and asked for twice more, it comes back once, unchecked.
        UnityPlayer.sent.clear();
        h.run("Command ePBNAppAnnouncerCommand Show");
        h.run("Command ePBNAppAnnouncerCommand Init");
        h.run("Command ePBNAppAnnouncerCommand Show");
        screen = h.run("screen");
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the match
        // count; 2 means a single notice with both titles, not two notices.
        assertEquals(screen, 2, screen.split("Terms of Service|Privacy Policy", -1).length - 1);
        // It reopens unchecked, so one tap on each box is again enough to close it.
        h.run("tap button1");
        h.run("tap button2");
        assertNull(UnityPlayerManager.getInstance().GetMainLayout().findViewById(R.id.button1));
        assertTrue(UnityPlayer.sent.contains("PBN_AppAnnounce AndroidTriggerAppAnnounceResponse true"));
    }

    @Test
    public void appAnnounceStaysWhenAClauseIsUnchecked() {
        h.run("Command ePBNAppAnnouncerCommand Show");
        h.run("tap button1");
        // The second tap on button1 unchecks it, so with only button2 checked the notice stays and
        // no true response is sent.
        h.run("tap button1");
        h.run("tap button2");
        assertNotNull(UnityPlayerManager.getInstance().GetMainLayout().findViewById(R.id.button1));
        assertFalse(UnityPlayer.sent.contains("PBN_AppAnnounce AndroidTriggerAppAnnounceResponse true"));
    }
}
