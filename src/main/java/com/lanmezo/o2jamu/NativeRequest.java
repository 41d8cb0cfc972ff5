/*
 * Base for native handlers that Unity drives with pipe-split command strings, with one entry point
 * per return type. Each subclass names its Unity game object, and SendMessageToUnity sends to that
 * object and logs the call.
 */
package com.lanmezo.o2jamu;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public abstract class NativeRequest {

	/**
	 * A regex for String.split, so the pipe is escaped to match literally.
	 */
	public static final String m_SplitText = "\\|";

	public abstract void RequestCommand(String command);
	public abstract boolean RequestCommandBool(String command);
	public abstract int RequestCommandInt(String command);
	public abstract float RequestCommandFloat(String command);
	public abstract String RequestCommandString(String command);

	public abstract String GetGameObjectName();

	protected abstract String ParseWithExcute(String command);

	public void SendMessageToUnity(String functionName, String param)
	{
		UnityPlayer.UnitySendMessage(GetGameObjectName(), functionName, param);
		Log.w("NativeRequest.java", GetGameObjectName() + " ** " + functionName + " ** " + param );

	}
}
