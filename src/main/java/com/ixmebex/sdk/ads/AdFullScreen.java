/*
 * Wraps a FullScreenController built in the constructor and forwards each call to it; setTag and
 * setTagId write the controller's public fields directly.
 */
package com.ixmebex.sdk.ads;

import android.content.Context;

import com.ixmebex.sdk.adsListener.AdFsListener;
import com.ixmebex.sdk.controller.FullScreenController;

/**
 * 全屏广告，具体工作交给全屏广告控制器完成
 */
public class AdFullScreen {
	
	/**
	 * Assigned only in the constructor, so it is never null after construction.
	 */
	private FullScreenController mController;

	/**
	 * Constructor used to build the ad programmatically.
	 *
	 * @param context  
	 */
	public AdFullScreen (Context context, String tagId){
        mController = new FullScreenController(context, tagId);
	}
	
	/**
	 * 设置AdFullscreen广告事件监听器
	 * @param listener
	 */
	public void setAdFsListener(AdFsListener listener) {
		mController.setAdFsListener(listener);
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
	public void showFs() {
        mController.showFs();
    }
	
	public void start() {
        // start and stop are passed straight through; their effect is decided by the controller.
        mController.start();
	}
	
	public void stop() {
        mController.stop();
    }
}
