package com.lanmezo.o2jamu;

/**
 * Unity bridge for native views; every command is a no-op that returns its type's default value.
 */
public class NativeViewManager extends NativeRequest
{
	static final ThreadLocal<NativeViewManager>	threadInstance = new ThreadLocal<>();
	static final Object	lock = new Object();
	static NativeViewManager			theInstance = null;

	/**
	 * Each thread takes the lock once; after that the instance comes from its ThreadLocal. All
	 * threads share the one instance made under the lock.
	 */
	public static NativeViewManager getInstance() 
	{
		NativeViewManager instance = threadInstance.get();
		if (instance == null)
		{
			synchronized (lock)
			{ 
				instance = theInstance;
				if (instance == null)
				{
					theInstance = instance = new NativeViewManager();
				}
			}
			threadInstance.set(instance);
		}
		return instance;
    }	

	@Override
	public String GetGameObjectName()
	{
		return "PBN_NativeView";
	}
	
	public static String GetCommandKey()
	{
		return "PBNNativeViewCommand";
	}
	
	@Override
	protected String ParseWithExcute(String param)
	{	 
		return null;
	}

	@Override
	public void RequestCommand(String cmd)
	{
	}
	
	@Override
	public boolean RequestCommandBool(String cmd)
	{
	    return false;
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
