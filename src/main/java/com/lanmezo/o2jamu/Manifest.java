/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package com.lanmezo.o2jamu;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.lanmezo.o2jamu.permission.C2D_MESSAGE";
	}
}
