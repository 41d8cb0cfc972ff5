/*
 * A full-screen terms dialog whose Agree button dismisses it; show stretches the window to the
 * parent's size after it appears. The cancel listener does nothing, so a back press simply closes
 * it.
 */
package com.lanmezo.o2jamu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class O2TermsView extends Dialog {

	public O2TermsView(Context context) {
		super(context, R.style.O2Dialog);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.o2termsview);
		Button btn = (Button)findViewById(R.id.Agree);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    dismiss();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				
			}
		});
	}
	@Override
    public void show() {
    	super.show();
    	
    	Window window = getWindow();
    	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    	params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
 
    }
	
}
