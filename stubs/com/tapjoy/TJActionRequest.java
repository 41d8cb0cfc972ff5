// Stand-in for the Tapjoy SDK's purchase/reward request handed to a placement listener; the stand-in never makes one.
package com.tapjoy;

public interface TJActionRequest {
}
