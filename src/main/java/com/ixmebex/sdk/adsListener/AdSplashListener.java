package com.ixmebex.sdk.adsListener;

/**
 * Callbacks for a splash ad, from load to finish.
 */
public interface AdSplashListener {
	/**
	 * When received a ad successfully
	 */
	void onReceiveSplashAd();

	/**
	 * When failed received a ad
	 */
	void onFailedToReceiveSplashAd();

	/**
	 * When click a ad
	 */
	void onClickSplash();

	/**
	 * When the splash ad is finished
	 */
	void onFinishSplashAd();
}
