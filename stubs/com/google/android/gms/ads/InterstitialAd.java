// Stand-in for Google Mobile Ads' (AdMob) full-screen ad: a load fills at once; a shown ad opens, then closes.
// Events arrive on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        handler.post(new Runnable() {
            public void run() {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
