/*
 * A dimmed, translucent dialog with agree and cancel buttons whose click listeners come from the
 * caller. The listeners must be set through setAgreeClickListener and setCancelClickListener
 * before the dialog is first created, because onCreate reads the fields once when it wires the
 * buttons. A null listener leaves that button without a handler.
 */
package com.lanmezo.o2jamu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class LBSAgreenmentDialog extends Dialog{
	
	
	private android.view.View.OnClickListener m_agreeListener = null;
	private android.view.View.OnClickListener m_cancelListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Fresh params replace the window's attributes and dim what lies behind to 80%.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.lbsdialog);
		
		Button agreeBtn = (Button) findViewById(R.id.btnAgree);
		agreeBtn.setOnClickListener(m_agreeListener);
		
		Button cancelBtn = (Button) findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(m_cancelListener);
	}
	
	public LBSAgreenmentDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	/**
	 * The title, content and listener arguments are not stored, so these constructors build the
	 * same dialog as the one-argument constructor.
	 */
	public LBSAgreenmentDialog(Context context, String title, View.OnClickListener singleListener){
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
	}
	
	public LBSAgreenmentDialog(Context context, String title, String content,
			android.view.View.OnClickListener leftListener, android.view.View.OnClickListener rightListener)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
	}
	
	public void setAgreeClickListener(View.OnClickListener listener){
		m_agreeListener = listener;
	}
	public void setCancelClickListener(View.OnClickListener listener){
		m_cancelListener = listener;
	}
	
}
