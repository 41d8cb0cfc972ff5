/*
 * Follows one login session across three host starts, using the text AuthorizeCheck returns and
 * counts of TriggerFacebookResponse lines in UnityPlayer.sent. count matches whole lines exactly,
 * so a response with anything after the final '|' is not counted.
 */
package com.lanmezo.o2jamu;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	static final String CHECK = "Bool PBNSNS_Facebook_Command AuthorizeCheck";

	int count(String text)
	{
		return java.util.Collections.frequency(UnityPlayer.sent, "PBN_Facebook TriggerFacebookResponse " + text);
	}

	@Test
	public void logInFeedAndLogOutKeepTheSessionAcrossStarts()
	{
		Host h = Host.start(GooglePlayActivity.class);
		assertEquals("-> false", h.run(CHECK));
		h.run("Command PBNSNS_Facebook_Command Authorize");
		// Authorize answers code 1 with 0 after it; the session then survives the restart below.
		assertEquals(1, count("1|0|"));
		assertEquals("-> true", h.run(CHECK));

		h = Host.start(GooglePlayActivity.class);
		assertEquals("-> true", h.run(CHECK));
		h.run("Command PBNSNS_Facebook_Command FacebookPublishFeed|name|caption|description");
		assertEquals(1, count("2|0|"));
		h.run("Command PBNSNS_Facebook_Command FacebookPublishFeed|name|caption|");
		// A feed with an empty description still answers 2|0|.
		assertEquals(2, count("2|0|"));
		h.run("Command PBNSNS_Facebook_Command Logout");
		h.run("wait 1");
		// Logout's response is counted only after a wait of host time.
		assertEquals(1, count("4|0|"));
		assertEquals("-> false", h.run(CHECK));

		h.run("Command PBNSNS_Facebook_Command Logout");
		h.run("wait 1");
		// A second logout while logged out adds no further 4|0| response.
		assertEquals(1, count("4|0|"));
		h = Host.start(GooglePlayActivity.class);
		assertEquals("-> false", h.run(CHECK));
	}
}
