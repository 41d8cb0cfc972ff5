/*
 * Listeners are kept in two static lists and called in the order they were added, on the thread
 * that reports the event. Nothing here removes them, so a listener added twice is called twice.
 */
package com.lanmezo.o2jamu;

import java.util.LinkedList;

/**
 * Tells the registered listeners about Facebook log-in and log-out.
 */
public class SessionEvents 
{
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();
	
	public static void addAuthListener(AuthListener listener) 
	{
		mAuthListeners.add(listener);
	}
	
	public static void addLogoutListener(LogoutListener listener) 
	{
		mLogoutListeners.add(listener);
	}
	
	public static void onLoginSuccess() 
	{
		// A listener that adds another auth listener while being called makes this for-each throw
		// ConcurrentModificationException.
		for (AuthListener listener : mAuthListeners) 
		{
			listener.onAuthSucceed();
		}
	}
	
	public static void onLoginError(String error) 
	{
		for (AuthListener listener : mAuthListeners) 
		{
			listener.onAuthFail(error);
		}
	}
	
	public static void onLogoutBegin() 
	{
		for (LogoutListener listener : mLogoutListeners) 
		{
			listener.onLogoutBegin();
		}
	}
	
	public static void onLogoutFinish() 
	{
		for (LogoutListener listener : mLogoutListeners) 
		{
			listener.onLogoutFinish();
		}
	}
	
	public static interface AuthListener 
	{
		public void onAuthSucceed();
		
		public void onAuthFail(String error);
	}
	
	public static interface LogoutListener 
	{
		public void onLogoutBegin();
		
		public void onLogoutFinish();
	}
}
