/*
 * Wraps a VideoController built from the context and adspace id, and forwards show, start, stop,
 * click and tracking calls to it. Each call is guarded by a null check except setAdVideoListener.
 */
package com.ixmebex.sdk.ads;

import android.content.Context;

import com.ixmebex.sdk.adsListener.AdVideoListener;
import com.ixmebex.sdk.controller.VideoController;

/**
 * 视频广告，具体工作交给视频广告控制器完成
 */
public class AdVideo {
	
	private VideoController mController;

	/**
	 * Constructor used to build the Video programmatically.
	 *
	 * @param context
	 * @param tagId
	 */
	public AdVideo (Context context, String tagId){
		mController = new VideoController(context, tagId);
	}
	
	private void sendVideoImpression(String url) {
		if (mController != null) {
			mController.sendVideoImpression(url);
		}
	}
	
	/**
	 * Passes the event code and tracking string on unchanged; the controller decides how they are
	 * sent.
	 */
	public void sendVideoTracking(int event, String tracking) {
		if (mController != null) {
			mController.sendVideoTracking(event, tracking);
		}
	}
	
	public void setAdVideoListener(AdVideoListener listener) {
		mController.setAdVideoListener(listener);
	}
	
	/**
	 * 设置AD广告TAG
	 * @param tag
	 */
	public void setTag(String tag) {
		// Writes the controller's public tag field directly, with no validation.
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
	public void showVideo(String videoUrl) {
		// The video URL is passed through as given; nothing here checks it for null or empty.
		if (mController != null) {
			mController.showVideo(videoUrl);
		}
	}
	
	public void start() {
		if (mController != null) {
			mController.start();
		}
	}
	
	public void stop() {
		if (mController != null) {
			mController.stop();
		}
	}
	
	public void videoClick(String url) {
		if (mController != null) {
			 mController.videoClick(url);
		}
	}
}
