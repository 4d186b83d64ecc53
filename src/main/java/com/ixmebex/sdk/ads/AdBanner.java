package com.ixmebex.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmebex.sdk.adsListener.AdBannerListener;
import com.ixmebex.sdk.conListener.AdLaunchListener;
import com.ixmebex.sdk.controller.BannerAdapter;
import com.ixmebex.sdk.utils.common.LogUtil;

/**
 * Banner ad view. It can be declared in a layout XML (attribute "adspace_id")
 * or built in code; the ad work itself is done by its banner adapter.
 */
public class AdBanner extends LinearLayout {
	private static final String TAG = "AdBanner";
	
	/** adBanner business logic */
	private BannerAdapter adBannerAdapter;
	
	/**
	 * Remembers whether the banner was visible before its window went GONE. It starts as GONE, so
	 * a banner that was never visible is not shown when the window returns.
	 */
	private int mOriginVisibility = View.GONE;

	/**
	 * Constructor accepting inflation parameters 
	 *
	 * @param context
	 * @param attrs
	 */
	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With null attrs no adapter is created, and every null-checked method below does nothing.
		loadAdAttributes(context, attrs);
	}
	
	/**
	 * Constructor used to build the ad programmatically.
	 *
	 * @param context
	 * @param tagId
	 */
	public AdBanner (Context context, String tagId){
		super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Gravity and layout params are set before init, so they are already in place when the
		// adapter receives this view.
		init(context, tagId);
	}

	/**
	 * Common initialization
	 *
	 * Creates the banner adapter and binds the given adspace id and this view to it.
	 */
	private void init(Context context,final String tagId) {
		LogUtil.LOG_D(TAG, "init");
		adBannerAdapter = new BannerAdapter(context);
		adBannerAdapter.load(context, tagId, this);
	}

	/**
	 * Loads custom XML attributes into this AdView
	 *
	 * @param context
	 * @param attrs
	 */
	private void loadAdAttributes(Context context, AttributeSet attrs) {
		LogUtil.LOG_D(TAG, "loadAdAttributes");
		if (attrs != null) {
			// The attribute is read with a null namespace, so in XML it must be written without a
			// prefix. If it is missing, the adapter gets a null id.
			init(
				context,
				attrs.getAttributeValue(null, "adspace_id")
			);
		}
	}
	
	/**
	 * Stops the ad when the view is detached from its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		LogUtil.LOG_D(this, "onDetachedFromWindow");
		// stop also sets the view to GONE, so a detached banner stays hidden.
		stop();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Hides and pauses the banner when the window is gone, and shows and resumes
	 * it when the window is visible again if it was visible before.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		LogUtil.LOG_D(this, "onWindowVisibilityChanged");
		
		// Only VISIBLE and GONE are handled; an INVISIBLE window leaves the banner unchanged.
		// mOriginVisibility is not reset after a restore.
		if (visibility == View.VISIBLE) {
			if (mOriginVisibility == View.VISIBLE) {
				setVisibility(View.VISIBLE);
				resume();
			}
		} else if (visibility == View.GONE) {
			// A banner that was already hidden by the app is recorded as such and not paused. It
			// will not be shown again when the window returns.
			if (getVisibility() != View.VISIBLE) {
				mOriginVisibility = getVisibility();
			} else {
				mOriginVisibility = View.VISIBLE;
				// INVISIBLE rather than GONE keeps the banner's layout space while paused.
				setVisibility(View.INVISIBLE);
				pause();
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}
	
	public void pause() {
		LogUtil.LOG_D(TAG, "pause");
		if (adBannerAdapter != null) {
			adBannerAdapter.pause();
		}
	}
	
	public void resume() {
		LogUtil.LOG_D(TAG, "resume");
		if (adBannerAdapter != null) {
			adBannerAdapter.resume();
		}
	}
	
	/**
	 * 设置AdBanner广告事件监听器
	 * @param listener
	 */
	public void setAdBannerListener(AdBannerListener listener) {
		// Unlike the other setters, this one does not check for the adapter. Call it only after a
		// constructor has created it.
		LogUtil.LOG_D(TAG, "setAdBannerListener");
		adBannerAdapter.setAdBannerListener(listener);
	}
	
	/**
	 * 设置AdBanner启动广告事件监听器
	 * @param listener
	 */
	public void setAdLaunchListener(AdLaunchListener listener) {
		// Needs the adapter as well, so it cannot be used after the attribute constructor received
		// null attrs.
		LogUtil.LOG_D(TAG, "setAdLaunchListener");
		adBannerAdapter.setAdLaunchListener(listener);
	}
	
	/**
	 * 设置AdBanner参考尺寸
	 * 
	 * @param referenceWidth
	 * @param referenceHeight
	 * @return
	 */
	public boolean setAdReferenceSize(int referenceWidth, int referenceHeight) {
		LogUtil.LOG_D(TAG, "setAdReferenceSize");
		
		// Non-positive sizes are rejected here and never reach the adapter. False is also returned
		// when there is no adapter.
		if ((referenceWidth <= 0) || (referenceHeight <= 0)) { 
			return false;
		}
		if (adBannerAdapter != null) {
			return adBannerAdapter.setAdReferenceSize(referenceWidth, referenceHeight);
		}
		
		return false;
	}
	
	/**
	 * 设置AdBanner广告刷新时间
	 * @param time
	 */
	public void setAdRefreshTime(int time) {
		LogUtil.LOG_D(TAG, "setAdRefreshTime");
		
		if (adBannerAdapter != null) {
			adBannerAdapter.setAdRefreshTime(time);
		}
	}
	
	/**
	 * 针对tab页面需要APP后台运行
	 * @param isAlwaysRequest
	 */
	public void setIsAlwaysRequest(boolean isAlwaysRequest) {
		LogUtil.LOG_D(TAG, "setIsAlwaysRequest");
		
		if (adBannerAdapter != null) {
			adBannerAdapter.setIsAlwaysRequest(isAlwaysRequest);
		}
	}
	
	/**
	 * 设置拉伸模式
	 * @param mode
	 */
	public void setScaleMode(int mode) {
		LogUtil.LOG_D(TAG, "setScaleMode");
		if (adBannerAdapter != null) {
			adBannerAdapter.setScaleMode(mode);
		}
	}
	
	/**
	 * 设置AD广告TAG
	 * @param tag
	 */
	public void setTag(String tag) {
		LogUtil.LOG_D(TAG, "setTag");
		if (adBannerAdapter != null) {
			adBannerAdapter.setTag(tag);
		}
	}
	
	/**
	 * 设置AD广告TAG_ID
	 * @param tagId
	 */
	public void setTagId(String tagId) {
		LogUtil.LOG_D(TAG, "setTagId");
		if (adBannerAdapter != null) {
			adBannerAdapter.setTagId(tagId);
		}
	}
	
	public void show() {
		LogUtil.LOG_D(TAG, "show");
        if (adBannerAdapter != null) {
        	adBannerAdapter.show();
        }
    }
	
	public void start() {
		LogUtil.LOG_D(TAG, "start");

        if (adBannerAdapter != null) {
        	adBannerAdapter.start();
        }
	}

	public void stop() {
		LogUtil.LOG_D(TAG, "stop");
        // The view is hidden even when there is no adapter to stop.
        setVisibility(View.GONE);
        
        if (adBannerAdapter != null) {
        	adBannerAdapter.stop();
        }
    }
}
