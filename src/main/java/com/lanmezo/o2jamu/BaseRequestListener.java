package com.lanmezo.o2jamu;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the Facebook request listeners; each subclass handles every result itself.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener 
{
}
