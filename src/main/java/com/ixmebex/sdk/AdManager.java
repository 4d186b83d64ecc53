/*
 * Keeps process-wide ad SDK settings and device facts in static fields, and forwards client
 * credentials to the SdkController singleton. init(Activity) reads the screen size, takes the
 * default browser user agent from a throwaway WebView, looks up the location service and enables
 * MRAID support. Only then does it start the controller, so those fields are already filled when
 * the controller runs. destroy tears the controller down and drops the listener and the location
 * manager. A listener set with setManagerListener gets at most one of initSuccess or initFailed,
 * because each notifier clears it after the call.
 */
package com.ixmebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.ixmebex.sdk.controller.SdkController;
import com.ixmebex.sdk.mraid.internal.MraidSupport;

import java.util.Hashtable;

/**
 * Ad Manager controlling ad requesting behavior
 * 
 * 
 */
public class AdManager {
	private static final String TAG = "AdManager";

	/** sdk版本号 */
	public static final String SDK_VERSION = "1.1.7";

	/** sdk名称 */
	public static final String SDK_NAME = "AdChina_Android_SDK";

	/** 媒体id */
	public static final int MPID = 100;

	/** 设备的宽度 */
	public static int deviceWidth;

	/** 设备的高度 */
	public static int deviceHeight;

	public static boolean HAS_INIT = true;

	public static boolean HAS_REPORT = true;

	public static boolean isRelateScreenRotate = true;

	private static String mPhoneUA = "";

	public static boolean isCanHardWare = true;

	private static boolean isEnableLbs = true;

	public static boolean isTest = false;

	/** 初始化图片资源 */
	private static int rLoadingImg;

	/**
	 * Shared by every caller: getImageSource returns this same table, so entries added through it
	 * are seen across the whole process.
	 */
	private static Hashtable<String, Integer> imageSourceIds = new Hashtable<String, Integer>();

	/** 语言 */
	private static int sLanguage = Constants.Language.SIMPLIFIED_CHINESE;
	
	private static boolean isAnimation = true;
	
	public static final boolean HAS_ICON = true;
	
	/** 网络数据信息采集 */
	public static LocationManager locationManager;
	
	private static AdManagerListener mManagerListener;
	
	public static int getLoadingImg() {
		return AdManager.rLoadingImg;
	}

	public static Hashtable<String, Integer> getImageSource() {
		return imageSourceIds;
	}

	public static void setLanguage(int language) {
		AdManager.sLanguage = language;
	}
	
	public static void setAnimation(boolean bool) {
		AdManager.isAnimation = bool;
	}

    /**
     * 设置回调接口
     * @param listener
     */
	public static void setManagerListener(AdManagerListener listener) {
		AdManager.mManagerListener = listener;
	}

	/**
	 * 设置广告平台ID
	 * 
	 */
	public static final void setClientId(String cid) {
		SdkController.getInstance().setClientId(cid);
	}

	/**
	 * 设置广告平台公共密码
	 */
	public static final void setPublicKey(String key) {
		SdkController.getInstance().setPublicKey(key);
	}

	public static String getPhoneUA() {
		return mPhoneUA;
	}

	public static void setPhoneUA(String mPhoneUA) {
		AdManager.mPhoneUA = mPhoneUA;
	}
	
	public static void setEnableLbs(boolean isEnableLbs) {
		AdManager.isEnableLbs = isEnableLbs;
	}

	public static void setCanHardWare(boolean isCanHardWare) {
		AdManager.isCanHardWare = isCanHardWare;
	}

	/**
	 * Returns a fixed asset-relative path; nothing here checks that the file exists.
	 */
	public static String getDefaultLoadingGifPath() {
		return "com.adchina.assets/adchina_loading.gif";
	}

	public static int getLanguage() {
		return AdManager.sLanguage;
	}

	public static boolean isAnimation() {
		return AdManager.isAnimation;
	}

	public static boolean isCanHardWare() {
		return AdManager.isCanHardWare;
	}

	public static boolean isEnableLbs() {
		return AdManager.isEnableLbs;
	}

	public static final void init(Activity aty) {
		DisplayMetrics dm = aty.getResources().getDisplayMetrics();
		MraidSupport.setEnabled(true);
		// Built only to read the platform's default user agent string. WebView must be created on
		// the UI thread, so init should be called from it.
		WebView wv = new WebView(aty);
		setPhoneUA(wv.getSettings().getUserAgentString());
		locationManager = (LocationManager)aty.getSystemService(Context.LOCATION_SERVICE);
	    
	    // Without metrics, width and height keep their previous values, which are 0 before the
	    // first init.
	    if (dm != null) {
	    	deviceWidth = dm.widthPixels;
	    	deviceHeight = dm.heightPixels;
	    }
		// Called last so the controller sees the size, user agent and location manager set above.
		SdkController.getInstance().init(aty);
	}

	public static final void destroy(Activity aty) {
		SdkController.getInstance().destroy(aty);
		// Clearing the listener means an init result that arrives after destroy is dropped.
		mManagerListener = null;
		locationManager = null;
	}

	public static void onInitSuccess() {
		if(mManagerListener != null) {
			mManagerListener.initSuccess();
			// One-shot: the listener is cleared after notifying, so a later result cannot reach
			// the same listener twice.
			mManagerListener = null;
		} 
	}
	
	/**
	 * 初始化接口失败回调
	 */
	public static void onInitFailed() {
		if(mManagerListener != null) {
			mManagerListener.initFailed();
			mManagerListener = null;
		} 
	}
}
