// Stand-in for a Tapjoy placement: once connected, a request succeeds and its content is ready; shown content is
// dismissed at once. Callbacks arrive on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TJPlacementListener listener;
    private boolean ready;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        handler.post(new Runnable() {
            public void run() {
                if (!Tapjoy.connected) {
                    listener.onRequestFailure(TJPlacement.this, new TJError("Tapjoy is not connected"));
                    return;
                }
                ready = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        if (!ready)
            return;
        ready = false;
        handler.post(new Runnable() {
            public void run() {
                listener.onContentShow(TJPlacement.this);
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
