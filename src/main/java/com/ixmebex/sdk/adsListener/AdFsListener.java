package com.ixmebex.sdk.adsListener;

/**
 * Callbacks for a full-screen ad, from load through landing page to finish.
 */
public interface AdFsListener {

	/**
	 * When received a ad successfully
	 */
	void onReceiveFullScreenAd();

	/**
	 * When failed received a ad
	 */
	void onFailedToReceiveFullScreenAd();
	
	/**
	 * When the ad is shown on screen
	 */
	void onDisplayFullScreenAd();
	/**
	 * When click a ad
	 */
	void onClickFullScreenAd();
	
	
	/**
	 * When click a ad into landpage
	 */
	void onStartFullScreenLandPage();
	
	
	/**
	 * When returning from the landpage
	 */
	void onEndFullScreenLandpage();
	
	
	
	/**
	 * When the fullscreen ad is finished
	 */
	void onFinishFullScreenAd();
}
