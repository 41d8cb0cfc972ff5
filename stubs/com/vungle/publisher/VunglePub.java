// Stand-in for the Vungle video ad SDK's entry point: playAd starts an ad on the main looper, which is watched whole and ends.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] listeners = new EventListener[0];

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners;
    }

    public void playAd() {
        final EventListener[] current = listeners;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (EventListener l : current) {
                    l.onAdStart();
                    l.onVideoView(true, 15000, 15000);
                    l.onAdEnd(true);
                }
            }
        });
    }
}
