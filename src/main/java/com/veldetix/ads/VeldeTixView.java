/*
 * Shows a full-screen overlay ad over an Activity: a dimmed background, a top bar with a title and
 * a close button, and a framed ad image. loadAd() runs the network steps on a thread pool while a
 * Timer races it. The worker posts a LOADED message when it finishes, and the timer posts TIMEOUT
 * if the load is still running. The handler reports these to the listeners, shows the ad if
 * showAd() was called meanwhile, and then prefetches a second AdInfo/AdRequest pair, which the
 * next loadAd() uses instead of a fresh request. Flags such as isLadoing, isAdLoaded and
 * isConnectionTimedOut are shared by the worker, the timer thread and the handler.
 */
package com.veldetix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("ViewConstructor")
public class VeldeTixView extends RelativeLayout implements VeldeTixPrivate {

	// default
	private static VeldeTixView instance = null;
	
	/**
	 * Each view has its own handler, created by its first init() call. It holds only a weak
	 * reference to the view.
	 */
	private VeldeTixViewHandler mHandler;
	
	/**
	 * Message codes: the load worker posts the first and the timeout timer posts the second.
	 */
	private static final int HANDLER_CODE_LOADED = 1;
	private static final int HANDLER_CODE_TIMEOUT = 2;
	
	/**
	 * Child ids inside frameLayout, so RelativeLayout rules such as BELOW and ALIGN_TOP can refer
	 * to these views.
	 */
	private static final int FRAME_VIEW_ID = 100;
	private static final int AD_VIEW_ID = 101;
	private static final int BAR_VIEW_ID = 102;

	/**
	 * Margins in dip, converted to pixels by getPxFromDip inside layout().
	 */
	private static final float FRAME_MARGIN = 5;
	private static final float WIDTH_MARGIN = 40;
	private static final float HEIGHT_MARGIN = 10;
	
	private Activity parentActivity = null;

	// background
	private ImageView bgImageView;

	// frame
	private RelativeLayout frameLayout;
	private ImageView frameImageView;
	
	// bar view
	private RelativeLayout barLayout;
	private ImageView barBgImageView;
	private ImageView barTitleImageView;
	
	// ad
	private ImageView adImageView;
	private Button closeButton;
	private AdInfo adInfo;
	private AdRequest adRequest;
	
	// exception
	private AdExceptionListener exceptionListener = null;

	// listener
	private AdListener adListener = null;
	
	// cached
	private ExecutorService threadPool = null;
	/**
	 * Prefetched ad and its request. sendCachedRequest fills them, and the next loadAd() clones
	 * them and then clears them.
	 */
	private AdInfo cachedAdInfo;
	private AdRequest cachedAdRequest;
	
	// options
	private boolean isInAppPurchasedUser = false;
	private boolean isAnimated = false;
	/**
	 * Seconds; setTimeoutInterval keeps it at 1 or more.
	 */
	private int timeoutInterval = 5;
	private Timer connectionTimer = null;
	
	private boolean isConnectionTimedOut = false;
	private boolean isLadoing = false;
	private boolean isAdLoaded = false;
	private boolean isAdErrorOccured = false;
	private boolean isShowRequested = false;
	/** Counts loadAd() calls, so a worker left over from an earlier load leaves the current one alone. */
	private volatile int loadCount = 0;

	public String apiKey;
	
	public static VeldeTixView sharedAdView( Activity parentActivity ){
		return sharedAdView(parentActivity, null);
	}
	
	/**
	 * Creates the shared view on the first call. Later calls rebind it to the given activity and
	 * replace the key only when one is passed. They then rerun init(), which resets the state and
	 * drops both listeners, so listeners must be set again after each call.
	 */
	public static VeldeTixView sharedAdView( Activity parentActivity, String apiKey ){
		if( instance == null ){
			instance = new VeldeTixView( parentActivity, apiKey );
		} else {
			instance.parentActivity = parentActivity;
			
			if( apiKey != null ){
				instance.apiKey = apiKey;
			}
			instance.init();
		}
		
		return instance;
	}
	
	public VeldeTixView(Activity activity) {
		this(activity, null);
	}
	
	/**
	 * Initialize VeldeTixView
	 * @param parentActivity
	 * @param apiKey
	 */
	public VeldeTixView(Activity parentActivity, String apiKey) {
		super( parentActivity.getApplicationContext() );
		
		this.parentActivity = parentActivity;
		this.apiKey = apiKey;
		
		if( this.parentActivity == null ){
			Log.w( "VeldeTix", new AdException( 2 ).getMessage() );
			if( exceptionListener != null ){
				exceptionListener.onExceptionCaught(new AdException( 2 ));
			}
			isAdErrorOccured = true;
		} else {
			init();
			initLayout();
			
			// default timeout is 5 seconds
			setTimeoutInterval(5);
		}
	}
	
	/**
	 *  init variables
	 */
	private void init( ){
		
		// The pool and the handler are made once per view, so repeated init() calls from
		// sharedAdView reuse them.
		if( this.threadPool == null ){
			this.threadPool = Executors.newCachedThreadPool();
		}
		
		if( mHandler == null ){
			mHandler = new VeldeTixViewHandler( this );
		}
		
		// set apiKey
		DeviceInfo.sharedDevcie().apiKey = this.apiKey;
		
		// The ad objects survive a re-init; only the flags and listeners below are reset.
		if( adInfo == null ) adInfo = new AdInfo();
		if( adRequest == null ) adRequest = new AdRequest( adInfo );
		
		setVisibility(View.INVISIBLE);
		isLadoing = false;
		isAdLoaded = false;
		isAdErrorOccured = false;
		isConnectionTimedOut = false;
		isShowRequested = false;
		adListener = null;
		exceptionListener = null;
	}

	@SuppressLint("NewApi")
	private void initLayout(){
		Context context = parentActivity.getApplicationContext();

		setVisibility(View.INVISIBLE);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		
		// background
		bgImageView = new ImageView(context);
		// Reuses this view's MATCH_PARENT params set above, so the dimmed background covers the
		// whole overlay; tapping it closes the ad.
		bgImageView.setLayoutParams( getLayoutParams() );
		bgImageView.setBackgroundColor(Color.argb(100, 0, 0, 0));
		bgImageView.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClose();
			}
		});
		addView( bgImageView );
		
		// frame layout
		frameLayout = new RelativeLayout(context);
		frameLayout.setId(9999);
		addView(frameLayout);
		
		// frame
		frameImageView = new ImageView(context);
		frameImageView.setBackgroundColor(Color.TRANSPARENT);
		frameImageView.setId(FRAME_VIEW_ID);
		frameLayout.addView( frameImageView );
		
		// ad image
		adImageView = new ImageView(context);
		adImageView.setBackgroundColor(Color.TRANSPARENT);
		adImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClickAd();
			}
		});
		adImageView.setId( AD_VIEW_ID );
		frameLayout.addView( adImageView );

		// bar view
		barLayout = new RelativeLayout(context);
		barLayout.setId( BAR_VIEW_ID );
		frameLayout.addView( barLayout );
		
		// top bar background
		barBgImageView = new ImageView(context);
		// Bar images come from bundled assets. If a file cannot be opened or decoded, getBitmap
		// returns null and the view stays empty.
		barBgImageView.setImageBitmap(getBitmap("fresca_top.png"));
		barBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		barBgImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClose();
			}
		});
		barLayout.addView(barBgImageView);
		
		// top bar Title image
		barTitleImageView = new ImageView(context);
		barTitleImageView.setImageBitmap(getBitmap("fresca_logo.png"));
		barTitleImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClose();
			}
		});
		barLayout.addView(barTitleImageView);
		
		// close button
		closeButton = new Button(context);
		
		// setBackground exists from API 16; older devices use setBackgroundDrawable instead.
		if( Build.VERSION.SDK_INT >= 16 ){
			Drawable d = new BitmapDrawable( getResources()
	    			, getBitmap("fresca_btn_close.png"));
			closeButton.setBackground(d);
		} else {
			closeButton.setBackgroundDrawable( new BitmapDrawable( getBitmap("fresca_btn_close.png") ) );
		}
		closeButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClose();
			}
		});
		barLayout.addView(closeButton);
	}
	
	/**
	 * Set true if the current user has bought in-app purchase.
	 * Default is false
	 * @param isInAppPurchasedUser
	 */
	public void setIsInAppPurchasedUser( boolean isInAppPurchasedUser ){
		// Stored for later prefetch requests, and pushed to the current request at once.
		this.isInAppPurchasedUser = isInAppPurchasedUser;
		
		if( adRequest != null ){
			adRequest.isInAppPurchasedUser = this.isInAppPurchasedUser;
		}
	}
	
	/**
	 * Get current applied timeout interval(seconds) to loadAd()
	 */
	public int getTimeoutInterval() {
		return timeoutInterval;
	}
	
	/**
	 * Set timeout interval(seconds) to loadAd()
	 * Default is 5
	 */
	public void setTimeoutInterval(int timeoutInterval) {
		// Values under 1 become 1. The request gets one second less than the view's timer whenever
		// that leaves at least 1: a setting of 5 gives the request 4, and 1 stays 1.
		this.timeoutInterval = (timeoutInterval<1) ? 1 : timeoutInterval;
		
		if( adRequest != null ){
			adRequest.timeoutInterval = (this.timeoutInterval >= 2 ) ? this.timeoutInterval-1 : this.timeoutInterval;
		}
	}
	
	@Deprecated
	public void setTestVersion( boolean isTestVersion ){
	}
	
	/**
	 * Sizes the overlay around the ad bitmap, so adInfo.adImage must be non-null; showAd checks
	 * this through isValied() before calling.
	 */
	private void layout( ){
		float width = adInfo.adImage.getWidth();
		float height = adInfo.adImage.getHeight();

		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		
		// In portrait, an image that leaves less than two side margins is narrowed to the screen
		// width minus one margin, keeping its aspect ratio. Example: a 40dip margin at density 2
		// is 80px, so a 720px screen and a 700px image give 20 < 160; the width becomes 640 and
		// the height is scaled by 640/700.
		if( deviceInfo.orientation == Configuration.ORIENTATION_PORTRAIT
		&& (deviceInfo.screenwidth-width) < (getPxFromDip(WIDTH_MARGIN) * 2)
		){
			int newWidth = deviceInfo.screenwidth - getPxFromDip( WIDTH_MARGIN );
			height *= newWidth/width;
			width = newWidth;
		} else if( deviceInfo.orientation == Configuration.ORIENTATION_LANDSCAPE 
		&& (deviceInfo.screenHeight-height) < (getPxFromDip(HEIGHT_MARGIN) * 2 )
		){
			// In landscape, the height becomes the screen height minus six height margins, and the
			// width scales by the same ratio. Example: 10dip at density 2 on a 720px-high screen
			// gives 720 - 120 = 600px.
			int newHeight = deviceInfo.screenHeight - getPxFromDip( HEIGHT_MARGIN ) * 6;
			width *= newHeight/height;
			height = newHeight; 
		}

		// The frame is one margin wider on each side but only one margin taller, since the image
		// is aligned to the frame's top.
		int frameWidth = (int)(width + (getPxFromDip( FRAME_MARGIN ) * 2 ));
		int frameHeight = (int)(height + getPxFromDip( FRAME_MARGIN ) );

		// layout bar view
		RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams( frameWidth , adInfo.barHeight );
		barLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barLayout.setLayoutParams(barLayoutParams);
		
		// bar background
		RelativeLayout.LayoutParams barImageLayout = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		barBgImageView.setLayoutParams(barImageLayout);
		
		// bar logo
		RelativeLayout.LayoutParams textImageLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textImageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		barTitleImageView.setLayoutParams(textImageLayout);
		barTitleImageView.setAdjustViewBounds(true);
		
		// close button
		RelativeLayout.LayoutParams btnLayout = new RelativeLayout.LayoutParams( adInfo.barHeight, adInfo.barHeight );
		btnLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		btnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(btnLayout);

		// frame
		RelativeLayout.LayoutParams frameLaout = new RelativeLayout.LayoutParams( frameWidth , frameHeight );
		frameLaout.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameLaout.addRule(RelativeLayout.BELOW, barLayout.getId());
		frameImageView.setLayoutParams(frameLaout);
		
		// A missing or unparsable frameColor falls back to a light grey. The grey is written back
		// to adInfo, so later layouts parse it directly.
		try{
			frameImageView.setBackgroundColor( Color.parseColor(adInfo.frameColor) );
		} catch(Exception e){
			adInfo.frameColor = "#f6f6f6";
			frameImageView.setBackgroundColor( Color.parseColor(adInfo.frameColor) );
		}
		
		// ad image
		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams((int) width, (int) height);
		// Anchors the image to the top edge of the frame.
		imageLayout.addRule(RelativeLayout.ALIGN_TOP, frameImageView.getId());
		imageLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, frameImageView.getId());
		adImageView.setLayoutParams( imageLayout );
		
		// layout
		RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameLayout.setLayoutParams(frameLayoutParams);
	}
	
	/**
	 * Converts dip to pixels with the current display density, truncating any fraction.
	 */
	private int getPxFromDip( float dip ){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
            dip, getResources().getDisplayMetrics());
	}
	
	/**
	 * Reads an image from the activity's assets and closes the stream; any failure returns null.
	 */
	private Bitmap getBitmap( String filename ){
		Bitmap bitmap = null;
		
		try (InputStream is = parentActivity.getAssets().open(filename)) {
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
		}
		
		return bitmap;
	}
	
	/**
	 * Set advertising listener
	 * @param adListener
	 */
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	/**
	 * Set advertising exception listener
	 * @param exceptionListener
	 */
	public void setAdExceptionListener(AdExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}
	
	/**
	 * Forwards messages to the view only while it can still be reached, so a pending message does
	 * not keep a discarded view alive.
	 */
	private static class VeldeTixViewHandler extends Handler {

		private final WeakReference<VeldeTixView> refAdView; 
		
		VeldeTixViewHandler( VeldeTixView adView ) {
			this.refAdView = new WeakReference<VeldeTixView> ( adView  );
		}

		@Override
		public void handleMessage(Message msg) {
			VeldeTixView adView = this.refAdView.get();
			if ( adView != null ) {
				adView.handleMessage(msg);
			}
		}
	}
	
	/**
	 * On LOADED, success is reported only if the load neither timed out nor failed, and a showAd()
	 * call made during loading is replayed with the remembered animation choice. After a timeout,
	 * a late success is ignored, but a late failure still reaches onAdClosed. Both codes then
	 * prefetch the cache on the pool.
	 */
	private void handleMessage( Message msg ){
		if( msg.what == HANDLER_CODE_LOADED ){
			// load complete
			if( !isConnectionTimedOut && !isAdErrorOccured && isAdLoaded ){
				if( adListener != null ) adListener.onAdLoaded(this);
				
				if( isShowRequested ){
					showAd( isAnimated );
				}
			} else if( isAdErrorOccured ){
				// error occured
				if( adListener != null ) adListener.onAdClosed(this);
			}
			
			threadPool.execute( new Runnable(){
				@Override
				public void run() {
					// send cached
					sendCachedRequest();
				}
			});
		} else if( msg.what == HANDLER_CODE_TIMEOUT ){
			// timeout
			if( exceptionListener != null ){
				exceptionListener.onExceptionCaught( new AdException( 10 ) );
			}

			if( adListener != null ){
				adListener.onAdClosed(this);
			}
			
			// send cached
			threadPool.execute( new Runnable(){
				@Override
				public void run() {
					sendCachedRequest();
				}
			});
		}
	}
	
	/**
	 * Send cached data
	 */
	private synchronized void sendCachedRequest(){
		
		if( cachedAdInfo == null
		|| !cachedAdInfo.isValied()
		|| cachedAdInfo.isExpired()
		|| cachedAdInfo.isTestModeEnabled()
		){
			cachedAdInfo = null;
			cachedAdRequest = null;
			cachedAdInfo = new AdInfo();
			// Marked as cached, so its isActive() depends on the active flag and on expiry.
			cachedAdInfo.setCached( true );
			cachedAdRequest = new AdRequest( cachedAdInfo );
			cachedAdRequest.isInAppPurchasedUser = this.isInAppPurchasedUser;
			cachedAdRequest.timeoutInterval = 5;
			
			requestAd( cachedAdRequest, true );
		}
	}
	
	/**
	 * Checks the key, collects device data, then requests a session on the pool; the prefetch runs
	 * in the same task, so it starts only after the session request returns.
	 */
	public void startSession() {
		if( this.apiKey == null
		|| this.apiKey.length() < 1
		){
			Log.w( "VeldeTix", new AdException( 1 ).getMessage() );
			if( exceptionListener != null ){
				exceptionListener.onExceptionCaught(new AdException( 1 ));
			}
			isAdErrorOccured = true;
			return;
		}
		
		adRequest.setAdExceptionListener( exceptionListener );
		
		try{
			// Device data failures are reported but do not stop the session request.
			DeviceInfo.sharedDevcie().fetchData( parentActivity.getApplicationContext(), exceptionListener );
		} catch (Exception e ){
			if( exceptionListener != null )
				exceptionListener.onExceptionCaught( new AdException( e ) );
		}
		
		threadPool.execute( new Runnable(){
			@Override
			public void run() {
				adRequest.requestSession();
				sendCachedRequest();
			}
		});
	}
	
	/**
	 * Refused without a key or while another load is running. Otherwise it resets the flags,
	 * starts a worker that uses the prefetched ad if it is usable or else requests a new one, and
	 * arms a Timer for timeoutInterval seconds.
	 */
	public void loadAd() {
		
		if( this.apiKey == null
		|| this.apiKey.length() < 1
		){
			Log.w( "VeldeTix", new AdException( 1 ).getMessage() );
			if( exceptionListener != null ){
				exceptionListener.onExceptionCaught(new AdException( 1 ));
			}
			isAdErrorOccured = true;
			return;
		}
		
		if( isLadoing ){
			Log.w( "VeldeTix", "VeldeTixView is currently in load. Try loadAd() later" );
			return;
		}
		
		isLadoing = true;
		final int load = ++loadCount;
		isAdLoaded = false;
		isAdErrorOccured = false;
		isConnectionTimedOut = false;
		isShowRequested = false;
		
		adRequest.setAdExceptionListener( exceptionListener );
		// reset() also clears isCached, so until a cached copy replaces adInfo, isActive() reports
		// true.
		adInfo.reset();
		
		try{
			DeviceInfo.sharedDevcie().fetchData( parentActivity.getApplicationContext(), exceptionListener );
		} catch (Exception e ){
			if( exceptionListener != null ){
				exceptionListener.onExceptionCaught( new AdException( e ) );
			}
		}
		
		threadPool.execute( new Runnable(){
			@Override
			public void run() {
				
				boolean isAdOk = false;
				
				// request
				if( cachedAdInfo != null 
				&& cachedAdInfo.isValied() 
				&& !cachedAdInfo.isExpired()
				&& !cachedAdInfo.isTestModeEnabled()
				){
					// A usable prefetched ad is cloned into the live slots and the cache is
					// cleared, so one prefetch serves one load, and only the active check goes to
					// the server. setTimeoutInterval is reapplied so the live request uses this
					// view's timeout instead of the 5 set for the prefetch.
					adInfo = (AdInfo)cachedAdInfo.clone();
					adRequest = (AdRequest)cachedAdRequest.clone();
					adRequest.setAdInfo( adInfo );
					adRequest.setAdExceptionListener( exceptionListener );
					setTimeoutInterval( timeoutInterval );
					
					cachedAdInfo = null;
					cachedAdRequest = null;
					
					isAdOk = adRequest.requestActive();
				} else {
					isAdOk = requestAd( adRequest,  false );
				}
				
				if( load != loadCount ) return;
				
				// The outcome flags are written before loading is released and before LOADED is
				// posted, because the handler reads them.
				if( isAdOk ){
					isAdLoaded = true;
					isAdErrorOccured = false;
				} else {
					isAdLoaded = false;
					isAdErrorOccured = true;
				}
				
				isLadoing = false;
				
				// Once isLadoing is false, a timer task that still runs finds nothing to time out,
				// and cancelling here stops it from running at all.
				if( connectionTimer != null ){
					connectionTimer.cancel();
					connectionTimer.purge();
					connectionTimer = null;
				}

				mHandler.sendEmptyMessage( HANDLER_CODE_LOADED );
			}
		});
		
		// A timer left from an earlier load is cancelled before a new one is armed.
		if( connectionTimer != null ){
			connectionTimer.cancel();
			connectionTimer.purge();
			connectionTimer = null;
		}
		
		isConnectionTimedOut = false;
		
		// If the load is still running after timeoutInterval seconds, the view is marked timed
		// out and loading is freed. The LOADED message is then reported as neither loaded nor
		// error.
		connectionTimer = new Timer();
		connectionTimer.schedule( new TimerTask() {
			@Override
			public void run() {
				if( !isAdLoaded && isLadoing ){
					isConnectionTimedOut = true;
					isLadoing = false;
					mHandler.sendEmptyMessage( HANDLER_CODE_TIMEOUT );
				} 
			}
		}, timeoutInterval * ( 1000 ) );
	}
	
	/**
	 * Runs the impression request and then, only if that succeeds, the image request, recording
	 * each duration in milliseconds on the request. The image time is still recorded, close to
	 * zero, when the image step is skipped. Returns true only when both steps succeed.
	 */
	private boolean requestAd( AdRequest request, boolean isCached ){
		boolean isDataOk = false;
		boolean isImageOk = false;
		long sTime;
		
		sTime = System.currentTimeMillis( );
		isDataOk = request.requestImpression();
		request.reqTime = System.currentTimeMillis( ) - sTime;
		
		sTime = System.currentTimeMillis( );
		if( isDataOk ){
			isImageOk = request.requstImage();
		}
		request.imageTime = System.currentTimeMillis( ) - sTime;
		
		return isDataOk&&isImageOk;
	}
	
	public void showAd() {
		// Animated by default; the choice is kept for a show replayed after loading.
		isAnimated = true;
		showAd( isAnimated );
	}
	
	public void showAd( boolean isAnimated ) {
		// A visible view is already shown, so repeated calls do nothing.
		if( getVisibility() == View.VISIBLE ) return;
		
		this.isAnimated = isAnimated;
		// The request is recorded before the checks, so a call made during loading is carried out
		// later by the LOADED handler.
		isShowRequested = true;
		
		// Returns silently while loading, after a timeout, or when the ad has no image or is
		// inactive.
		if( isLadoing
		|| isConnectionTimedOut
		|| !adInfo.isValied()
		|| !adInfo.isActive()
		) return;
		
		// An expired ad is reported and closed instead of shown.
		if( adInfo.isExpired() ){
			if( exceptionListener != null ){
				exceptionListener.onExceptionCaught(new AdException( 14 ));
			}
			if( adListener != null ){
				adListener.onAdClosed(this);
			}
			
			return;
		}
		
		adInfo.setDisplayed( true );
		adImageView.setImageBitmap(adInfo.adImage);
		layout();

		setVisibility(View.VISIBLE);
		
		// Removed from any earlier parent before being added to the activity's content, because an
		// Android view can have only one parent.
		if( this.getParent() != null ){
			((ViewGroup) getParent()).removeView( this );
		}
		
		parentActivity.addContentView( this, getLayoutParams() );
		
		if( isAnimated ){
			Animation bgAnimation = new AlphaAnimation(0, 1);
			bgAnimation.setDuration(350);
			startAnimation(bgAnimation);
		}
		
		// Display is reported off the UI thread, and not at all for test-mode ads.
		if( adInfo.isTestModeEnabled() == false ){
			threadPool.execute( new Runnable(){
				@Override
				public void run() {
					adRequest.requestDisplay();
				}
			});
		}
	}
	
	/**
	 * Opens clickUrl only after a successful load. The click is reported only when the activity
	 * started, and a failure to open it reports the exception and closes the overlay.
	 */
	private void onClickAd() {
		boolean isError = false;
		
		if (isAdLoaded) { 
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.clickUrl));
				parentActivity.startActivity(browserIntent);
			} catch (Exception e) {
				if( exceptionListener != null ){
					exceptionListener.onExceptionCaught( new AdException( e ) );
				}
				isError = true;
			} finally {
				if( isError == false ){
					if( !adInfo.isTestModeEnabled() ){
						threadPool.execute( new Runnable(){
							@Override
							public void run() {
								adRequest.requestClick();
							}
						});
					}
				}
			}
		}
		
		if( isError ){
			onClose();
		}
	}
	
	/**
	 * Cancelling the timer here means a close during loading also stops the TIMEOUT message.
	 */
	private void onClose() {
		if( connectionTimer != null ){
			connectionTimer.cancel();
			connectionTimer.purge();
			connectionTimer = null;
		}
		
		// Fades out over 400 ms before closing only when the show was animated and the view is
		// attached; otherwise it closes at once.
		if (isAnimated 
		&& this.getParent() != null
		){
			Animation bgAnimation = new AlphaAnimation(1, 0);
			bgAnimation.setDuration(400);

			bgAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					closeAd();
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			startAnimation(bgAnimation);
		} else {
			closeAd();
		}
	}
	
	/**
	 * Only hides the view; it stays attached until showAd removes it and adds it again.
	 */
	private void closeAd(){
		setVisibility(View.INVISIBLE);
		if( adListener != null ) adListener.onAdClosed(this);
	}
	
	/**
	 * Each view is cleared before its ad bitmap is recycled, so no view keeps drawing a recycled
	 * bitmap. The asset images set in initLayout are detached but not recycled. Afterwards showAd
	 * returns early, since isValied() fails without adImage.
	 */
	public void destory(){
		if( adImageView.getDrawable() != null ){
			adImageView.setImageBitmap(null);
		}
		if( adInfo != null && adInfo.adImage != null ){
			adInfo.adImage.recycle();
			adInfo.adImage = null;
		}

		if( barBgImageView.getDrawable() != null ){
			barBgImageView.setImageBitmap(null);
		}
		if( adInfo != null && adInfo.barBgImage != null ){
			adInfo.barBgImage.recycle();
			adInfo.barBgImage = null;
		}
		
		if( barTitleImageView.getDrawable() != null ){
			barTitleImageView.setImageBitmap(null);
		}
		if( adInfo != null && adInfo.barTitleImage != null ){
			adInfo.barTitleImage.recycle();
			adInfo.barTitleImage = null;
		}
	}
}
