// Stand-in for the IGAWorks adPOPcorn offerwall's event callback.
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
    void OnClosedOfferWallPage();
}
