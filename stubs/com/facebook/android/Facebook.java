// Stand-in for the Facebook SDK's sign-in client: log-in completes at once with a new access
// token, and dialogs complete without a server.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	static final long TOKEN_LIFETIME_SECONDS = 60L * 24 * 60 * 60;

	private final String mAppId;
	private volatile String mAccessToken = null;
	private volatile long mAccessExpires = 0;

	public Facebook(String appId)
	{
		mAppId = appId;
	}

	/**
	 * Here log-in completes at once, with a made-up 60-day token; the SDK shows its screen first.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		setAccessToken(mAppId + "-" + UUID.randomUUID());
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
		listener.onComplete(values);
	}

	/**
	 * The SDK shows a dialog; this answers at once, empty.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
	{
		listener.onComplete(new Bundle());
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}
}
