package com.ixmebex.sdk.mraid;

import android.view.MotionEvent;

import com.ixmebex.sdk.mraid.web.MRAIDView;

/**
 * 自定义Webview视图回调
 */
public interface MRAIDViewListener {

    /**
     * 当MRAID页面加载完毕后回调
     *
     * @param mraidView {@link com.ixmebex.sdk.mraid.web.MRAIDView}
     */
    public void mraidViewLoaded(final MRAIDView mraidView);

    /**
     * 当MRAID页面变化大小时回调
     *
     * @param mraidView {@link com.ixmebex.sdk.mraid.web.MRAIDView}
     * @param width     {@link com.ixmebex.sdk.mraid.web.MRAIDView} 宽
     * @param height    {@link com.ixmebex.sdk.mraid.web.MRAIDView} 高
     * @param offsetX   {@link com.ixmebex.sdk.mraid.web.MRAIDView} X坐标
     * @param offsetY   {@link com.ixmebex.sdk.mraid.web.MRAIDView} Y坐标
     */
    public boolean mraidViewResize(final MRAIDView mraidView, final int width, final int height,
                                   final int offsetX, final int offsetY);

    /**
     * 当MRAID页面展开后回调
     *
     * @param mraidView {@link com.ixmebex.sdk.mraid.web.MRAIDView}
     */
    public void mraidViewExpand(final MRAIDView mraidView);

    /**
     * 当MRAID页面关闭回调
     *
     * @param mraidView {@link com.ixmebex.sdk.mraid.web.MRAIDView}
     */
    public void mraidViewClose(final MRAIDView mraidView);

    /**
     * MRAID页面接收触摸事件
     *
     * @param mraidView {@link com.ixmebex.sdk.mraid.web.MRAIDView}
     * @param event     {@link android.view.MotionEvent}
     */
    public void mraidViewOnTouch(final MRAIDView mraidView, final MotionEvent event);
}
