// Stand-in for the Naver App Store IAP error types (com.naver.android.appstore.iap.NIAPHelperErrorType):
// the codes NaverBillingManager tells apart.
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType
{
	NEED_INSTALL_OR_UPDATE_APPSTORE(1),
	PAYMENT_DATA_OR_CP_ERROR(2),
	INVALID_INFORMATION(3),
	PRODUCT_NOT_FOUND(4),
	ITEM_NOT_CONSUMED(5),
	PRODUCT_NOT_OWNED(6),
	UNKNOWN_ERROR(7),
	NETWORK_ERROR(8),
	PURCHASE_NOT_FOUND(9),
	APP_NOT_FOUND(10),
	NOT_LOGGED_IN(11),
	WRONG_PRODUCT_TYPE(12),
	CONSUME_REQUEST_ERROR(13);

	private final int errorCode;

	NIAPHelperErrorType(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
