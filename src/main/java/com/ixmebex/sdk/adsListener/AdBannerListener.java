package com.ixmebex.sdk.adsListener;

/**
 * Callbacks for the life of one banner ad request.
 */
public interface AdBannerListener {
	/**
	 * When received a ad successfully
	 */
	void onReceiveBannerAd();

	/**
	 * When failed received a ad
	 */
	void onFailedToReceiveBannerAd();

	/**
	 * When click a ad
	 */
	void onClickBanner();
}
