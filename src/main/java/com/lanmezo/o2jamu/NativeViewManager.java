package com.lanmezo.o2jamu;

/**
 * Unity bridge for native views. The game sends it no command that this layer acts on, so it answers
 * every command as ADManager does, with its type's default value.
 */
public class NativeViewManager extends ADManager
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
}
