// Stand-in for a Naver App Store purchase (com.naver.android.appstore.iap.Purchase): its JSON receipt and signature.
package com.naver.android.appstore.iap;

public class Purchase
{
	private final String originalJson;
	private final String signature;

	public Purchase(String originalJson, String signature)
	{
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOriginalPurchaseAsJsonText()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}
}
