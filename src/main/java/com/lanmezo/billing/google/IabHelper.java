/*
 * startSetup binds the Play Store billing service with an explicit package and reports one
 * IabResult through finishSetup. The result is unavailable (3) if the bind cannot start or yields
 * no service. Once connected, it is the store's answer to isBillingSupported for in-app items. It
 * is -1001 if that call throws RemoteException. mService stays set until the service disconnects.
 */
package com.lanmezo.billing.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Sets up Google Play in-app billing (version 3): binds the Play Store's billing service and reports
 * whether in-app items can be bought.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative, so it cannot equal a store response code such as 0 or 3.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	Context mContext;
	boolean mDebugLog = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// The application context is kept, so the service binding is not tied to the calling
		// activity.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// asInterface gives null for a null binder, and that is reported as billing
				// unavailable.
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null)
				{
					finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service to bind"));
					return;
				}
				try
				{
					// 3 is the billing API version asked for and "inapp" the one-time item type;
					// the store's code goes to the listener unchanged.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
					finishSetup(listener, new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "In-app billing supported" : "In-app billing not supported"));
				}
				catch (RemoteException e)
				{
					finishSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed during set-up"));
				}
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the service intent explicit, which recent Android versions require
		// before they will bind it.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false no connection callback follows, so the failure is
		// reported right away.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
			finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service to bind"));
	}

	private void finishSetup(OnIabSetupFinishedListener listener, IabResult result)
	{
		if (mDebugLog)
			Log.d("IabHelper", "Set-up done: " + result);
		// A null listener is allowed; the result is then only logged, and only with debug logging
		// on.
		if (listener != null)
			listener.onIabSetupFinished(result);
	}

	/**
	 * Handles the result of a purchase flow launched by this helper. The app starts its purchases
	 * itself and reads their results, so there is none to handle here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
