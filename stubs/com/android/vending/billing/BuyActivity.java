// Stand-in for the Play Store's purchase screen: it confirms the purchase the billing service prepared,
// marks it owned, and returns it to the caller the way the store does.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class BuyActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String data = getIntent().getStringExtra("INAPP_PURCHASE_DATA");
		try
		{
			InAppBillingService.owned(this).edit().putString(new JSONObject(data).getString("purchaseToken"), data).commit();
			setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.RESULT_OK)
					.putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", getIntent().getStringExtra("INAPP_DATA_SIGNATURE")));
		}
		catch (Exception e)
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
