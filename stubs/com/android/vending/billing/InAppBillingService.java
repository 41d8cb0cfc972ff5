// Stand-in for the Play Store's billing service (bound with com.android.vending.billing.InAppBillingService.BIND).
// It owns the purchases (kept in its own preferences) and sells nothing: a buy is answered as cancelled
// unless a test called sellNext(), in which case BUY_INTENT opens BuyActivity, the stand-in purchase screen.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

public class InAppBillingService extends Service
{
	static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ERROR = 6, RESULT_ITEM_ALREADY_OWNED = 7, RESULT_ITEM_NOT_OWNED = 8;

	private static boolean sellNext = false;

	/** Test hook: the next buy goes through the purchase screen instead of being cancelled. */
	public static void sellNext()
	{
		sellNext = true;
	}

	/** Owned purchases: purchase token -> purchase data (JSON). */
	static SharedPreferences owned(Context context)
	{
		return context.getSharedPreferences("InAppBillingService", Context.MODE_PRIVATE);
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub()
	{
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle answer = new Bundle();
			try
			{
				for (Object data : owned(InAppBillingService.this).getAll().values())
					if (sku.equals(new JSONObject((String) data).getString("productId")))
					{
						answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
						return answer;
					}
				if (!sellNext)
				{
					answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
					return answer;
				}
				sellNext = false;
				String token = UUID.randomUUID().toString();
				String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("packageName", packageName)
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
				// Stands in for the store's signature of the purchase data.
				String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
				Intent screen = new Intent(InAppBillingService.this, BuyActivity.class)
						.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
				answer.putInt("RESPONSE_CODE", RESULT_OK);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			catch (Exception e)
			{
				answer.putInt("RESPONSE_CODE", RESULT_ERROR);
			}
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			ArrayList<String> list = new ArrayList<String>();
			for (Object data : owned(InAppBillingService.this).getAll().values())
				list.add((String) data);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			SharedPreferences prefs = owned(InAppBillingService.this);
			if (purchaseToken == null || !prefs.contains(purchaseToken))
				return RESULT_ITEM_NOT_OWNED;
			prefs.edit().remove(purchaseToken).commit();
			return RESULT_OK;
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
}
