// Stand-in for the Vungle video ad SDK's ad settings (sound, orientation); the stand-in plays no sound or picture, so it keeps none.
package com.vungle.publisher;

public class AdConfig {
    public void setSoundEnabled(boolean soundEnabled) {
    }

    public void setOrientation(Orientation orientation) {
    }
}
