// Stand-in for the Naver App Store IAP helper (com.naver.android.appstore.iap.NIAPHelper): initialize and
// consume succeed, and unconsumed purchases are kept here. A payment is cancelled by the user unless a test
// called sellNext() or failNext(...) for the next one.
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NIAPHelper
{
	public interface OnInitializeFinishedListener
	{
		void onSuccess();
		void onFail(NIAPHelperErrorType error);
	}

	public interface GetPurchasesListener
	{
		void onSuccess(List<Purchase> purchases);
		void onFail(NIAPHelperErrorType error);
	}

	public interface RequestPaymentListener
	{
		void onSuccess(Purchase purchase);
		void onFail(NIAPHelperErrorType error);
		void onCancel();
	}

	public interface ConsumeListener
	{
		void onSuccess(Purchase purchase);
		void onFail(NIAPHelperErrorType error);
	}

	private static boolean sellNext = false;
	private static NIAPHelperErrorType failNext = null;
	private static final List<Purchase> unconsumed = new ArrayList<Purchase>();

	/** Test hook: the next payment is paid. */
	public static void sellNext()
	{
		sellNext = true;
	}

	/** Test hook: the next payment fails with this error. */
	public static void failNext(NIAPHelperErrorType error)
	{
		failNext = error;
	}

	public NIAPHelper(Activity activity, String base64PublicKey)
	{
	}

	public void initialize(OnInitializeFinishedListener listener)
	{
		listener.onSuccess();
	}

	public void getPurchasesAsync(GetPurchasesListener listener)
	{
		listener.onSuccess(new ArrayList<Purchase>(unconsumed));
	}

	public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode, RequestPaymentListener listener)
	{
		NIAPHelperErrorType error = failNext;
		boolean paid = sellNext;
		failNext = null;
		sellNext = false;
		if (error != null)
		{
			listener.onFail(error);
			return;
		}
		if (!paid)
		{
			listener.onCancel();
			return;
		}
		try
		{
			String json = new JSONObject().put("paymentSeq", UUID.randomUUID().toString()).put("productCode", productCode)
					.put("developerPayload", developerPayload).put("paymentTime", System.currentTimeMillis()).toString();
			// The hash stands in for the store's signature of the receipt.
			Purchase purchase = new Purchase(json, Integer.toHexString(json.hashCode()));
			unconsumed.add(purchase);
			listener.onSuccess(purchase);
		}
		catch (Exception e)
		{
			listener.onFail(NIAPHelperErrorType.UNKNOWN_ERROR);
		}
	}

	public void consumeAsync(Purchase purchase, ConsumeListener listener)
	{
		if (unconsumed.remove(purchase))
			listener.onSuccess(purchase);
		else
			listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
	}

	/** Payments here are answered without a store screen, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void updateOrInstallAppstore(Activity activity)
	{
	}

	public void terminate()
	{
	}
}
