/*
 * Unity calls reach ParseWithExcute, which splits the parameter into a command and its text.
 * IsOpen is answered at once from the static KeyboardDialog.mIsOpen. The other commands are posted
 * to the activity's UI thread and return null, which RequestCommandBool turns into false. A single
 * KeyboardDialog is made on the first Show and reused afterwards, so SetText and CloseKeyboard do
 * nothing before it exists.
 */
package com.lanmezo.o2jamu;

/**
 * Unity bridge for the native keyboard: Show|text opens a KeyboardDialog with the text,
 * SetText|text replaces it, CloseKeyboard closes it and IsOpen tells whether it is open.
 * O2KeyboardView sends the typed text back as TriggerKeyboardText.
 */
public class KeyboardManager extends NativeRequest
{
	static final ThreadLocal<KeyboardManager>	threadInstance = new ThreadLocal<>();
	static final Object	lock = new Object();
	static KeyboardManager			theInstance = null;

	KeyboardDialog mKeyboardDialog = null;
	
	public static KeyboardManager getInstance() 
	{
		// Each thread takes the lock once; later calls on that thread read its ThreadLocal, and
		// every thread ends up with the instance made under the lock.
		KeyboardManager instance = threadInstance.get();
		if (instance == null)
		{
			synchronized (lock)
			{ 
				instance = theInstance;
				if (instance == null)
				{
					theInstance = instance = new KeyboardManager();
				}
			}
			threadInstance.set(instance);
		}
		return instance;
    }	

	@Override
	public String GetGameObjectName()
	{
		return "PBN_Keyboard";
	}
	
	public static String GetCommandKey()
	{
		return "PBNKeyboardCommand";
	}
	
	@Override
	protected String ParseWithExcute(String param)
	{	 
		// Limit 2 splits at the first separator only, so any further separators stay inside the
		// text; with no separator the text is empty.
		final String[] command = param.split(m_SplitText, 2);
		if(command[0].equals("IsOpen"))
		{
			return String.valueOf(KeyboardDialog.mIsOpen);
		}
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				String text = command.length > 1 ? command[1] : "";
				if(command[0].equals("Show"))
				{
					// Created on the UI thread from the Unity activity, then kept for later Show,
					// SetText and CloseKeyboard commands.
					if(mKeyboardDialog == null)
						mKeyboardDialog = new KeyboardDialog(UnityPlayerManager.getInstance().getActivity());
					mKeyboardDialog.setText(text);
					mKeyboardDialog.show();
				}
				else if(command[0].equals("SetText") && mKeyboardDialog != null)
				{
					mKeyboardDialog.setText(text);
				}
				else if(command[0].equals("CloseKeyboard") && mKeyboardDialog != null)
				{
					mKeyboardDialog.CloseKeyboard();
				}
			}
		});
		return null;
	}

	@Override
	public void RequestCommand(String cmd)
	{
		ParseWithExcute(cmd);
	}
	
	@Override
	public boolean RequestCommandBool(String cmd)
	{
	    // Boolean.valueOf(null) is false, so every command other than IsOpen answers false.
	    return Boolean.valueOf(ParseWithExcute(cmd));
	}
    
	@Override
	public int RequestCommandInt(String cmd)
	{
		return 0;
	}
    
	@Override
	public float RequestCommandFloat(String cmd)
	{ 
		return 0.0F;
	}
    
	@Override
	public String RequestCommandString(String cmd)
	{
		return "";
	}
}
