// Stands in for IGAWorks' advertising id client: only the AdInfo it hands back (the id and the
// limit-ad-tracking flag).
package com.igaworks.core;

public class AdvertisingIdClient {
    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        public AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
