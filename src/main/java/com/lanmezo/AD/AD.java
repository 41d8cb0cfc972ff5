/*
 * Abstract ad contract that subclasses fill in with init, show and close.
 */
package com.lanmezo.AD;

public abstract class AD
{
	abstract public void Init();
	abstract public void ShowAD();
	abstract public void CloseAD();
}
