/*
 * Bridges the native MRAID view into the page by building JavaScript calls and running them
 * through WebView.loadUrl with the javascript: scheme. It holds the owning MRAIDView and reads
 * state, visibility, sizes, positions, display density and native feature support from it,
 * converting pixel values to density-independent units before sending them. mraid.js is read from
 * assets once, cached in a field and loaded into a given WebView. The event and setter methods
 * then call functions on the page's mraid object, so they assume that script is already loaded in
 * the current web view.
 */
package com.ixmebex.sdk.mraid.web;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ixmebex.sdk.mraid.MRAIDNativeFeature;
import com.ixmebex.sdk.mraid.internal.MraidSupport;
import com.ixmebex.sdk.utils.common.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供MRAID注入及支持常用JS接口
 */
public class JavascriptSupport {

    private static final String TAG = JavascriptSupport.class.getSimpleName();
    /**
     * Owning view; every method reads its state, sizes and current web view through it.
     */
    private MRAIDView mraidView;
    /**
     * Cache of the filtered mraid.js text; it stays null until a read succeeds, so a failed read
     * is tried again on the next injectMraidJs call.
     */
    private String mraidJs;

    protected JavascriptSupport(MRAIDView mraidView) {
        this.mraidView = mraidView;
    }

    /**
     * 屏幕像素转dip大小
     *
     * @param pixels 像素值
     * @return dip值
     */
    private int px2dip(int pixels) {
        // Multiplying by DENSITY_DEFAULT (160) before dividing keeps integer precision; e.g. 480
        // px on a 320 dpi screen gives 480*160/320 = 240 dip, and the division truncates.
        return pixels * DisplayMetrics.DENSITY_DEFAULT / mraidView.getDisplayMetrics().densityDpi;
    }

    /**
     * 注入JS代码
     *
     * @param jsScript JS代码
     */
    protected void injectJavaScript(String jsScript) {
        // Null or empty scripts are skipped; the script runs in whichever web view the MRAIDView
        // currently reports, unlike injectMraidJs, which targets the WebView passed in.
        if (!TextUtils.isEmpty(jsScript)) mraidView.getCurrentWebView().loadUrl("javascript:" + jsScript);
    }

    /**
     * 注入mraid.js脚本
     *
     * @param webView 目标WebView
     */
    protected void injectMraidJs(WebView webView) {
        BufferedReader in = null;
        InputStream is = null;
        try {
            // The asset is read only while the cache is empty; later calls reuse the cached text.
            if (TextUtils.isEmpty(mraidJs)) {
                is = webView.getContext().getAssets().open("com.adchina.assets/mraid.js");
                in = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = in.readLine()) != null) {
                    String trimmedLine = line.trim();
                    // Lines that start with // after trimming are dropped; each kept line is
                    // trimmed and ended with the platform line separator.
                    if (!trimmedLine.startsWith("//")) {
                        sb.append(trimmedLine).append(System.getProperty("line.separator"));
                    }
                }
                mraidJs = sb.toString();
            }

            MraidSupport.debug(TAG, "injectMraidJs ok " + mraidJs.length());
            // Runs the whole cached script in the given WebView through the javascript: scheme.
            webView.loadUrl("javascript:" + mraidJs);
        } catch (IOException e) {
            // On a read failure only an error is logged, and nothing is loaded into the page.
            MraidSupport.error(TAG, "injectMraidJs failed " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 通知MRAID浏览器初始化完毕
     */
    protected void fireReadyEvent() {
        MraidSupport.debug(TAG, "fireReadyEvent");
        injectJavaScript("mraid.fireReadyEvent();");
    }

    /**
     * 通知MRAID浏览器状态变化
     */
    @SuppressLint("DefaultLocale")
    protected void fireStateChangeEvent() {
        MraidSupport.debug(TAG, "fireStateChangeEvent");
        // getState() indexes this array, so 0 maps to loading and 2 to expanded; a value outside 0
        // to 4 throws ArrayIndexOutOfBoundsException.
        String state = new String[]{"loading", "default", "expanded", "resized", "hidden"}[mraidView.getState()];
        injectJavaScript("mraid.fireStateChangeEvent('" + state + "');");
    }

    /**
     * 通知MRAID浏览器是否可见变化
     */
    protected void fireViewableChangeEvent() {
        MraidSupport.debug(TAG, "fireViewableChangeEvent");
        injectJavaScript("mraid.fireViewableChangeEvent(" + mraidView.isViewable() + ");");
    }

    /**
     * 设置MRAID浏览器广告容器大小
     */
    protected void setScreenSize() {
        MraidSupport.debug(TAG, "setScreenSize");
        int width = mraidView.getScreenSize().width;
        int height = mraidView.getScreenSize().height;
        MraidSupport.debug(TAG, "setScreenSize " + width + "x" + height);
        injectJavaScript("mraid.setScreenSize(" + px2dip(width) + "," + px2dip(height) + ");");
    }

    /**
     * 设置MRAID浏览器最大有效区域大小
     */
    protected void setMaxSize() {
        MraidSupport.debug(TAG, "setMaxSize");
        int width = mraidView.getMaxSize().width;
        int height = mraidView.getMaxSize().height;
        MraidSupport.debug(TAG, "setMaxSize " + width + "x" + height);
        injectJavaScript("mraid.setMaxSize(" + px2dip(width) + "," + px2dip(height) + ");");
    }

    /**
     * 设置MRAID浏览器区域位置
     */
    protected void setCurrentPosition() {
        int x = mraidView.getCurrentPosition().left;
        int y = mraidView.getCurrentPosition().top;
        int width = mraidView.getCurrentPosition().width();
        int height = mraidView.getCurrentPosition().height();
        MraidSupport.debug(TAG, "setCurrentPosition [" + x + "," + y + "] (" + width + "x" + height + ")");
        // Left and top become x and y; each of the four values is converted to dip and truncated
        // on its own.
        injectJavaScript("mraid.setCurrentPosition(" + px2dip(x) + "," + px2dip(y) + "," + px2dip(width) + "," + px2dip(height) + ");");
    }

    /**
     * 设置MRAID默认位置
     */
    protected void setDefaultPosition() {
        int x = mraidView.getDefaultPosition().left;
        int y = mraidView.getDefaultPosition().top;
        int width = mraidView.getDefaultPosition().width();
        int height = mraidView.getDefaultPosition().height();
        MraidSupport.debug(TAG, "setDefaultPosition [" + x + "," + y + "] (" + width + "x" + height + ")");
        injectJavaScript("mraid.setDefaultPosition(" + px2dip(x) + "," + px2dip(y) + "," + px2dip(width) + "," + px2dip(height) + ");");
    }

    /**
     * 设置MRAID支持的服务列表
     */
    protected void setSupportedServices() {
        MraidSupport.debug(TAG, "setSupportedServices");
        // Each flag comes from the native feature manager and is sent in its own setSupports call,
        // six calls in all.
        injectJavaScript("mraid.setSupports(\"" + MRAIDNativeFeature.CALENDAR + "\", " + mraidView.getNativeSupport().getNativeFeatureManager().isCalendarSupported() + ");");
        injectJavaScript("mraid.setSupports(\"" + MRAIDNativeFeature.INLINE_VIDEO + "\", " + mraidView.getNativeSupport().getNativeFeatureManager().isInlineVideoSupported() + ");");
        injectJavaScript("mraid.setSupports(\"" + MRAIDNativeFeature.SMS + "\", " + mraidView.getNativeSupport().getNativeFeatureManager().isSmsSupported() + ");");
        injectJavaScript("mraid.setSupports(\"" + MRAIDNativeFeature.STORE_PICTURE + "\", " + mraidView.getNativeSupport().getNativeFeatureManager().isStorePictureSupported() + ");");
        injectJavaScript("mraid.setSupports(\"" + MRAIDNativeFeature.TEL + "\", " + mraidView.getNativeSupport().getNativeFeatureManager().isTelSupported() + ");");
        injectJavaScript("mraid.setSupports(\"email\", " + mraidView.getNativeSupport().getNativeFeatureManager().isEmailSupported() + ");");
    }

    /**
     * 注入js
     * @param jsStr JS代码
     */
    public void setAdchinaSupports(String jsStr){
        // Passes the script through injectJavaScript unchanged, so null or empty input does
        // nothing.
        injectJavaScript(jsStr);
    }

    /**
     * 监听事件
     * @param eventType 事件类型
     * @param value 事件值
     */
    public void fireEvent(String eventType, String value){
        LogUtil.LOG_D(TAG, "fireEvent,EventName:" + eventType + "value:" + value);

        // The payload carries the event type and value under the keys type and value; a
        // JSONException is only printed, and the object is still sent with whatever keys were put
        // before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", eventType);
            jsonObject.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        injectJavaScript("sdkDeviceInfo.fireEvent(" + eventType + "," + jsonObject.toString() + ")");
    }

}
