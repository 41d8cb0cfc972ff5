package com.lanmezo.o2jamu;

/**
 * Unity bridge for native music. The game sends it no command that this layer acts on, so it answers
 * every command as ADManager does, with its type's default value.
 */
public class NativeMusicManager extends ADManager
{
	static final ThreadLocal<NativeMusicManager>	threadInstance = new ThreadLocal<>();
	static final Object	lock = new Object();
	static NativeMusicManager			theInstance = null;

	/**
	 * Each thread takes the lock once; after that the instance comes from its ThreadLocal. All
	 * threads share the one instance made under the lock.
	 */
	public static NativeMusicManager getInstance() 
	{
		NativeMusicManager instance = threadInstance.get();
		if (instance == null)
		{
			synchronized (lock)
			{ 
				instance = theInstance;
				if (instance == null)
				{
					theInstance = instance = new NativeMusicManager();
				}
			}
			threadInstance.set(instance);
		}
		return instance;
    }	

	@Override
	public String GetGameObjectName()
	{
		return "PBN_Music";
	}
	
	public static String GetCommandKey()
	{
		return "PBNO2JamUCommand";
	}
}
