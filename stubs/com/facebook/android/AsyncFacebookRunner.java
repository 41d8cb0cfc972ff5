// Stand-in for the Facebook SDK's background request runner: logout ends the session on its own
// thread and calls back from there.
package com.facebook.android;

import android.content.Context;

import com.weibo.net.WeiboException;

import java.io.IOException;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String response, Object state);
		void onComplete(String response);
		void onIOException(IOException e);
		void onError(WeiboException e);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		mFacebook = facebook;
	}

	public void logout(Context context, final RequestListener listener)
	{
		new Thread()
		{
			public void run()
			{
				mFacebook.setAccessToken(null);
				mFacebook.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}
}
