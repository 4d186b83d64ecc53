/*
 * Groups fixed SDK values: log tag, API version and format, server addresses, event type codes,
 * language codes and scale modes.
 */
package com.ixmebex.sdk;

public class Constants {

	public static final String LOG_TAG = "ADSDK-SAYS";

	public static final String API_VERSION = "1";

	public static final String API_FORMAT = "json";

	/** 字符集编码 */
	public static final String ENCODE = "utf-8";

	/**
	 * These fields are not final, so the addresses can be replaced at runtime; three of them start
	 * empty.
	 */
	public static class ServerUrls {

		public static String initUrl = "";

		public static String installedAppsUrl = "";

		public static String fetchAdsUrl = "http://track.adsdk.example/s.htm";

		public static String reportEventsUrl = "";

	}

	/**
	 * The codes fall in three bands: 10 to 15 for open, download and install steps, 34 to 42 for
	 * click and resize actions, and 101 to 103 for show and close.
	 */
	public static class EventType {
		/** 打开 */
		public static final int AD_OPEN = 10;

		/** 点击下载 */
		public static final int DOWNLOAD_CLICK = 11;

		/** 下载完成 */
		public static final int DOWNLOAD_COMPLETED = 12;

		/** 安装 */
		public static final int INSTALL_CLICK = 13;

		/** 安装完成 */
		public static final int INSTALL_COMPLETED = 14;

		/** 开启应用 */
		public static final int CLICK_OPEN_APP = 15;

		/** 展示 */
		public static final int AD_SHOW = 101;

		/** 展示完毕 */
		public static final int AD_SHOW_END = 102;

		/** 关闭 */
		public static final int AD_CLOSE = 103;

		/** 打开浏览器 */
		public static final int CLICK_BROWSER = 34;

		/** 拨打电话 */
		public static final int CLICK_TELEPHONE = 35;

		/** 打开E-Mail */
		public static final int CLICK_EMAIL = 36;

		/** 打开信息编辑界面 */
		public static final int CLICK_SMS = 37;
		
		/** 播放视频 */
		public static final int CLICK_VIDEO = 38;
		
		/** 创建事件 */
		public static final int CLICK_CREATE_DATE = 39;
		
		/** 外部调用更改广告布局尺寸 */
		public static final int AD_CHANGE_SIZE = 40;
		
		/** 外部伸展广告尺寸并显示 */
		public static final int AD_EXTENSION = 41;
		
		/** 保存图片 */
		public static final int AD_SAVE_IMG = 42;
	}

	/**
	 * Only these two codes have cases in Common.getConfirm and getSplashTips; AdManager starts
	 * with SIMPLIFIED_CHINESE.
	 */
	public static class Language {
		/** 简体中文 */
		public static final int SIMPLIFIED_CHINESE = 0;
		
		/** 繁体中文 */
		public static final int TRADITIONAL_CHINESE = 1;
	}
	
	/**
	 * Values for the setScaleMode methods of the ad classes.
	 */
	public static class ScaleMode {
		/** 裁剪模式 */
		public static final int MODE_CUT = 0;
		
		/** 空白模式 */
		public static final int MODE_BLANK = 1;
	}
}
