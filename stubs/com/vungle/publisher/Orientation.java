// Stand-in for the Vungle video ad SDK's ad orientation setting.
package com.vungle.publisher;

public enum Orientation {
    autoRotate
}
