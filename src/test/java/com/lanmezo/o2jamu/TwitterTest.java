package com.lanmezo.o2jamu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest
{
	static final String KEY = "PBNSNS_Twitter_Command";
	static final String USER = System.getProperty("twitter.user", "o2player");
	static final String PASSWORD = System.getProperty("twitter.password", "o2secret");

	static boolean authorized(Host h)
	{
		return h.run("Bool " + KEY + " AuthorizeCheck").trim().endsWith("true");
	}

	static void signIn(Host h, String password)
	{
		assertTrue(h.dialog() instanceof TwitterManager.TwitterLoginView);
		h.run("type editText1 " + USER);
		h.run("type editText2 " + password);
		h.run("tap btnSigin");
		h.run("wait 1");
		assertTrue(UnityPlayer.sent.contains("PBN_Twitter TriggerUpdateTwitterState "));
	}

	static void send(Host h, String text)
	{
		assertTrue(h.dialog() instanceof TwitterManager.TwitterPostingView);
		assertEquals(text, ((TextView) h.view("editText1")).getText().toString());
		h.run("tap btnSend");
		h.run("wait 1");
		List<String> statuses = Host.twitter.statuses();
		assertEquals(text, statuses.get(statuses.size() - 1));
		assertFalse(O2Prograss.getInstance().isShowing());
	}

	@Test
	public void logInPostAndLogOut()
	{
		Host h = Host.start(GooglePlayActivity.class);
		assertFalse(authorized(h));
		h.run("Command " + KEY + " Authorize");
		signIn(h, PASSWORD);
		assertTrue(authorized(h));

		h.run("Command " + KEY + " TwitterPublishFeed|hello");
		send(h, "hello");
		h.run("Command " + KEY + " TwitterPublishFeed");
		assertEquals("", ((TextView) h.view("editText1")).getText().toString());
		h.run("tap btnClose");

		h.run("Command " + KEY + " Logout");
		assertFalse(authorized(h));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStaysLoggedOut()
	{
		Host h = Host.start(GooglePlayActivity.class);
		h.run("Command " + KEY + " Authorize");
		signIn(h, PASSWORD + "x");
		assertTrue(h.dialog() instanceof AlertDialog);
		assertFalse(O2Prograss.getInstance().isShowing());
		assertFalse(authorized(h));
	}

	@Test
	public void feedWhileLoggedOutPostsAfterTheLoginAndTheStateSurvivesStarts()
	{
		Host h = Host.start(GooglePlayActivity.class);
		h.run("Command " + KEY + " TwitterPublishFeed|after login");
		signIn(h, PASSWORD);
		send(h, "after login");

		h = Host.start(GooglePlayActivity.class);
		assertTrue(authorized(h));
		h.run("Command " + KEY + " Logout");
		h = Host.start(GooglePlayActivity.class);
		assertFalse(authorized(h));
	}
}
