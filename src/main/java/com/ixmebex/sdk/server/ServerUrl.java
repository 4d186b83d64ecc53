package com.ixmebex.sdk.server;

import com.ixmebex.sdk.Constants;

/**
 * 服务器地址
 */
public class ServerUrl {

    /**
     * 服务器初始化地址获取
     */
    public static String getSERVER_URL_INIT() {
        // Each getter/setter pair reads or writes one static field of Constants.ServerUrls. The
        // setters take effect globally for every later caller and do no validation.
        return Constants.ServerUrls.baseUrl;
    }

    /**
     * 服务器初始化地址设置
     */
    public static void setSERVER_URL_INIT(String initUrl) {
        Constants.ServerUrls.baseUrl = initUrl;
    }

    /**
     * 获取上报事件地址
     */
    public static String getSERVER_URL_REPORT_EVENTS() {
        // Report events map to fallbackUrl, installed apps to reportUrl, and fetch ads to
        // trackingUrl.
        return Constants.ServerUrls.fallbackUrl;
    }

    /**
     * 设置上报事件地址
     */
    public static void setSERVER_URL_REPORT_EVENTS(String report_events_url) {
        Constants.ServerUrls.fallbackUrl = report_events_url;
    }

    /**
     * 获取应用上报地址
     */
    public static String getSERVER_URL_INSTALLED_APPS() {
        return Constants.ServerUrls.reportUrl;
    }

    /**
     * 设置应用上报地址
     */
    public static void setSERVER_URL_INSTALLED_APPS(String installed_apps_url) {
        Constants.ServerUrls.reportUrl = installed_apps_url;
    }

    /**
     * 获取广告请求地址
     */
    public static String getSERVER_URL_FETCH_ADS() {
        return Constants.ServerUrls.trackingUrl;
    }

    /**
     * 设置广告请求地址
     */
    public static void setSERVER_URL_FETCH_ADS(String fetch_ads_url) {
        Constants.ServerUrls.trackingUrl = fetch_ads_url;
    }

}
