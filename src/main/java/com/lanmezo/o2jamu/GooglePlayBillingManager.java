/*
 * Implements the Billing interface for Google Play in-app purchases, calling the Play billing
 * service (API version 3) directly through a bound IInAppBillingService, with an IabHelper set up
 * alongside. The constructor binds the service and starts helper setup, and once setup finishes
 * every item the account still owns is consumed. IAPPayment launches the buy flow with request
 * code 1001. onActivityResult saves the returned receipt and forwards it to the Unity object
 * PBN_IAP. IAPCheckPayment resends a saved receipt, and IAPPaymentClear consumes the saved token
 * and wipes the stored receipt. mService is set and cleared only by the connection callbacks, so
 * every call on it depends on the bind having completed.
 */
package com.lanmezo.o2jamu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.lanmezo.billing.Billing;
import com.lanmezo.billing.google.IabHelper;
import com.lanmezo.billing.google.IabResult;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingManager implements Billing {
	
	//google in app
	IabHelper mHelper;
	//google in app2
	IInAppBillingService mService;
	/**
	 * Receipt JSON and its signature, taken from the last purchase result or restored from
	 * preferences; IAPPaymentClear sets both to null.
	 */
	private String purchaseData;
    private String dataSignature;
    public static String mSignedData  ;
    public static String mSignature;
    public static int mStardId;
    
	private String mProductID="";
    /**
     * Passed to IabHelper as its base64-encoded key.
     */
    private String publicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	public GooglePlayBillingManager()
	{
		{
			// mServiceConn, declared further down, is already assigned here because field
			// initializers run before the constructor body; the bind completes asynchronously, so
			// mService is still null when the constructor returns.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// Restricts the bind to the com.android.vending package.
			serviceIntent.setPackage("com.android.vending");
			UnityPlayerManager.getInstance().getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		{
			String base64EncodedPublicKey = publicKey;
			mHelper = new IabHelper(UnityPlayerManager.getInstance().getActivity(), base64EncodedPublicKey);
			mHelper.enableDebugLogging(true);
	        // Setup finishes asynchronously, and the listener goes on to consume owned items
	        // whatever the result says.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                result.isSuccess();
	                alreadyPurchaseItems();
	            }

	        });
		}
		
		
	}
	// Consumes every purchase the account still owns
	public void alreadyPurchaseItems() {
		
		try {
			// Lists owned items of type "inapp" with API version 3.
			Bundle ownedItems = mService.getPurchases(3, UnityPlayer.currentActivity.getPackageName(), "inapp", "token");

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == IabHelper.BILLING_RESPONSE_RESULT_OK)
			{

			    ArrayList <String> DataList =
			                 ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST") ;
			    String[] tokens = new String [DataList.size()];

			    for(int i =0; i < DataList.size(); i++){

			    	String purchaseData = DataList.get(i);
				    // Each entry is a purchase JSON whose purchaseToken is consumed at once, so
				    // bad JSON or a RemoteException part-way through jumps to the catch and leaves
				    // the later items unconsumed.
				    tokens[i] = new JSONObject(purchaseData).getString("purchaseToken");
				    mService.consumePurchase(3, UnityPlayer.currentActivity.getPackageName(), tokens[i]);
			    }
			}
			}
			catch (Exception e) {
			    e.printStackTrace();
			}
	}
	@Override
	public void Destory()
	{
		//google in app
		if(mServiceConn != null){
			// mServiceConn is assigned at construction and never reset, so this check always
			// passes.
			UnityPlayer.currentActivity.unbindService(mServiceConn);
		}
	}
	//google in app
	//in app 2
	ServiceConnection mServiceConn = new ServiceConnection() {
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        mService = null;
	    }

	    @Override
	    public void onServiceConnected(ComponentName name,
	        IBinder service) {
	        // Wraps the binder in the AIDL proxy that every later billing call goes through.
	        mService = IInAppBillingService.Stub.asInterface(service);
	        
	    }
	};
	@Override
	public void IAPPayment(String id)
	{
		//in app
		mProductID = id;
		try {
			// Builds a buy intent for the stored product id; the final "token" argument is the
			// developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(3, UnityPlayer.currentActivity.getPackageName(), mProductID, "inapp", "token");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

			// Without a BUY_INTENT there is nothing to launch, so a short toast reports the
			// failure.
			if (pendingIntent != null)
			{
				// The result goes to the activity and comes back into onActivityResult carrying
				// request code 1001.
				UnityPlayer.currentActivity.startIntentSenderForResult(pendingIntent.getIntentSender()
						, 1001, new Intent(), 0, 0, 0);
			}
			else
			{
				Toast.makeText(UnityPlayer.currentActivity, "아이템 구매를 성공하지 못했습니다.", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
        if (requestCode == 1001 ){
        	
			if (resultCode == Activity.RESULT_OK)
			{
				// The helper sees the result first, and the receipt is handled here only when the
				// helper declines it.
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
					{
					int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
					purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			        dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
					// The flag "YES" marks a pending receipt that IAPCheckPayment resends until
					// IAPPaymentClear resets it.
					TwitterManager.Util.setAppPreferences(UnityPlayer.currentActivity, "Google", "checkPurchase", "YES");
					TwitterManager.Util.setAppPreferences(UnityPlayer.currentActivity, "Google", "purchaseData", purchaseData);
			        TwitterManager.Util.setAppPreferences(UnityPlayer.currentActivity, "Google", "dataSignature", dataSignature);
			        try {
						JSONObject jo = new JSONObject(purchaseData);
						// A JSONException here leaves the flag and receipt stored but skips saving
						// the token and sending the Unity message.
						String purchaseToken = jo.getString("purchaseToken");
						TwitterManager.Util.setAppPreferences(UnityPlayer.currentActivity, "Google", "purchaseToken", purchaseToken);
				        // Unity receives the purchase JSON and signature joined by a pipe, for
				        // example "{...}|abc=".
				        UnityPlayer.UnitySendMessage("PBN_IAP", "TriggerIAPPaymentReceiptWithGooglePlay", purchaseData + "|" + dataSignature);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
			}
        }
	}
	
	@Override
	@Deprecated
	public boolean IAPCheckPurchase()
	{
		
		
		
		return false;
	}
	public boolean IAPCheckPayment()
	{
		// The saved receipt is resent in the same pipe-joined form only when the stored flag is
		// exactly "YES"; the method returns false in every case.
		if(TwitterManager.Util.getAppPreferences(UnityPlayer.currentActivity, "Google", "checkPurchase").equals("YES"))
		{
			purchaseData = TwitterManager.Util.getAppPreferences(UnityPlayer.currentActivity, "Google", "purchaseData");
		    dataSignature = TwitterManager.Util.getAppPreferences(UnityPlayer.currentActivity, "Google", "dataSignature");
			UnityPlayer.UnitySendMessage("PBN_IAP", "TriggerIAPPaymentReceiptWithGooglePlay", purchaseData + "|" + dataSignature);
		}
		return false;
	}
	@Override
	public void IAPPaymentClear()
	{
		try {
			String token = TwitterManager.Util.getAppPreferences(UnityPlayer.currentActivity, "Google", "purchaseToken");
			// Consumes the token saved by onActivityResult; a RemoteException is printed, and the
			// local state below is cleared anyway.
			mService.consumePurchase(3, UnityPlayer.currentActivity.getPackageName(), token);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// 작업 완료 후 날린다.
		
		TwitterManager.Util.setAppPreferences(UnityPlayer.currentActivity, "Google", "checkPurchase", "NO");
        TwitterManager.Util.setAppPreferences(UnityPlayer.currentActivity, "Google", "purchaseData", "");
        TwitterManager.Util.setAppPreferences(UnityPlayer.currentActivity, "Google", "dataSignature", "");
		TwitterManager.Util.setAppPreferences(UnityPlayer.currentActivity, "Google", "purchaseToken", "");
		// Also resets the activity result that GooglePlayActivity stored for IAPManager's
		// onActivityResult command.
		GooglePlayActivity.m_requestCode = 0;
		GooglePlayActivity.m_resultCode = 0;
		GooglePlayActivity.m_data = null;
		
        purchaseData = null;
	    dataSignature = null;
	   
	}
	@Override
	public void IAPPaymentRequestGC(String id)
	{
		
	}
}
