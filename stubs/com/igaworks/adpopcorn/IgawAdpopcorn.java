// Stand-in for the IGAWorks adPOPcorn offerwall: opening the offerwall shows nothing; it records and prints that it
// was asked for, with the user id given to IgawCommon.
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {
    public static boolean offerWallOpened;

    public static void openOfferWall(Context context) {
        offerWallOpened = true;
        System.out.println("IgawAdpopcorn openOfferWall " + IgawCommon.userId.trim());
    }

    public static void setSensorLandscapeEnable(Context context, boolean enable) {
    }

    public static void setEventListener(Context context, IAdPOPcornEventListener listener) {
    }
}
