/*
 * Base for Facebook dialog listeners: prints Facebook error stack traces and ignores dialog errors
 * and cancels, leaving onComplete to subclasses.
 */
package com.lanmezo.o2jamu;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public abstract class BaseDialogListener implements Facebook.DialogListener 
{
    public void onFacebookError(FacebookError e) 
    {
        e.printStackTrace();
    }
    
    public void onError(DialogError e) 
    {
    }
    
    public void onCancel() 
    {
    }
}
