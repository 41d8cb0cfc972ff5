/*
 * A singleton that takes pipe-separated commands from Unity and passes them to a store-specific
 * Billing implementation, chosen by the identifier from UnityPlayerManager. getInstance creates
 * the one instance under a lock and caches it per thread in a ThreadLocal, so later calls on the
 * same thread skip the lock. Void commands go through RequestCommand and boolean checks through
 * RequestCommandBool. The int, float and string variants always return defaults.
 */
package com.lanmezo.o2jamu;

import android.util.Log;

import com.lanmezo.billing.Billing;
import com.lanmezo.billing.naver.NaverBillingManager;
import com.lanmezo.billing.plasma.PlasmaBillingManager;

public class IAPManager extends NativeRequest {

	static final ThreadLocal<IAPManager> threadInstance = new ThreadLocal<IAPManager>();
	static final Object lock = new Object();
	static IAPManager theInstance = null;

	private Billing m_billing = null;
	
	public static IAPManager getInstance() {
		IAPManager accessor = threadInstance.get();
		if (accessor == null) {
			synchronized (lock) {
				accessor = theInstance;
				if (accessor == null) {
					// The instance is assigned before InitBilling runs, so the chosen billing
					// manager's constructor runs inside the lock.
					theInstance = accessor = new IAPManager();
					accessor.InitBilling();
				}
			}
			threadInstance.set(accessor);
		}
		
		return accessor;
	}
	private void InitBilling()
	{
		String id = UnityPlayerManager.getInstance().getIdentifier();
		Log.w("Unity", "**** Current Identifier : " + id);
		// The identifiers GooglePlay, OuterLocal and LGUPlus each select a manager; any other
		// value leaves m_billing null.
		if (id.equals("GooglePlay"))
		{
			m_billing = new GooglePlayBillingManager();
		}
		else if (id.equals("OuterLocal"))
		{
			m_billing = new PlasmaBillingManager();
			
		}
		else if (id.equals("LGUPlus"))
		{

			Log.e("IAPManager.java", "IN identifier NaverActivity");

			m_billing = new NaverBillingManager();
			
		}
			
		else
		{
			Log.e("Unity","m_billing is null (Current Identifier : " + id + ")");
		}
	}
	public void ClearBilling()
	{
		if (m_billing != null)
		{
			m_billing.Destory();
		}
	}
	

	@Override
	public void RequestCommand(String command) {

		// A command such as "IAPPayment|item01" splits into param[0] "IAPPayment" and param[1]
		// "item01".
		String param[] = command.split(m_SplitText);

		// 빌링 생성 안됬을 경우 해준다.
		if (m_billing == null)
		{
			// Retries the store selection using the current identifier.
			InitBilling();
			Log.e("Unity", "**** m_billing is null");
		}
		
		if(param[0].equals("IAPPayment"))
		{
			m_billing.IAPPayment(param[1]);
			
		}
		else if(param[0].equals("IAPPaymentRequestGC"))
		{
			// Passes the whole command string, not the split parameter.
			m_billing.IAPPaymentRequestGC(command);
		}
		else if(param[0].equals("IAPPaymentClear"))
		{
			m_billing.IAPPaymentClear();
		}
		//google in app
		else if(param[0].equals("GooglePlayConfirm"))
		{
			
		}
		else if(param[0].equals("onActivityResult"))
		{
			// Replays the result that GooglePlayActivity stored in its static fields, and does so
			// only for the GooglePlay identifier.
			if (UnityPlayerManager.getInstance().getIdentifier().equals("GooglePlay"))
				m_billing.onActivityResult(GooglePlayActivity.m_requestCode, GooglePlayActivity.m_resultCode, GooglePlayActivity.m_data);
		}
		
	}

	public void Confirm(int state, String signedData, String signature)
	{
		
	}
	@Override
	public boolean RequestCommandBool(String command) {
		boolean commandResult = false;
		if (m_billing != null)
		{
			Log.w("Unity", "IAPManager - RequestCommandBool : " + command);
			String param[] = command.split(m_SplitText);
			// With no billing manager, every check answers false.
			if(param[0].equals("IAPCheckPayment"))
			{
				commandResult = m_billing.IAPCheckPayment();
			}
			else if(param[0].equals("IAPCheckPurchase"))
			{
				commandResult = m_billing.IAPCheckPurchase();
			}
		}
		return commandResult;
	}

	@Override
	public int RequestCommandInt(String command) {
		
		if (m_billing != null)
		{
	
		}
		
		return 0;

	}

	@Override
	public float RequestCommandFloat(String command) {
		
		if (m_billing != null)
		{

		}
		return 0.0f;

	}

	@Override
	public String RequestCommandString(String command) {
		
		if (m_billing != null)
		{

		}

		return "";
	}

	@Override
	public String GetGameObjectName() {
		return "PBN_IAP";
	}

	public static String GetCommandKey()
	{
		return "PBNIAPCommand";
	}

	@Override
	protected String ParseWithExcute(String command) {

		Log.w("Unity", "******************** [Android-IAPManager] request : "+ command);
		Log.e("Unity", "********* "+command + " Error!");
		return "";
	}
	
	
	
}
