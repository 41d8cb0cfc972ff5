package com.lanmezo.o2jamu;

import android.app.Activity;

/**
 * What a store activity gives UnityPlayerManager: its store identifier and itself.
 */
public interface IO2JamActivity
{
	public String getIdentifier();
	public Activity getActivity();
}
