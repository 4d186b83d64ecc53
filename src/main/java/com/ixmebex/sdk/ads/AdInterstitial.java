/*
 * Wraps an InterstitialController and remembers the reference width and height given at
 * construction. The size is applied once in the constructor and again after every start, so each
 * restart sees the same reference size. Other calls are forwarded, and the tag setters write
 * controller fields directly.
 */
package com.ixmebex.sdk.ads;

import android.content.Context;

import com.ixmebex.sdk.adsListener.AdInterstitialListener;
import com.ixmebex.sdk.controller.InterstitialController;
import com.ixmebex.sdk.utils.common.LogUtil;

/**
 * 插播式广告，具体工作交给插播广告控制器完成
 */
public class AdInterstitial {
	
	private static final String TAG = "AdInterstitial";
	
	/**
	 * Kept only so start can re-apply the constructor's size; no method here changes it.
	 */
	private int mHeight;
	
	private int mWidth;
	
	private InterstitialController mController;
	
	/**
	 * Constructor used to build the ad programmatically.
	 * 
	 * @param context
	 * @param tagId
	 * @param referenceWidth
	 * @param referenceHeight
	 */
	public AdInterstitial (Context context, String tagId, int referenceWidth, int referenceHeight){
		mController = new InterstitialController(context, tagId);
		mWidth = referenceWidth;
		mHeight = referenceHeight;
		mController.setAdReferenceSize(referenceWidth, referenceHeight);
	}
	
	/**
	 * 设置插播式广告事件监听器
	 * @param listener
	 */
	public void setAdInterstitialListener(AdInterstitialListener listener) {
		mController.setAdInterstitialListener(listener);
	}
	
	/**
	 * 设置拉伸模式
	 * @param mode
	 */
	public void setScaleMode(int mode) {
		LogUtil.LOG_D(TAG, "setScaleMode");
		if (mController != null) {
			mController.setScaleMode(mode);
		}
	}
	
	/**
	 * 设置AD广告TAG
	 * @param tag
	 */
	public void setTag(String tag) {
		if (mController != null) {
			mController.tag = tag;
		}
	}
	
	/**
	 * 设置AD广告TAG_ID
	 * @param tagId
	 */
	public void setTagId(String tagId) {
		if (mController != null) {
			mController.tagId = tagId;
		}
	}
	
	/**
	 * 素材下载后调用此方法即可
	 */
	public final void showItst() {
        // Declared final, like start and stop, so subclasses cannot change how these calls are
        // forwarded.
        mController.showItst();
    }
	
	/**
	 * 需要重新设置尺寸以满足系统的各种拉伸模式
	 */
	public final void start() {
        mController.start();
        // For example, an ad built with 320 and 480 gets setAdReferenceSize(320, 480) again after
        // each start call.
        mController.setAdReferenceSize(mWidth, mHeight);
	}
	
	public final void stop() {
        mController.stop();
    }
}
