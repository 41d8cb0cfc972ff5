/*
 * Holds the state of one ad: status flags, server-supplied display values, decoded bitmaps and the
 * paths they came from. It also answers whether the ad can be shown. Validity needs both an image
 * path and a decoded image, and activity depends on whether the entry was cached. Expiry compares
 * the current time with expireDate. Object.clone makes shallow copies, so a clone shares its
 * bitmaps and Date with the source.
 */
package com.veldetix.ads;

import android.graphics.Bitmap;

import java.util.Date;

class AdInfo implements VeldeTixPrivate, Cloneable{

	// cached
	private boolean isCached;
	
	// status
	private boolean isActive;
	private boolean isDisplayed;
	
	// options
	private boolean isTestModeEnabled;
	
	// info
	Date expireDate;
	int barHeight;
	String sessionId;
	String adImpressionId;
	String accessToken;
	String clickUrl;
	String barTitleAlign;
	String frameColor;
	
	// images
	Bitmap adImage;
	Bitmap badgeImage;
	Bitmap barBgImage;
	Bitmap barTitleImage;

	int badgeOriginX;
	int badgeOriginY;
	
	// image path
	String adImagePath;
	String barBgImagePath;
	String barTitleImagePath;
	String badgeImagePath;
	
	public AdInfo() {
	}
	
	@Override
	public Object clone() {
		Object o = null;
		try{
			// Since the class implements Cloneable, the catch is not expected to run; if it did,
			// null would be returned.
			o = super.clone();
		} catch(CloneNotSupportedException e ){
		}
		return o;
	}
	
	/**
	 * Clears only the four flags; info, images and paths keep their values.
	 */
	public void reset(){
		isDisplayed = false;
		isTestModeEnabled = false;
        isCached = false;
        isActive = false;
	}
	
	public boolean isTestModeEnabled() {
		return isTestModeEnabled;
	}

	public void setTestModeEnabled(boolean isTestModeEnabled) {
		this.isTestModeEnabled = isTestModeEnabled;
	}

	public boolean isCached() {
		return isCached;
	}

	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}
	
	public boolean isValied(){
		boolean isImpressionOk = (adImagePath!=null&&adImagePath.length()>0) ? true : false;
		boolean isImageOk = (adImage!=null) ? true : false;
		
		// Only a non-empty image path together with a decoded image yields true; for example, a
		// path set with adImage still null gives false.
		return ((isImpressionOk==true && isImageOk==false) ? false 
				: (isImpressionOk==true && isImageOk==true) ? true 
				: (isImpressionOk==false && isImageOk==true) ? false 
				: false);
	}

	public boolean isExpired(){
		// Without an expireDate the ad never counts as expired.
		return (expireDate != null ) ? new Date().after(expireDate) : false;
	}

	public boolean isActive() {
		// An uncached ad is always active whatever isActive holds; a cached one needs isActive set
		// and must not be expired.
		return (!isCached || (isActive&&!isExpired())) ? true : false;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	public boolean isDisplayed() {
		return isDisplayed;
	}

	public void setDisplayed(boolean isDisplayed) {
		this.isDisplayed = isDisplayed;
	}
}
