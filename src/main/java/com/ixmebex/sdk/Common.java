/*
 * Holds shared constants and mutable static state for the SDK: location refresh settings, MRAID
 * script cache names, the last coordinates and localized UI text. getConfirm and getSplashTips
 * choose their text by AdManager.getLanguage and also store it in the matching public field.
 */
package com.ixmebex.sdk;

import com.ixmebex.sdk.utils.AdResourceUtil;

public final class Common {
	
	/** 字符连接 */
	public static final String KSplitTag = "|||";
	
	/** url编码 */
	public static final String KEnc = "utf-8";
	
	/** 广告下载的消息标识 */
	public static final String KDownloadMsgFlag = "adchina_ad_download_";
	
	/** lbs服务器路径 */
	public static final String KAdLbsSvrUrl = "http://lbs.adsdk.example/lbs.htm";
	
	/** lbs请求参数 */
	public static final String KAdLbsUrlFormat = "type=%s&json=%s&lct=%s";
	
	/** lbs刷新时间 */
	public static final int DefaultLBSRefreshTime = 15;
	
	/** 退出广告框语句 */
	public static String confirm;
	
	/** 闪屏广告提示语 */
	public static String splashTips;
	
	public static boolean mIsLBSThreadRun = false;
	
	public static int LBSRefreshTime = DefaultLBSRefreshTime;
	
	/** js缓存文件时间 */
	public static final int KCachedFileTimeout = 7;
	
	/** mraid js文件 */
	public static final String KMraidJs = "com.adchina.assets/mraid.js";
	
	/** mraid 缓存js文件目录 */
	public static final String KMraidFilename = "adchinaMraids.fc";
	
	/**
	 * Computed once when the class loads; the %s slot is meant to be filled with String.format.
	 */
	public static String KMraidDir = AdResourceUtil.getBaseDir() + "/ad/%s";
	
	/** mraid版本 */
	public static String mraid_version = "1.0";
	
	/** 图片广告尺寸调整后的格式拼装 */
	public static String imageHtml = null;
	
	/** lbs刷新线程 */
	public static Thread mLbsThread = null;

	/** 经度 */
	public static double Longitude = 0.0;

	/** 纬度 */
	public static double Latitude = 0.0;
	
	/**
	 * Language 1 gives the traditional form. Language 0, or any unknown code such as 5, keeps the
	 * simplified text set first; an unknown code gets there through the default branch.
	 */
	public static String getConfirm(){
		confirm = "确定";
		switch (AdManager.getLanguage()) {
		case Constants.Language.SIMPLIFIED_CHINESE:
			confirm = "确定";
			break;
		case Constants.Language.TRADITIONAL_CHINESE:
			confirm = "確定";
			break;
		default:
			break;
		}
		return confirm;
	}
	
	/**
	 * Uses the same selection as getConfirm and overwrites splashTips on every call.
	 */
	public static String getSplashTips(){
		splashTips = "广告剩余";
		switch (AdManager.getLanguage()) {
		case Constants.Language.SIMPLIFIED_CHINESE:
			splashTips = "广告剩余";
			break;
		case Constants.Language.TRADITIONAL_CHINESE:
			splashTips = "廣告剩餘";
			break;
		default:
			break;
		}
		return splashTips;
	}
}
