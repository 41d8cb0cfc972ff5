/*
 * A full-screen dialog that holds an O2KeyboardView, which gets a reference back to this dialog.
 * show sets the static mIsOpen flag, stretches the window to the parent's size and forces the soft
 * keyboard onto the view. CloseKeyboard clears the flag and cancels the dialog.
 */
package com.lanmezo.o2jamu;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardDialog extends Dialog {
	/**
	 * Shared by all instances; set by show and cleared only by CloseKeyboard.
	 */
	static Boolean mIsOpen = false;
    public KeyboardDialog(Context context) {
		super(context, R.style.KeyboardDialog);
		setContentView(R.layout.activity_keyboard);
		
		O2KeyboardView o2KeyboardView = (O2KeyboardView)findViewById(R.id.O2KeyboardView);
		o2KeyboardView.setKeyboardDialog(this);
	    
	}
    @Override
    public void show() {
    	mIsOpen = true;
    	super.show();
    	
    	Window window = getWindow();
    	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    	// The params are copied after super.show(), so the size change applies to the window that
    	// now exists.
    	params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
        
        InputMethodManager _imm = (InputMethodManager)UnityPlayerManager.getInstance().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        O2KeyboardView o2KeyboardView = (O2KeyboardView)findViewById(R.id.O2KeyboardView);
        _imm.showSoftInput(o2KeyboardView, InputMethodManager.SHOW_FORCED);
    }
	public void CloseKeyboard() {
		mIsOpen = false;
		this.cancel();
	}
	

	public void setText(String str) {
		
		InputMethodManager _imm = (InputMethodManager)UnityPlayerManager.getInstance().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		O2KeyboardView _o2KeyboardView = (O2KeyboardView)findViewById(R.id.O2KeyboardView);

		_o2KeyboardView.setText(str);
		
        // After the text is replaced, the soft keyboard is requested for the view again.
        _imm.showSoftInput(_o2KeyboardView, InputMethodManager.SHOW_FORCED);
		
	}
}
