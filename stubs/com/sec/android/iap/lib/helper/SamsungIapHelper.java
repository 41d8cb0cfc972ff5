// Stand-in for Samsung IAP's helper (com.sec.android.iap.lib.helper.SamsungIapHelper): a payment is answered
// as cancelled, with no purchase, unless a test called sellNext(...) for the next one.
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class SamsungIapHelper
{
	public static final int IAP_ERROR_NONE = 0;
	public static final int IAP_PAYMENT_IS_CANCELED = 1;

	private static SamsungIapHelper instance;
	private static String[] sellNext;

	/** Test hook: the next payment is paid, for an item of this name and price. */
	public static void sellNext(String itemName, String itemPriceString)
	{
		sellNext = new String[] { itemName, itemPriceString };
	}

	public static SamsungIapHelper getInstance(Context context, int mode)
	{
		if (instance == null)
			instance = new SamsungIapHelper();
		return instance;
	}

	public void startPayment(String itemGroupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener)
	{
		String[] sale = sellNext;
		sellNext = null;
		if (sale == null)
		{
			listener.onPayment(new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null);
			return;
		}
		String date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).format(new Date());
		listener.onPayment(new ErrorVo(IAP_ERROR_NONE, ""), new PurchaseVo(itemId, sale[0], sale[1], UUID.randomUUID().toString(), date, ""));
	}
}
