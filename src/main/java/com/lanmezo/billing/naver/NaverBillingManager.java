/*
 * Implements Billing on top of the Naver app store's NIAPHelper. The constructor posts init to the
 * UI thread: it creates the static helper, starts its initialization, and consumes any purchases
 * left unconsumed. IAPPayment asks the helper to charge for a product. On success it saves the
 * signed purchase JSON and signature under the "NAVER" preferences, sends them to Unity, and
 * consumes the item. IAPCheckPayment sends a saved receipt to Unity again until IAPPaymentClear
 * blanks it. NaverActivity forwards activity results to the same static helper.
 */
package com.lanmezo.billing.naver;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanmezo.billing.Billing;
import com.lanmezo.o2jamu.IAPManager;
import com.lanmezo.o2jamu.TwitterManager;
import com.lanmezo.o2jamu.UnityPlayerManager;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;

import java.util.List;

public class NaverBillingManager implements Billing
{
	/**
	 * Public key handed to the NIAPHelper constructor.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_NAVER_IAP_BASE64_PUBLIC_KEY";

	/**
	 * Static and public so that NaverActivity can forward activity results to it; replaced on each
	 * init and nulled by Destory.
	 */
	public static NIAPHelper niapHelper;	
	String mProductID; 
	/**
	 * Request code passed with every payment request.
	 */
	int niapRequestCode = 100;
	
	/**
	 * Holds the purchase from the latest itemConsumeAsync call until its posted runnable reads it
	 * on the UI thread.
	 */
	private Purchase mPurchase;
	
	/**
	 * Set true only in the initialize success callback; Destory does not clear it.
	 */
	private boolean init_state = false;

	public NaverBillingManager()
	{						
		init();
	}
	
	/**
	 * All helper calls run on the UI thread; the unconsumed-purchase query is issued right after
	 * initialize, not from its success callback.
	 */
	private void init()
	{
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
			
			public void run() {
				niapHelper = new NIAPHelper(UnityPlayerManager.getInstance().getActivity(), BASE64_PUBLIC_KEY);

		        // 초기화
				niapHelper.initialize(new NIAPHelper.OnInitializeFinishedListener() {
		            public void onSuccess() {
		                Log.d("NaverBilling", "initialize\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
		                init_state = true;
		            }

		            public void onFail(NIAPHelperErrorType error) {
		        		Log.e("NaverBilling", "initialize\uac00 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.: " + error.getErrorCode());
		                            
		                // app store가 설치 되어 있지 않거나 업데이트가 필요한 경우.
		                if (error == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
		                    // Only this error triggers the store install or update flow; every
		                    // other failure is only logged.
		                    niapHelper.updateOrInstallAppstore(UnityPlayerManager.getInstance().getActivity());
		                }
		            }
		        });
				
				// 미소모된 상품을 조회
				niapHelper.getPurchasesAsync(new NIAPHelper.GetPurchasesListener() {
				    public void onSuccess(List<Purchase> purchases) {
				    	  // Each leftover purchase gets its own consume request, so an empty list
				    	  // does nothing.
				    	  for (int i = 0 ; i < purchases.size() ; i++) {
				    		  // 소비안된 아이템 정보가 있을 때
				    		  itemConsumeAsync(purchases.get(i));
				    	  }
				    }
				    public void onFail(NIAPHelperErrorType error) {
				    }
				});		
			}
		});
	}
	
	@Override
	public void Destory() {
		if(niapHelper != null)
		{
			Log.d("NaverBilling", "release helper");
			niapHelper.terminate();
			niapHelper = null;	
		}
	}

	/**
	 * Left empty because NaverActivity hands results straight to niapHelper.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void IAPPayment(String productID) {
		// init posts its work before the payment runnable below is posted, so the new helper is
		// assigned by the time that runnable runs.
		if(!init_state)
            init();
    			
    	// Kept in a field so that the posted runnable can read the product id.
    	this.mProductID = productID;
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
			
			public void run() {
				niapHelper.requestPayment(UnityPlayerManager.getInstance().getActivity(), mProductID, "momo", niapRequestCode, new NIAPHelper.RequestPaymentListener() {

					@Override
					public void onFail(NIAPHelperErrorType result) {
						Log.d("NaverBilling", "onFail");
		
						// Error codes 2 through 13 each show a long toast; any other code shows
						// nothing.
						switch(result.getErrorCode())
						{
						case 2:/* 결제데이터 또는 CP오류 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uacb0\uc81c\ub370\uc774\ud130 \ud639\uc740 CP\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 3:/* 잘못된 정보 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uc798\ubabb\ub41c \uc815\ubcf4\uc785\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 4:/* 해당 상품이 존재 하지 않음 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uc0c1\ud488\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 5:/* 아이템이 소모되지 않음 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uc544\uc774\ud15c\uc774 \uc18c\ubaa8\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 6:/* 구매 상품을 소유하고 있지 않음 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uad6c\ub9e4 \uc0c1\ud488\uc744 \uc18c\uc720\ud558\uace0 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 7:/* 알 수 없는 에러 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uc54c\uc218 \uc5c6\ub294 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 8:/* 네트워크 상태를 확인 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\ub124\ud2b8\uc6cc\ud06c \uc0c1\ud0dc\ub97c \ud655\uc778\ud574 \uc8fc\uc138\uc694.", Toast.LENGTH_LONG).show();
							break;
						case 9:/* 구매한 정보가 없음 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uad6c\ub9e4\ud55c \uc815\ubcf4\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 10:/* 앱 정보가 없음 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uc571 \uc815\ubcf4\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 11:/* 로그인이 되어 있지 않음 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\ub85c\uadf8\uc778 \ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
						case 12:/* 인앱상품 타입이 잘못되었음 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uc798\ubabb\ub41c \uc720\ud615\uc758 \uc544\uc774\ud15c \uc694\uccad\uc785\ub2c8\ub2e4..", Toast.LENGTH_LONG).show();
							break;
						case 13:/* 상품소모 정보 요청오류 */
							Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uc0c1\ud488\uc18c\ubaa8 \uc815\ubcf4\ub97c \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
							break;
				        default:
				            break;
						}
					}
			
					@Override
					public void onSuccess(Purchase purchase) {
						// The receipt is saved before Unity is told and before consuming, so
						// IAPCheckPayment can send it again if Unity does not get it now.
						String mSigneddata = purchase.getOriginalPurchaseAsJsonText();
						String mSignature = purchase.getSignature();					
						
						TwitterManager.Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), "NAVER", "SIGNEDDATA", mSigneddata);
						TwitterManager.Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), "NAVER", "SIGNATURE", mSignature);
						
						// The payload is the signed JSON and the signature joined by "|": data D
						// and signature S give "D|S".
						IAPManager.getInstance().SendMessageToUnity("TriggerIAPPaymentNaverReceipt", mSigneddata + "|" + mSignature);							
						itemConsumeAsync(purchase);
					}		
					
					@Override
					public void onCancel() {
						Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "Cancel", Toast.LENGTH_SHORT).show();
					}			
				});
			}
		});	
	}
	
	/**
	 * Consume results are only logged; a failed consume leaves the item to be found by the next
	 * init query.
	 */
	private void itemConsumeAsync(Purchase purchase)
	{
		mPurchase = purchase;
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
			public void run() {			
				niapHelper.consumeAsync(mPurchase, new NIAPHelper.ConsumeListener() 
				{
					public void onSuccess(Purchase purchase) {
						Log.d("NaverBilling", "consumeAsync Success!!");
					}
	
					public void onFail(NIAPHelperErrorType error) {
						Log.d("NaverBilling", "consumeAsync Fail!!!!");
					}
				});
			}
		});
	}

	@Override
	@Deprecated
	public boolean IAPCheckPurchase(){ 
		// The deprecated check is not supported and always reports false.
		return false;  
	}

	@Override
	public boolean IAPCheckPayment(){ 
		Log.d("NaverBilling", "In IAPCheckPayment!");
				
		String mSigneddata = TwitterManager.Util.getAppPreferences(UnityPlayerManager.getInstance().getActivity(), "NAVER", "SIGNEDDATA");
		String mSignature = TwitterManager.Util.getAppPreferences(UnityPlayerManager.getInstance().getActivity(), "NAVER", "SIGNATURE");
		
		// An empty string is the cleared state written by IAPPaymentClear.
		if(!mSigneddata.isEmpty())
		{
			Log.d("NaverBilling", "isEmpty()!");
			
			IAPManager.getInstance().SendMessageToUnity("TriggerIAPPaymentNaverReceipt", mSigneddata + "|" + mSignature);	
		}
		
		return false; 
	}
	
	@Override
	public void IAPPaymentClear(){
		// Blanks both saved values, which stops IAPCheckPayment from sending them again, and shows
		// a short toast; this runs on the UI thread, which Toast needs.
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable(){
			public void run() {			
				Log.d("NaverBilling", "In IAPPaymentClear");
				
		        TwitterManager.Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), "NAVER", "SIGNEDDATA", "");
				TwitterManager.Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), "NAVER", "SIGNATURE", "");
				
				Toast.makeText(UnityPlayerManager.getInstance().getActivity(), "\uc544\uc774\ud15c \uad6c\ub9e4 \uc131\uacf5", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void IAPPaymentRequestGC(String request) {
	}
}
