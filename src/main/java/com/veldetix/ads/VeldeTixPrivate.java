/*
 * Collects the ad SDK's shared constants in one package-private interface, so classes in
 * com.veldetix.ads can implement it or qualify its names. It holds SDK identity, timeouts,
 * endpoint paths, device and network codes, HTTP method names, and numbered errors. Each error
 * pairs an int code with a message constant of the same name plus _MSG. Every field is a
 * compile-time constant, so readers get the value inlined when compiled and must be recompiled to
 * see a change.
 */
package com.veldetix.ads;

/**
 * Internally used APIs.
 */

interface VeldeTixPrivate {
	
	/*****************************************************************************************************
    * SDK
    *****************************************************************************************************/
	public static final String TAG = "VeldeTix";
	public static final String kSDKVersion = "0.9.4";
	/**
	 * Evaluates to "VeldeTix Android 0.9.4", so any change to kSDKVersion also changes this
	 * string.
	 */
	public static final String kUserAgent = "VeldeTix" + " " + "Android" + " " + kSDKVersion;
	public static final int kRequestTimeout = 4; // Request Timeout for NetworkCall
	/**
	 * Kept apart from kRequestTimeout (4), so a cached request gets one more unit than a plain
	 * one; both use whatever unit their caller applies.
	 */
	public static final int kCachedRequestTimeout = 5;
	public static final int kFrameMargin = 5;
	/**
	 * A #rrggbb hex string, not a packed int, so it must be parsed before it can serve as a color.
	 */
	public static final String kDefaultBarColor = "#f6f6f6";
	public static final int kTotalLoadTimeout = 5;
	
	/*****************************************************************************************************
    * REQUEST URL
    *****************************************************************************************************/
	 public static final String kBaseURL =	"http://ads.example"; 
	/**
	 * Each path starts with a slash and carries no host, so it has to be joined to a base such as
	 * kBaseURL to form a full address.
	 */
	public static final String kRequestURL = "/ad_requests"; 
	public static final String kImpressionURL = "/ad_impressions";
	public static final String kClickedURL = "/clicked";
	public static final String kSessionURL = "/app_sessions";	
	
	/*****************************************************************************************************
    * DEVICE AND APP INFO
    *****************************************************************************************************/
	public static final int kOSTypeAndorid = 2;	
	/**
	 * These values 1 and 2 also appear in kOSTypeAndorid and the network status group, so a code
	 * only means something inside its own group.
	 */
	public static final int kDeviceOrientationPortrait = 1;
	public static final int kDeviceOrientationLandscape = 2; 
	
	/*****************************************************************************************************
    * REQUEST HTTP METHOD TYPE
    *****************************************************************************************************/
	public static final String kHttpMethodGET = "GET";
	/**
	 * Like GET above, these are the upper-case HTTP method tokens, matched as exact strings.
	 */
	public static final String kHttpMethodPOST = "POST";
	public static final String kHttpMethodPUT = "PUT";
	
	/*****************************************************************************************************
    * NETWORK STATUS TYPE
    *****************************************************************************************************/
	public static final int kNetworkStatusTypeNone=0;
	/**
	 * Zero means no connection, so a check for "any network" can test for a nonzero status.
	 */
	public static final int kNetworkStatusTypeWIFI=1;
	public static final int kNetworkStatusTypeMobile=2;
	
	
	/*****************************************************************************************************
    *ERROR TYPE
    *****************************************************************************************************/
	public static final int UNKOWN_ERROR = -1;
	/**
	 * The only negative code, which keeps it outside the 1 to 14 range of the specific errors.
	 */
	public static final String UNKOWN_ERROR_MSG = "Unkown Error";
	
	public static final int NO_APIKEY = 1;
	public static final String NO_APIKEY_MSG = "No API Key set to AdView";
	
	public static final int NO_ACTIVITY = 2;
	public static final String NO_ACTIVITY_MSG = "No Activity set to Adview";
	
	public static final int NO_INTERNET_CONNECTION = 3;
	public static final String NO_INTERNET_CONNECTION_MSG = "No Internet Connection";
	
	public static final int NO_DEVICE_ID = 4;
	public static final String NO_DEVICE_ID_MSG = "";
	
	public static final int NO_NETWORK_STATUS = 5;
	public static final String NO_NETWORK_STATUS_MSG = "";
	
	public static final int INVALID_ADREQEST_IMPRESSION = 6;
	/**
	 * The INVALID_ADREQEST messages share one sentence and differ only in the path-like suffix,
	 * which names the step that failed.
	 */
	public static final String INVALID_ADREQEST_IMPRESSION_MSG = "We're sorry, but something went wrong. /impression";
	
	public static final int INVALID_ADREQEST_IMAGE = 7;
	public static final String INVALID_ADREQEST_IMAGE_MSG = "We're sorry, but something went wrong. /image";
	
	public static final int INVALID_ADREQEST_DISPLAYED = 8;
	public static final String INVALID_ADREQEST_DISPLAYED_MSG = "We're sorry, but something went wrong. /displayed";
	
	public static final int INVALID_ADREQEST_CLICKED = 9;
	public static final String INVALID_ADREQEST_CLICKED_MSG = "We're sorry, but something went wrong. /clicked";
	
	public static final int AD_TIMEOUT = 10;
	public static final String AD_TIMEOUT_MSG = "Request Timed Out";
	
	public static final int NO_APP_VERSION = 11;
	public static final String NO_APP_VERSION_MSG ="No app version in manifest.xml";
	
	public static final int INVALID_SESSION_REQUEST = 12;
	public static final String INVALID_SESSION_REQUEST_MSG ="We're sorry, but something went wrong. /session";
	
	public static final int INVALID_ADREQEST_ACTIVE = 13;
	public static final String INVALID_ADREQEST_ACTIVE_MSG = "We're sorry, but something went wrong. /active";
	
	/**
	 * Codes run from 1 to 14 with no gaps, so a new error needs a value not yet used here.
	 */
	public static final int AD_IMPRESSION_EXPIRED = 14;
	public static final String AD_IMPRESSION_EXPIRED_MSG = "This AD is expired";

}
