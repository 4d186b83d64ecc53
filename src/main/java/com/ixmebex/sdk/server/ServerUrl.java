/*
 * Static getter and setter pairs read and overwrite the four endpoint fields kept in
 * Constants.ServerUrls. Because those fields are shared static state, a setter changes what every
 * later getter call in the process returns.
 */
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
        return Constants.ServerUrls.initUrl;
    }

    /**
     * 服务器初始化地址设置
     */
    public static void setSERVER_URL_INIT(String initUrl) {
        // The value is stored as given, with no check, so null or empty input replaces the init
        // address directly.
        Constants.ServerUrls.initUrl = initUrl;
    }

    /**
     * 获取上报事件地址
     */
    public static String getSERVER_URL_REPORT_EVENTS() {
        return Constants.ServerUrls.reportEventsUrl;
    }

    /**
     * 设置上报事件地址
     */
    public static void setSERVER_URL_REPORT_EVENTS(String report_events_url) {
        // Like the other setters, this writes straight through to the shared field that the
        // matching getter reads.
        Constants.ServerUrls.reportEventsUrl = report_events_url;
    }

    /**
     * 获取应用上报地址
     */
    public static String getSERVER_URL_INSTALLED_APPS() {
        return Constants.ServerUrls.installedAppsUrl;
    }

    /**
     * 设置应用上报地址
     */
    public static void setSERVER_URL_INSTALLED_APPS(String installed_apps_url) {
        Constants.ServerUrls.installedAppsUrl = installed_apps_url;
    }

    /**
     * 获取广告请求地址
     */
    public static String getSERVER_URL_FETCH_ADS() {
        return Constants.ServerUrls.fetchAdsUrl;
    }

    /**
     * 设置广告请求地址
     */
    public static void setSERVER_URL_FETCH_ADS(String fetch_ads_url) {
        Constants.ServerUrls.fetchAdsUrl = fetch_ads_url;
    }

}
