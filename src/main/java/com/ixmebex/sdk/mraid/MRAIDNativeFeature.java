package com.ixmebex.sdk.mraid;

/**
 * MRAID Feature 常量
 */
public final class MRAIDNativeFeature {

    /**
     * 日历
     */
    public static final String CALENDAR = "calendar";

    /**
     * 播放视频控件
     */
    public static final String INLINE_VIDEO = "inlineVideo";

    /**
     * 邮件
     */
    public static final String MAIL = "mail";

    /**
     * 短信
     */
    public static final String SMS = "sms";

    /**
     * 保存图片
     */
    public static final String STORE_PICTURE = "storePicture";

    /**
     * 电话
     */
    public static final String TEL = "tel";
}
