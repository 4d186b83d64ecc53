package com.ixmebex.sdk.adsListener;

/**
 * Callbacks for an interstitial ad, from load to close.
 */
public interface AdInterstitialListener{
	/**
	 * 
	 * When received a ad successfully
	 */
	void onReceivedItstAd();
	/**
	 * When failed  received a ad
	 */
	void onFailedToReceiveItstAd();
	/**
	 * When click a ad
	 */
	void onClickItst();

	/**
	 * When open a ad
	 */
	void onDisplayItst();
	/**
	 * when close a ad
	 */
	void onCloseItst();
	
}
