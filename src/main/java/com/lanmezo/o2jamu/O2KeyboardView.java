package com.lanmezo.o2jamu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The text field of KeyboardDialog. The done action or Enter sends the text to Unity as
 * TriggerKeyboardText and closes the dialog.
 */
public class O2KeyboardView extends EditText
{
	KeyboardDialog mKeyboardDialog = null;

	public O2KeyboardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Enter comes as a down and an up event; only the down one finishes.
				if(event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				{
					KeyboardManager.getInstance().SendMessageToUnity("TriggerKeyboardText", getText().toString());
					mKeyboardDialog.CloseKeyboard();
				}
				return true;
			}
		});
	}

	public void setKeyboardDialog(KeyboardDialog dialog)
	{
		mKeyboardDialog = dialog;
	}
}
