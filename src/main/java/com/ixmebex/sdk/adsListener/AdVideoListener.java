package com.ixmebex.sdk.adsListener;

import com.ixmebex.sdk.model.entity.Ad;

import java.util.List;

/**
 * Callbacks for a video ad request.
 */
public interface AdVideoListener {
    /**
     * When received a ad successfully
     */
    void onReceiveVideoAd(List<Ad.VideoInfo> videoInfos);

    /**
     * When failed received a ad
     */
    void onFailedToReceiveVideoAd();

    /**
     * When click a ad
     */
    void onClickVideoAd();

    /**
     * When the ad is shown on screen
     */
    void onDisplayVideoAd();

    /**
     * When the video ad is finished
     */
    void onFinishVideoAd();
}
