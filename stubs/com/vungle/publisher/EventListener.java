// Stand-in for the Vungle video ad SDK's ad event callbacks.
package com.vungle.publisher;

public interface EventListener {
    void onAdStart();

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdEnd(boolean wasSuccessfulView);

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);
}
