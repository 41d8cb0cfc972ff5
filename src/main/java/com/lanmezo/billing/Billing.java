/*
 * Declares the payment operations a store back end supplies: purchasing, checking and clearing
 * stored payments, activity results and teardown.
 */
package com.lanmezo.billing;

import android.content.Intent;

public interface Billing 
{

	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	public void IAPPayment(String productID);
	public void IAPPaymentClear();
	public void IAPPaymentRequestGC(String request);
	
	@Deprecated
	public boolean IAPCheckPurchase();
	
	public boolean IAPCheckPayment();
	
	public void Destory();
}
