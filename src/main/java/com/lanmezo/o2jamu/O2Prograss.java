/*
 * A borderless, transparent progress dialog kept as a single instance. CreateSinglton builds it
 * under a lock with the first caller's context and caches it per thread. getInstance only reads
 * that per-thread cache, so it returns null on any thread that never called CreateSinglton. The
 * isCurrentCommand flag follows show and hide, and the user cannot cancel the dialog.
 */
package com.lanmezo.o2jamu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

public class O2Prograss extends Dialog{

	static final ThreadLocal<O2Prograss> threadInstance = new ThreadLocal<O2Prograss>();
	static final Object lock = new Object();
	static O2Prograss theInstance = null;
	private boolean isCurrentCommand = false;

	public static O2Prograss CreateSinglton(Context context){
		O2Prograss accessor = threadInstance.get();
		if (accessor == null) {
			synchronized (lock) {
				accessor = theInstance;
				if (accessor == null) {
					// Later callers get this instance whatever context they pass.
					accessor = new O2Prograss(context);
					theInstance = accessor;
				}
			}
			threadInstance.set(accessor);
		}
		Log.w("Unity", "********* O2Prograss getInstance()");
		return accessor;
	}
	
	public static O2Prograss getInstance(){
		return threadInstance.get();
	}
	
	private O2Prograss(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.o2prograss);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
	}
	
	@Override
	public void show() {
		isCurrentCommand = true;
		super.show();
	}

	@Override
	public void hide() {
		isCurrentCommand = false;
		super.hide();
		
	}
	
	@Override 
	public void onBackPressed() { 
		// Back presses are ignored, so the user cannot cancel the dialog.
		return; 
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// Skipping Dialog's handler means a touch outside the window never cancels it.
		return false; 
	} 
	
	
	public boolean isCurrentCommand() {
		return isCurrentCommand;
	}

	public void setCurrentCommand(boolean isCurrentCommand) {
		this.isCurrentCommand = isCurrentCommand;
	}
}
