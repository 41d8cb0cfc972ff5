// Stand-in for the IGAWorks adPOPcorn offerwall: opening the offerwall shows nothing and only records that it was asked for.
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {
    public static boolean offerWallOpened;

    public static void openOfferWall(Context context) {
        offerWallOpened = true;
    }

    public static void setSensorLandscapeEnable(Context context, boolean enable) {
    }

    public static void setEventListener(Context context, IAdPOPcornEventListener listener) {
    }
}
