package com.lanmezo.o2jamu;

/**
 * Unity bridge for native music; every command is a no-op that returns its type's default value.
 */
public class NativeMusicManager extends NativeRequest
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
