package com.ixmebex.sdk.mraid;

import com.ixmebex.sdk.mraid.web.MRAIDInterstitial;

/**
 * MRAID插屏监听器
 */
public interface MRAIDInterstitialListener {

    /**
     * MRAID插屏加载完毕
     *
     * @param mraidInterstitial {@link MRAIDInterstitial}
     */
    public void mraidInterstitialLoaded(final MRAIDInterstitial mraidInterstitial);

    /**
     * 插屏显示
     *
     * @param mraidInterstitial {@link MRAIDInterstitial}
     */
    public void mraidInterstitialShow(final MRAIDInterstitial mraidInterstitial);

    /**
     * 插屏销毁
     *
     * @param mraidInterstitial {@link MRAIDInterstitial}
     */
    public void mraidInterstitialHide(final MRAIDInterstitial mraidInterstitial);

}
