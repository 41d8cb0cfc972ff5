/*
 * Callback interface receiving an advertising id and its limit-ad-tracking flag.
 */
package com.dortarel.igawjiver.shadow.com.igaworks.adbrixextension;

public interface AdInfoListener {
    void onGetAdInfo(String advertisingId, boolean limitAdTracking);
}
