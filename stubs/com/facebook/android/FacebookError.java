// Stand-in for the Facebook SDK's error from the Facebook service.
package com.facebook.android;

public class FacebookError extends RuntimeException
{
}
