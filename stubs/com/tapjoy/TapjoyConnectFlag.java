// Stand-in for the Tapjoy SDK's connect flags; the defaults set none.
package com.tapjoy;

import java.util.Hashtable;

public class TapjoyConnectFlag {
    public static final Hashtable<String, Object> CONNECT_FLAG_DEFAULTS = new Hashtable<String, Object>();
}
