/*
 * Implements Billing on top of SamsungIapHelper. IAPPayment starts a payment for a product in a
 * fixed item group, and the helper later calls onPayment on this object. onPayment joins the
 * purchase fields into one bar-separated receipt, saves it in app preferences under
 * "SAMSUNG"/"PURCHASEINFO" and sends it to Unity as TriggerIAPPaymentPlasmaReceipt.
 * IAPCheckPayment resends a saved receipt and IAPPaymentClear empties it, so a receipt keeps being
 * resent until cleared. The helper is built once in the constructor from the activity
 * UnityPlayerManager holds at that moment.
 */
package com.lanmezo.billing.plasma;

import android.content.Intent;
import android.util.Log;

import com.lanmezo.billing.Billing;
import com.lanmezo.o2jamu.IAPManager;
import com.lanmezo.o2jamu.TwitterManager;
import com.lanmezo.o2jamu.UnityPlayerManager;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

public class PlasmaBillingManager implements Billing, OnPaymentListener
{
	private SamsungIapHelper mIapHelper = null;
	
	private static final int IAP_MODE = 0; // 인앱결제 모드 설정
	private static final String ITEM_GROUP_ID = "100000032557"; 
	
	public PlasmaBillingManager()
	{ 
		mIapHelper = SamsungIapHelper.getInstance(UnityPlayerManager.getInstance().getActivity(), IAP_MODE);
	}
	
	@Override
	public void Destory()
	{ 
	}	
	
	@Override
	public void IAPPayment(String productID)
	{
		Log.w("samsung", "samsung id: " + productID);
	    // Returns at once; the outcome arrives later through onPayment on this listener, not as a
	    // return value.
	    mIapHelper.startPayment(ITEM_GROUP_ID, productID, true, this);
	}
	
	@Override
	@Deprecated
	public boolean IAPCheckPurchase()
	{ 
		return false;
	}
	
	@Override
	public boolean IAPCheckPayment()
	{	
		String data = TwitterManager.Util.getAppPreferences(UnityPlayerManager.getInstance().getActivity(), "SAMSUNG", "PURCHASEINFO");
		// IAPPaymentClear stores an empty string, so a non-empty value means a receipt is still
		// pending; it is resent on every call, and the method returns false either way.
		if(data.length() > 0)
		{
			IAPManager.getInstance().SendMessageToUnity("TriggerIAPPaymentPlasmaReceipt", data);
		}
		return false;
	}
	
	@Override
	public void IAPPaymentClear()
	{
		TwitterManager.Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), "SAMSUNG", "PURCHASEINFO", "");
	}
	
	@Override
	public void IAPPaymentRequestGC(String data)
	{ 
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
	}
	
	
	
	@Override 
	public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO)
	{		
		// IAP_ERROR_NONE only adds a log line; the receipt below is stored and sent whenever a
		// purchase object is present.
		if (_errorVO != null && _errorVO.getErrorCode() == SamsungIapHelper.IAP_ERROR_NONE) 
		{
			// 인앱결제정보가 들어있는 변수 (_purchaseVo)
			// 실제 결제는 IapHelper.startPayment() 함수 호출 결과를 통해 정보를 받아 처리한다.
			Log.w("samsung", "IAP_ERROR_NONE ");
		}
		// 결제결과 문자열이 들어있는 변수
		String paymentResult = "";
		if (_errorVO != null) 
		{
			// The error dump only ends up in the log line at the end; Unity never receives it.
			paymentResult = _errorVO.dump() + "\n\n";
		}
		if (_purchaseVO != null) 
		{
			// 개발용으로 인앱정보가 들어있는 문자열을 받아 볼때 사용
			paymentResult += _purchaseVO.dump();
			
			String verifyUrl 		= _purchaseVO.getVerifyUrl();
			String itemName 		= _purchaseVO.getItemName();
			String itemId 			= _purchaseVO.getItemId();
			String paymentId 		= _purchaseVO.getPurchaseId();
			String purchaseDate 	= _purchaseVO.getPurchaseDate();
			String itemPriceString 	= _purchaseVO.getItemPriceString();
			
			// Fixed field order: verify URL, item name, item id, purchase id, date, price string;
			// a getter returning null appears as the text "null", e.g.
			// "url|name|null|pid|date|price".
			final String purchaseInfo = verifyUrl + "|" + itemName + "|" + itemId + "|" + paymentId + "|" + purchaseDate + "|" + itemPriceString;
			
			// Saved before sending, so if Unity misses the message, IAPCheckPayment can deliver
			// the same string again until IAPPaymentClear runs.
			TwitterManager.Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), "SAMSUNG", "PURCHASEINFO", purchaseInfo);
			
			IAPManager.getInstance().SendMessageToUnity("TriggerIAPPaymentPlasmaReceipt", purchaseInfo);
		}
		Log.e("samsung", "paymentResult: " + paymentResult);
	}
	
}
