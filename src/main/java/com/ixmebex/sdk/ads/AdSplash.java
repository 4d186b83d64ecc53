/*
 * Splash ad view: a RelativeLayout that hands itself, together with the adspace id and an approach
 * flag, to a SplashController, then forwards its calls there. Most methods check the controller
 * for null and return false or do nothing, though every constructor sets it. setSplashListener and
 * showCountdown call the controller directly.
 */
package com.ixmebex.sdk.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ixmebex.sdk.adsListener.AdSplashListener;
import com.ixmebex.sdk.controller.SplashController;
import com.ixmebex.sdk.utils.common.LogUtil;

/**
 * 启动闪屏广告
 * 
 *
 */
public class AdSplash extends RelativeLayout {

	private static final String TAG = "AdSplash";
	
	private SplashController mController;

	/**
	 * Constructor used to build the ad programmatically.
	 *
	 * @param context
	 * @param tagId
	 */
	public AdSplash (Context context, String tagId){
		// Defaults the approach flag to true.
		this(context, tagId, true);
	}
	
	/**
	 * Constructor used to build the ad programmatically.
	 *
	 * @param context
	 * @param tagId
	 * @param approach
	 */
	public AdSplash (Context context, String tagId, Boolean approach){
		super(context);
		mController = new SplashController(context, tagId, this, approach);
	}

	/**
	 * Reports whether the controller says local material is ready; returns false when there is no
	 * controller.
	 */
	public boolean isLocalPrepared() {
		if (mController != null) {
			return mController.isPrepared();
		}
		return false;
	}
	
	/**
	 * 当本地素材下载完成后调用此方法即可
	 */
	public void requestAd() {
		if (mController != null) {
			mController.requestAd();
		}
	}
	
	/**
	 * 设置AdSplash尺寸
	 * @param referenceWidth
	 * @param referenceHeight
	 * @return
	 */
	public boolean setAdReferenceSize(int referenceWidth, int referenceHeight) {
		// Rejects a size before the controller sees it: (0, 480) or (-1, 100) returns false, while
		// (640, 960) returns the controller's answer.
		if ((referenceWidth <= 0) || (referenceHeight <= 0) || (mController == null)) { 
			return false;
		}

		return mController.setAdReferenceSize(referenceWidth, referenceHeight);
	}
	
	/**
	 * 设置是否启动动画
	 * @param isAnimation
	 */
	public void setAnimation(boolean isAnimation) {
		if (mController != null) {
			mController.setAnimation(isAnimation);
		}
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
	 * 设置AdSplash广告事件监听器
	 * @param listener
	 */
	public void setSplashListener(AdSplashListener listener) {
		mController.setSplashListener(listener);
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
	 * Calls the controller without the null check the other methods use.
	 */
	public void showCountdown(boolean showCountdown) {
		mController.showCountdown(showCountdown);
	}

	/**
	 * Shows the splash through the controller; requestAd is the call documented for use once local
	 * material is downloaded.
	 */
	public void showSplash(){
		if (mController != null) {
			mController.showSplash();
		}
	}

	public void start(){
		if (mController != null) {
			mController.start();
		}
	}

	public void stop(){
		if (mController != null) {
			mController.stop();
		}
	}
}
