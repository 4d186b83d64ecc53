/*
 * Holds the ad SDK's server URL templates, function names and version, plus the data objects
 * exchanged with WebServiceConnect. WebServiceFuncDO describes one request; ResultDO and its
 * ItemDO carry a parsed ad reply. These classes are inner, not static, so they must be created
 * through an enclosing instance, as in wsDO.new ResultDO().
 */
package com.velvozo.ad;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 連接WebService相關屬性
 */
public class WebServiceDO {
	// Server主機位置
	public static final String SERVER_URL = "http://ad.adserver.example/adserver/app.json?z=";
	// Server 功能
	public static final String FEEBACK_APP_TRACK = "apptrack"; // 回饋
	/**
	 * Function names are appended to WebServiceUrl as FuncName when the request URL is built.
	 */
	public static final String FEEBACK_ACTION_CLICK = "actionclick";
	public static final String FEEBACK_CLICK = "click";
	public static final String FEEBACK_IMPRE = "impre";

	// SDK Feedback主機位置
	public static final String SERVER_FEEBACK_URL = "http://track.adserver.example/delivery/?{0}&p={1}&device=android";
	// SDK Feedback主機位置(App Track)
	public static final String SERVER_FEEBACK_APP_TRACK_URL = "http://track.adserver.example/delivery/?apptrack&p={0}&deviceId={2}&plat=Android&v={1}";
	/**
	 * Both partner templates take seven MessageFormat arguments, {0} through {6}, in the order
	 * shown.
	 */
	public static final String SERVER_FEEBACK_ELAND_1_URL = "https://dmp.partner.example/dmpreceiver/viewreceiver?DMP_SR=adnetwork&DMP_TYPE=APP&info={0}&appid={1}&gl={2}&os=Android&brand={3}&release={4}&nt={5}&tcn={6}";
	public static final String SERVER_FEEBACK_ELAND_2_URL = "https://dmp.partner.example/dmpreceiver/clickreceiver?DMP_SR=adnetwork&DMP_TYPE=APP&info={0}&appid={1}&gl={2}&os=Android&brand={3}&release={4}&nt={5}&tcn={6}";

	// SDK 版本
	public static final String VERSION = "1.1.0";

	/**
	 * Parser方式 ParserAd - 廣告取得，ParserFeeBack - 回饋
	 */
	public enum ParserType {
		/**
		 * WebServiceConnect has no branch for ParserAppTrack, so requests of that type return no
		 * payload.
		 */
		ParserAd, ParserFeeBack, ParserAppTrack
	};

	/**
	 * 呼叫Webservice的Function函式名稱,json lstParams
	 */
	public class WebServiceFuncDO {
		/** 是否記憶取得的資料 */
		public boolean IsKeepCacheKey = false;
		/** 呼叫的參數 ，一筆以上 */
		public List<BasicNameValuePair> lstParams = new ArrayList<BasicNameValuePair>();
		/** WebService選用的func */
		public String FuncName;
		/** WebService的url */
		public String WebServiceUrl;
		/** ParserType Ad 廣告取得，ParserFeeBack 回饋 */
		public ParserType ParserType;
	}

	/**
	 * API回傳JSON解析物件
	 */
	public class ResultDO {
		/**
		 * Copied from the reply's top-level keys; a missing key yields an empty string, not null.
		 */
		public String result;
		public String error_msg;
		public ItemDO item;
	}

	/**
	 * Item JSON解析物件
	 */
	public class ItemDO {
		// Ad URL Type
		public String bannerUrlType;
		// Ad URL 點擊執行後跳轉的網址
		public String bannerUrl;
		// Media Type
		public String mediaType;
		/**
		 * Filled from the JSON key spelled exactly impTarck, so the field and key names must stay
		 * matched.
		 */
		public String impTarck;
		// app icon
		public String icon;
		// app iconUrl
		public String iconUrl;
		// 廣告班尺寸，其中6為影音廣告
		public int bannerType;
		// 該廣告代碼
		public String bannerCode;
		// 廣告稱
		public String bannerName;
		// Banner Image or Media Html
		public String bannerImage;
		/**
		 * parserAd never sets this field through appID, nor bannerName, so they stay null after
		 * parsing.
		 */
		public String bannerText;
		public String bannerHtmlUrl;
		// 是否有Action
		public String hasAction;
		public String actionIcon;
		public String actionText;
		public String actionText2;
		public String actionName;
		public String actionStartDate;
		public String actionEndDate;
		public String appID;
		// 是否要下載時Track
		public String hasTrack;
		// Track網址
		public String trackUrl;
		/**
		 * Raw P value; bannerCode is taken from its part before the first colon.
		 */
		public String p;
		//影音廣告
		public String videoUrl;
		/**
		 * This field and the other video fields are set only when bannerType is 6; otherwise they
		 * stay null.
		 */
		public String leftImage;
		public String rightImage;
		public String leftUrl;
		public String rightUrl;
		public String topUrl;
		public String vTrack;
		
	}
}
