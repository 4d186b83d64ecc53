/*
 * Connects an ad page running in a WebView to native Android features. The constructor builds and
 * loads the WebView, registers this object as its JavaScript bridge on API 17 and later, and sends
 * the page a list of device capabilities. Page calls arrive on the bridge methods, which decode
 * URL-encoded JSON payloads. They then either call the native-feature or view listeners, or post
 * tasks to the shared Handler; that Handler also receives every script built by fireEvent and
 * setSupports. Expand, resize and close move the current WebView between the ad container and
 * views added to the Activity's content frame, and the orientation and full-screen state saved
 * beforehand is restored on close. Sensor listeners and a microphone thread turn readings into
 * JavaScript events sent through the same Handler.
 */
package com.ixmebex.sdk.mraid.web;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixmebex.sdk.Constants;
import com.ixmebex.sdk.mraid.MRAIDNativeFeatureListener;
import com.ixmebex.sdk.mraid.MRAIDViewListener;
import com.ixmebex.sdk.mraid.internal.HtmlWrapper;
import com.ixmebex.sdk.mraid.internal.MraidSupport;
import com.ixmebex.sdk.mraid.internal.NativeFeatureManager;
import com.ixmebex.sdk.mraid.properties.ExpandProperties;
import com.ixmebex.sdk.mraid.properties.OrientationProperties;
import com.ixmebex.sdk.mraid.properties.ResizeProperties;
import com.ixmebex.sdk.utils.AdResourceUtil;
import com.ixmebex.sdk.utils.common.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one MRAIDView. It owns the primary WebView, the expand and resize
 * containers, the saved Activity screen state, and the sensor and microphone readers. Posted tasks
 * such as CloseTask and ResizeTask receive this object, so its package-visible fields are shared
 * between the bridge methods and those tasks.
 */
public class NativeSupport {

    private static final String TAG = NativeSupport.class.getSimpleName();

    /**
     * Name under which this object is exposed to page scripts by addJavascriptInterface in
     * createWebView.
     */
    private static final String JSTOJAVA = "adchinasdk";

    /**
     * Suffix that createWebView appends, after a semicolon, to the WebView's default user agent.
     */
    private static final String uaAdd = "adchina-sdk";

    //检测是否下载
    private final String downLoadFlag = "ixmebex_downLoad";
    /**
     * Raw info string from the most recent open() payload that carried an info key; a later
     * payload without one leaves it unchanged.
     */
    String openInfo = null;

    /**
     * Cached Build.VERSION.SDK_INT, compared against KITKAT and JELLY_BEAN_MR1 to choose the
     * WebView settings and the HTML wrapping.
     */
    int sdkVersion;
    MRAIDView mraidView;
    /**
     * Container that expandHelper adds to the Activity's content frame; it is null while not
     * expanded, and closeFromExpanded detaches it and sets it back to null.
     */
    private RelativeLayout expandedView;
    /**
     * Resized container. setCloseRegionPosition, setResizedViewSize and setResizedViewPosition
     * read it, and removeResizeView detaches it from the content frame and sets it to null.
     */
    RelativeLayout resizedView;
    /**
     * Latest close button created by addCloseRegion; it is cleared whenever the expanded or
     * resized container is removed.
     */
    private ImageButton closeRegion;
    /**
     * Set true by both close paths before their close task is posted; it can only be changed
     * elsewhere through setClosing.
     */
    private boolean isClosing;
    /**
     * Set true at the end of expandHelper and otherwise changed only through
     * setExpandingFromDefault.
     */
    private boolean isExpandingFromDefault;
    boolean isExpandingPart2;

    /**
     * Receives the posted tasks and the script messages: what 1 comes from fireEvent and what 2
     * from setSupports.
     */
    private Handler handler;
    MRAIDViewListener listener;
    MRAIDNativeFeatureListener nativeFeatureListener;

    /**
     * Base for loadDataWithBaseURL, and the prefix expand() puts before a second-part URL that has
     * no http or https scheme.
     */
    String baseUrl;

    public WebView webView;
    /**
     * The WebView currently shown: webView itself, or webViewPart2 while a second part is
     * expanded. closeFromExpanded resets it to webView when a second part existed.
     */
    WebView currentWebView;
    /**
     * Second WebView of a two-part expand; closeFromExpanded detaches its clients and drops it.
     */
    WebView webViewPart2;
    private MraidWebViewClient mraidWebViewClient;
    private MraidWebChromeClient mraidWebChromeClient;

    /**
     * Title bar visibility recorded by forceFullScreen, or -9 when no title bar was found;
     * restoreOriginalScreenState writes it back.
     */
    private int origTitleBarVisibility;
    /**
     * True when an action bar was visible before forceFullScreen hid it, so
     * restoreOriginalScreenState shows it again.
     */
    private boolean isActionBarShowing;
    /**
     * Whether the window already had FLAG_FULLSCREEN before forceFullScreen; if so, the restore
     * leaves that flag in place.
     */
    private boolean isFullScreen;
    /**
     * Whether the window had FLAG_FORCE_NOT_FULLSCREEN before forceFullScreen cleared it; the
     * restore adds it back only in that case.
     */
    private boolean isForceNotFullScreen;

    private View titleBar;
    /**
     * Orientation the Activity requested when this object was built; restoreOriginalOrientation
     * returns to it after an expand.
     */
    private final int originalRequestedOrientation;
    /**
     * Close button side in dp; setCloseRegionPosition converts it to pixels with the display
     * density.
     */
    private static final int CLOSE_REGION_SIZE = 50;
    private int scale;

    /**
     * The three property objects are filled by the bridge setters and read when expanding,
     * applying orientation and resizing.
     */
    private ExpandProperties expandProperties;
    private OrientationProperties orientationProperties;
    private ResizeProperties resizeProperties;

    /**
     * Built from the supported-feature names passed to the constructor and exposed through
     * getNativeFeatureManager.
     */
    private NativeFeatureManager nativeFeatureManager;

    private SensorManager sensorManager;//传感器管理
    private Sensor motionSensor;
    private Sensor temperatureSensor;
    private Sensor magneticfieldSensor;
    private Sensor atmpressureSensor;
    private Sensor proximitySensor;

    private Sensor lightSensor;

    private Sensor linearAccelerationSensor;
    private Sensor gyroscopeSensor;
    /**
     * Guards registration so repeated opensensor or closesensor calls do not register or
     * unregister twice.
     */
    private boolean isSensorOpen = false;
    /**
     * Latest readings. Each listener replaces its array with the event's own values array instead
     * of copying into the one allocated here.
     */
    float[] motionValues = new float[3];
    float tempValue;
    float[] linearAccelerationValues = new float[3];
    float[] gyroscopeValues = new float[3];
    /**
     * Output buffer of calculateOrientation, overwritten in place on every call.
     */
    private float orientationValues[] = new float[3];
    /**
     * Latest magnetic reading; calculateOrientation also uses it as the geomagnetic input, so
     * orientation depends on the magnetic listener having delivered at least one value.
     */
    float[] magneticFieldValues = new float[3];
    float atmpressureValue;
    float proximityValue;
    float lightValue;

    /**
     * Microphone thread that sends blow events; startblow replaces it once it has left the NEW
     * state, because a Thread can run only once.
     */
    private BlowThread blowThread;//声音
    private int blowValue;
    private boolean isOpenBlow;

    /**
     * Wires everything in a fixed order. The WebView clients are created before createWebView,
     * which installs them. The WebView is created, scaled and loaded with the wrapped HTML, then
     * added to the ad view. The sensor manager is fetched before sensorInit queries it.
     * setSupports comes last, because it reads the sensor fields and currentWebView's context.
     */
    @SuppressWarnings("deprecation")
    public NativeSupport(MRAIDView view, Handler handler, String baseUrl, String html,
                         String[] supportedNativeFeatures, MRAIDViewListener listener,
                         MRAIDNativeFeatureListener nativeFeatureListener, int initialScale, String ratio) {
        this.handler = handler;
        this.mraidView = view;
        this.baseUrl = baseUrl;
        scale = initialScale;

        sdkVersion = Build.VERSION.SDK_INT;

        expandProperties = new ExpandProperties();
        orientationProperties = new OrientationProperties();
        resizeProperties = new ResizeProperties();

        nativeFeatureManager =
                new NativeFeatureManager(view.getContext(),
                        Arrays.asList(supportedNativeFeatures));

        // A non-Activity context falls back to UNSPECIFIED, which restoreOriginalOrientation will
        // later re-apply.
        if (mraidView.getContext() instanceof Activity) {
            originalRequestedOrientation =
                    ((Activity) mraidView.getContext()).getRequestedOrientation();
        } else {
            originalRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }


        MraidSupport.log(TAG, "originalRequestedOrientation " +
                getOrientationString(originalRequestedOrientation));

        this.listener = listener;
        this.nativeFeatureListener = nativeFeatureListener;

        mraidWebChromeClient = new MraidWebChromeClient();
        mraidWebViewClient = new MraidWebViewClient(this.mraidView, handler);

        webView = createWebView();

        currentWebView = webView;

        String dataToLoad;

        // Before KitKat the scale is applied inside this check and again just below; from KitKat
        // on only the unconditional call applies it.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            webView.setInitialScale(initialScale);
        }

        webView.setInitialScale(initialScale);

        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The ratio reaches the HTML wrapper only below KitKat and only when it is non-null;
        // otherwise the single-argument wrap is used.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            if (ratio != null) {
                dataToLoad = HtmlWrapper.wrap(html, ratio);
            } else {
                dataToLoad = HtmlWrapper.wrap(html);
            }
        } else {
            dataToLoad = HtmlWrapper.wrap(html);
        }
        // Loading with baseUrl makes relative resources in the ad resolve against it; no history
        // URL is kept.
        webView.loadDataWithBaseURL(baseUrl, dataToLoad, "text/html", "UTF-8", null  /* historyUrl */);
        LogUtil.LOG_D(dataToLoad);
        mraidView.addView(webView);
        // The sensor manager must exist before sensorInit, which asks it for every sensor type.
        sensorManager = (SensorManager) view.getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        sensorInit();
        // The microphone thread and its AudioRecord are created here, but recording starts only
        // when the page calls startblow.
        blowThread = new BlowThread();
        // Sends the capability JSON as message 2 right away, so the page learns which sensors
        // exist after load.
        setSupports();
    }

    /**
     * Creates a transparent close button and adds it to the given container. Only the expanded
     * container gets the default images, and only when useCustomClose is false; for the resized
     * container, or with custom close, the button has no image and is only a transparent touch
     * area. The new button replaces closeRegion, so setCloseRegionPosition must be called
     * afterwards to size and place it.
     */
    final void addCloseRegion(final View view) {
        closeRegion = new ImageButton(mraidView.getContext());
        closeRegion.setBackgroundColor(Color.TRANSPARENT);
        closeRegion.setOnClickListener(new CloseRegionClickListener(this));
        if (view == expandedView) {
            if (!expandProperties.useCustomClose) {
                // Images are read as classpath resources. Each stream is closed right after its
                // BitmapDrawable has decoded it.
                InputStream closeButtonNormalImageStream = this.getClass()
                        .getResourceAsStream("com.adchina.sdk.mraid.assets/drawable/close_button_normal.png");

                BitmapDrawable closeButtonNormalDrawable =
                        new BitmapDrawable(mraidView.getResources(),
                                closeButtonNormalImageStream);
                try {
                    closeButtonNormalImageStream.close();
                } catch (IOException e) {
                }

                InputStream closeButtonPressedImageStream = this.getClass()
                        .getResourceAsStream("com.adchina.sdk.mraid.assets/drawable/close_button_pressed.png");

                BitmapDrawable closeButtonPressedDrawable =
                        new BitmapDrawable(mraidView.getResources(),
                                closeButtonPressedImageStream);
                try {
                    closeButtonPressedImageStream.close();
                } catch (IOException e) {
                }


                // A negative state id matches when the pressed state is absent, so the normal
                // image shows unless the button is being pressed.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{-android.R.attr.state_pressed},
                        closeButtonNormalDrawable);
                states.addState(new int[]{android.R.attr.state_pressed},
                        closeButtonPressedDrawable);
                closeRegion.setImageDrawable(states);
                closeRegion.setScaleType(ImageView.ScaleType.CENTER_CROP);


            }
        }
        ((ViewGroup) view).addView(closeRegion);
    }

    /**
     * Picks the Activity's requested orientation from orientationProperties. A forceOrientation of
     * 0 or 1 wins. Otherwise allowOrientationChange unlocks rotation with UNSPECIFIED, and
     * otherwise the current orientation is locked. For example, allowOrientationChange false with
     * forceOrientation 2 while in landscape requests SCREEN_ORIENTATION_LANDSCAPE. The context is
     * cast to Activity without a check.
     */
    final void applyOrientationProperties() {
        MraidSupport.log(TAG, "applyOrientationProperties " + orientationProperties.allowOrientationChange
                + " " + orientationProperties.forceOrientationString());

        Activity activity = ((Activity) mraidView.getContext());

        boolean currentOrientationIsPortrait;
        // Any configuration that is not portrait, including an undefined one, counts as landscape
        // below.
        int currentOrientation = mraidView.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            currentOrientationIsPortrait = true;
        } else {
            currentOrientationIsPortrait = false;
        }
        MraidSupport.log(TAG, "currentOrientation " + (currentOrientationIsPortrait ? "portrait" : "landscape"));

        int newOrientation = originalRequestedOrientation;
        // forceOrientation: 0 竖屏, 1 横屏, 其他为不强制
        if (orientationProperties.forceOrientation == 0 || orientationProperties.forceOrientation == 1) {
            if (orientationProperties.forceOrientation == 0) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else if (orientationProperties.allowOrientationChange) {
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            if (currentOrientationIsPortrait) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
        activity.setRequestedOrientation(newOrientation);
    }

    /**
     * Combines the given accelerometer values with the last magnetic reading into a rotation
     * matrix. It turns that matrix into azimuth, pitch and roll in degrees, remaps them and fires
     * a deviceorientation event. The remapped azimuth goes out as beta, the negated pitch as gamma
     * and the roll as alpha.
     */
    final void calculateOrientation(float[] accelerometerValues) {
        float[] values = new float[9];
        SensorManager.getRotationMatrix(values, null, accelerometerValues,
                magneticFieldValues);
        SensorManager.getOrientation(values, orientationValues);

        //弧度转为角度
        orientationValues[0] = (float) Math.toDegrees(orientationValues[0]);
        orientationValues[1] = (float) Math.toDegrees(orientationValues[1]);
        orientationValues[2] = (float) Math.toDegrees(orientationValues[2]);

        // getOrientation yields azimuth in -180..180 degrees. Values from -180 to -90 become
        // abs(a) - 90, so -120 gives 30. All others become 270 - a, so 0 gives 270 and 90 gives
        // 180.
        if (-180 <= orientationValues[0] && orientationValues[0] <= -90) {
            orientationValues[0] = Math.abs(orientationValues[0]) - 90;
        } else {
            orientationValues[0] = 270 - orientationValues[0];
        }

        // Pitch is sign-flipped before being sent as gamma.
        orientationValues[1] = -orientationValues[1];

        String fireString = String.format(Locale.US, "if (typeof sdkDeviceInfo != 'undefined') "
                + "{sdkDeviceInfo.fireEvent('deviceorientation', "
                + "{ type:'deviceorientation', beta:%f, gamma:%f, alpha:%f });}void(0);", orientationValues[0],
                orientationValues[1], orientationValues[2]);
        fireEvent(fireString);

    }

    /**
     * Reverses expandHelper. It updates the state, removes the expanded container from the content
     * frame, restores orientation and window flags, and returns the WebView to its normal host
     * before posting ExpandedCloseTask. It needs an Activity context and a non-null expandedView.
     */
    final void closeFromExpanded() {
        // An interstitial in state 1 moves to state 4 and its current WebView is paused.
        // Otherwise, state 2 or 3 returns to 1; any other state is left unchanged.
        if (mraidView.getState() == 1 &&
                mraidView.isInterstitial() ) {
            mraidView.setState(4);
            pauseWebView(currentWebView);
        } else if (mraidView.getState() == 2 || mraidView.getState() == 3) {
            mraidView.setState(1);
        }

        isClosing = true;

        // The container is emptied first, so the WebView it held has no parent and can be added
        // back to mraidView below.
        expandedView.removeAllViews();
        ((FrameLayout) ((Activity) mraidView.getContext()).findViewById(
                android.R.id.content)).removeView(expandedView);

        expandedView = null;
        closeRegion = null;

        restoreOriginalOrientation();
        restoreOriginalScreenState();

        // With no second part, the primary WebView was moved into the container and now goes back
        // into mraidView. With a second part, that WebView loses its clients and is dropped, and
        // the shared clients are reinstalled on the primary WebView, which becomes current again.
        if (webViewPart2 == null) {
            mraidView.addView(webView);
        } else {
            webViewPart2.setWebChromeClient(null);
            webViewPart2.setWebViewClient(null);
            webViewPart2 = null;
            webView.setWebChromeClient(mraidWebChromeClient);
            webView.setWebViewClient(mraidWebViewClient);
            currentWebView = webView;
        }

        // The rest of the close work runs later on the handler as ExpandedCloseTask; isClosing is
        // already true by then.
        handler.post(new ExpandedCloseTask(this));
    }

    /**
     * Returns from resize to state 1. The resized container is removed and the primary WebView is
     * added back to mraidView before ResizedCloseTask is posted; resizedView must be non-null.
     */
    final void closeFromResized() {
        mraidView.setState(1);

        isClosing = true;

        removeResizeView();
        mraidView.addView(webView);

        handler.post(new ResizedCloseTask(this));
    }

    /**
     * 设置resize的相关属性
     */
    private void convertResizeDimensionsToPixels(String resizeDimensionsValues) throws Exception {
        // Each of width, height, offsetX, offsetY, customClosePosition and allowOffscreen is
        // required. A missing key or a number that is not an integer throws, and fields assigned
        // before the failure keep their new values. The numbers are stored unscaled;
        // setResizedViewSize and setResizedViewPosition scale them by the WebView zoom.
        JSONObject resizeDimensions = new JSONObject(resizeDimensionsValues);
        if (resizeDimensions != null) {
            String width = resizeDimensions.getString("width");
            // getString returns a JSON number in its text form, so 320 becomes "320" and then 320,
            // while 320.5 makes Integer.valueOf throw NumberFormatException.
            resizeProperties.width = Integer.valueOf(width);

            String height = resizeDimensions.getString("height");
            resizeProperties.height = Integer.valueOf(height);

            String offsetX = resizeDimensions.getString("offsetX");
            resizeProperties.offsetX = Integer.valueOf(offsetX);

            String offsetY = resizeDimensions.getString("offsetY");
            resizeProperties.offsetY = Integer.valueOf(offsetY);

            String customClosePosition =
                    resizeDimensions.getString("customClosePosition");
            resizeProperties.customClosePosition =
                    ResizeProperties.customClosePositionFromString(customClosePosition);

            String allowOffscreen = resizeDimensions.getString("allowOffscreen");
            // Only the text true, in any case, gives true; anything else, including 1, gives
            // false.
            resizeProperties.allowOffscreen = Boolean.parseBoolean(allowOffscreen);

            MraidSupport.log(TAG + "-JS callback", "setResizeProperties " + width +
                    " " + height + " " + offsetX + " " + offsetY +
                    " " + customClosePosition + " " + allowOffscreen);
        }
    }

    /**
     * Moves currentWebView into a new RelativeLayout with a close button and adds that layout over
     * the Activity content. currentWebView must have no parent at this point, because a View can
     * belong to only one parent. The button is added before it is positioned, because
     * setCloseRegionPosition sets the layout params of closeRegion.
     */
    final void expandHelper() {
        // Interstitials keep their current state; other ads move to state 2.
        if (!mraidView.isInterstitial()) {
            mraidView.setState(2);
        }
        expandedView = new RelativeLayout(mraidView.getContext());
        expandedView.addView(currentWebView);
        addCloseRegion(expandedView);
        setCloseRegionPosition(expandedView);

        RelativeLayout.LayoutParams lp;
        // A zero width or height means the container fills the content frame; otherwise both
        // values are used as pixel sizes. For example, 320 by 0 still gives MATCH_PARENT in both
        // directions.
        if (expandProperties.height == 0 ||
                expandProperties.width == 0) {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            lp = new RelativeLayout.LayoutParams(
                    expandProperties.width,
                    expandProperties.height);
        }

        ((Activity) mraidView.getContext()).addContentView(expandedView, lp);
        isExpandingFromDefault = true;
        // mraidView is notified with the WebView that is now inside the expanded container.
        mraidView.onExpanded(currentWebView);
    }

    /**
     * Records the window's full-screen flags and the visibility of the title bar or action bar,
     * hides the bar, and forces FLAG_FULLSCREEN. restoreOriginalScreenState can then undo each
     * change. The recorded values are overwritten on every call, so each call should be matched by
     * one restore before the next.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void forceFullScreen() {
        MraidSupport.log(TAG, "forceFullScreen");

        Activity activity = ((Activity) mraidView.getContext());

        isFullScreen = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

        // Tells mraidView whether this call is the one that makes the window full screen.
        if (!isFullScreen) {
            mraidView.setForcingFullScreen(true);
        } else {
            mraidView.setForcingFullScreen(false);
        }

        isForceNotFullScreen = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0;

        // -9 matches no View visibility constant, so the log shows UNKNOWN when no title bar is
        // found.
        origTitleBarVisibility = -9;

        ActionBar actionBar;
        // Action bars exist only from HONEYCOMB on; older versions go straight to the title bar
        // search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar = activity.getActionBar();
        } else {
            actionBar = null;
        }

        if (actionBar != null) {
            isActionBarShowing = actionBar.isShowing();
            actionBar.hide();
        } else {
            titleBar = null;
            // The parent of the title view is treated as the title bar. Without a title view,
            // findViewById returns null, the NullPointerException is swallowed, and titleBar stays
            // null.
            try {
                titleBar = (View) activity.findViewById(
                        android.R.id.title).getParent();
            } catch (NullPointerException npe) {
            }
            if (titleBar != null) {
                origTitleBarVisibility = titleBar.getVisibility();
                titleBar.setVisibility(View.GONE);
            }
        }

        MraidSupport.log(TAG, "isFullScreen " + isFullScreen);
        MraidSupport.log(TAG, "isForceNotFullScreen " + isForceNotFullScreen);
        MraidSupport.log(TAG, "isActionBarShowing " + isActionBarShowing);
        MraidSupport.log(TAG, "origTitleBarVisibility " +
                getVisibilityString(origTitleBarVisibility));

        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared after the
        // full-screen flag is added.
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    }

    /**
     * Maps the URL's extension to a MIME type; for example, a URL ending in .png gives image/png.
     * An unknown or missing extension gives null.
     */
    final String getMimeType(String uri) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extensionFromUrl = mime.getFileExtensionFromUrl(uri);
        return mime.getMimeTypeFromExtension(extensionFromUrl);
    }

    /**
     * Log label for a requested orientation. Values other than the three handled, such as
     * SCREEN_ORIENTATION_SENSOR, give UNKNOWN.
     */
    protected static String getOrientationString(int orient) {
        String s = "UNKNOWN";

        switch (orient) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                s = "LANDSCAPE";
                break;

            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                s = "PORTRAIT";
                break;

            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                s = "UNSPECIFIED";
                break;

        }

        return s;
    }

    /**
     * 读取 asset 文件内容
     */
    private String getStringFromFileUrl(String uri) {
        StringBuffer sb = new StringBuffer("");
        String content = "";
        String[] paths = uri.split("/");
        if (paths[3].equals("android_asset")) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader
                        (mraidView.getContext().getAssets().open(paths[4])));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
            } catch (IOException e) {
                MraidSupport.log("Error fetching file: " + e.getMessage());
            }
            content = sb.toString();
        } else {
            MraidSupport.log("Unknown location to fetch file content");
        }
        return content;
    }

    final String getStringFromUrl(String uri) {
        String string = null;


        if (uri.startsWith("file:///")) {
            string = getStringFromFileUrl(uri);
        } else {
            InputStream in = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(uri);
                urlConnection = (HttpURLConnection) url.openConnection();
                int responseCode = urlConnection.getResponseCode();
                MraidSupport.log(TAG, "response code " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    MraidSupport.log(TAG, "getContentLength " +
                            urlConnection.getContentLength());
                    in = urlConnection.getInputStream();
                    byte[] buffer = new byte[1500];
                    // 先收集全部字节再解码，避免多字节字符被截断
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int bytesRead = 0;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, bytesRead);
                    }
                    // The whole body is decoded once with the platform default charset, and
                    // 1500-byte reads are appended as they arrive.
                    string = new String(bytes.toByteArray());
                    MraidSupport.log(TAG, "getStringFromUrl ok, length=" +
                            string.length());
                }

                urlConnection.disconnect();
            } catch (IOException e) {
                string = null;
                MraidSupport.logError(TAG, "getStringFromUrl failed " +
                        e.getLocalizedMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ie) {
                    }
                }
            }
        }

        return string;
    }

    protected static String getVisibilityString(int v) {
        String s = "UNKNOWN";

        switch (v) {
            case View.GONE:
                s = "GONE";
                break;

            case View.INVISIBLE:
                s = "INVISIBLE";
                break;

            case View.VISIBLE:
                s = "VISIBLE";
                break;

            default:
                break;

        }

        return s;
    }

    //检测是否下载

    @SuppressWarnings("deprecation")
    @JavascriptInterface
    private boolean isDowload(String info) throws JSONException {
        // Returns true only when info is a JSON object whose event equals
        // Constants.EventType.DOWNLOAD_CLICK. Null or empty info gives false. Info that is not
        // JSON throws JSONException to the caller; open() catches it, so nothing is opened.
        if (!TextUtils.isEmpty(info)) {
            JSONObject json = new JSONObject(info);
            if (json.has("event")) {
                if (json.getInt("event") == Constants.EventType.DOWNLOAD_CLICK) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Registers the listener of each sensor found by sensorInit at SENSOR_DELAY_NORMAL and skips
     * sensors the device lacks. isSensorOpen turns repeated calls into no-ops until
     * unregisterSensor runs.
     */
    private void registerSensor() {
        LogUtil.LOG_D(TAG, "registerSensor");
        if (!isSensorOpen) {
            if (motionSensor != null && motionSensorListener != null) {
                sensorManager.registerListener(motionSensorListener, motionSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (temperatureSensor != null && temperatureSensorListener != null) {
                sensorManager.registerListener(temperatureSensorListener, temperatureSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (magneticfieldSensor != null && magneticfieldListener != null) {
                sensorManager.registerListener(magneticfieldListener, magneticfieldSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (atmpressureSensor != null && atmpressureListener != null) {
                sensorManager.registerListener(atmpressureListener, atmpressureSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (proximitySensor != null && proximityListener != null) {
                sensorManager.registerListener(proximityListener, proximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (lightSensor != null && lightListener != null) {
                sensorManager.registerListener(lightListener, lightSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (linearAccelerationSensor != null && linearAccelerationListener != null) {
                sensorManager.registerListener(linearAccelerationListener, linearAccelerationSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (gyroscopeSensor != null && gyroscopeListener != null) {
                sensorManager.registerListener(gyroscopeListener, gyroscopeSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            isSensorOpen = true;
        }
    }

    /**
     * Detaches resizedView from the Activity's content frame and clears both it and closeRegion;
     * resizedView must be non-null and the context an Activity.
     */
    final void removeResizeView() {
        resizedView.removeAllViews();
        ((FrameLayout) ((Activity) mraidView.getContext()).findViewById(
                android.R.id.content)).removeView(resizedView);

        resizedView = null;
        closeRegion = null;
    }

    /**
     * Puts back the orientation saved in the constructor, undoing applyOrientationProperties. It
     * calls setRequestedOrientation only when the value differs.
     */
    private void restoreOriginalOrientation() {
        MraidSupport.log(TAG, "restoreOriginalOrientation");

        Activity activity = (Activity) mraidView.getContext();
        if (activity.getRequestedOrientation() !=
                originalRequestedOrientation) {
            activity.setRequestedOrientation(originalRequestedOrientation);
        }
    }

    /**
     * Reverses forceFullScreen with the values it recorded. FLAG_FULLSCREEN is cleared only if the
     * window was not full screen before, and FLAG_FORCE_NOT_FULLSCREEN is added back only if it
     * was set.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void restoreOriginalScreenState() {
        Activity activity = ((Activity) mraidView.getContext());
        if (!isFullScreen) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (isForceNotFullScreen) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // A previously visible action bar is shown again. Otherwise, a found title bar gets its
        // saved visibility.
        if (isActionBarShowing) {
            activity.getActionBar().show();
        } else if (titleBar != null) {
            titleBar.setVisibility(origTitleBarVisibility);
        }
    }

    /**
     * 初始化传感器
     */
    @SuppressWarnings("deprecation")
    private void sensorInit() {
        // getDefaultSensor returns null for a type the device lacks. A null field means
        // registerSensor skips that sensor and setSupports reports it as false.
        motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // TYPE_AMBIENT_TEMPERATURE is used from ICE_CREAM_SANDWICH on; older versions use the
        // deprecated TYPE_TEMPERATURE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        } else {
            temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
        }
        magneticfieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        atmpressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // Linear acceleration is only queried above GINGERBREAD; on older versions the field stays
        // null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }

        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    /**
     * Sizes closeRegion to 50 dp in pixels; at density 2.0 that is 100 by 100. It is aligned top
     * right in the expanded view, or by customClosePosition in the resized view. closeRegion must
     * already exist, and a view that is neither container gets the size but no alignment rule.
     */
    final void setCloseRegionPosition(View view) {
        int size =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        CLOSE_REGION_SIZE,
                        mraidView.getDisplayMetrics());

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(size, size);

        if (view == expandedView) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (view == resizedView) {
            // 水平位置
            switch (resizeProperties.customClosePosition) {
                // Codes 0 to 6 are split into one horizontal rule and one vertical rule. For
                // example, 6 adds ALIGN_PARENT_RIGHT and ALIGN_PARENT_BOTTOM, and 3 adds both
                // centering rules. Any other code adds no rule, which leaves the button at the
                // container's top left.
                case 0: // 左上
                case 4: // 左下
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 1: // 上中
                case 5: // 下中
                case 3: // 居中
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case 2: // 右上
                case 6: // 右下
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                default:
                    break;
            }
            // 垂直位置
            switch (resizeProperties.customClosePosition) {
                case 0:
                case 1:
                case 2:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 3:
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 4:
                case 5:
                case 6:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                default:
                    break;
            }
        }

        closeRegion.setLayoutParams(layoutParams);
    }

    final void setResizedViewSize() {
        MraidSupport.log(TAG, "setResizedViewSize");
        int corWidth = resizeProperties.width;
        int corHeight = resizeProperties.height;
        Log.d(TAG, "setResizedViewSize " +
                corWidth + "x" + corHeight);
        // Width and height are scaled by the WebView's current zoom through
        // AdResourceUtil.scaleValue, and FrameLayout params are set that setResizedViewPosition
        // later reads back. resizedView must be non-null.
        corWidth = AdResourceUtil.scaleValue(corWidth, webView.getScale());
        corHeight = AdResourceUtil.scaleValue(corHeight, webView.getScale());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(corWidth, corHeight);

        resizedView.setLayoutParams(lp);
    }

    /**
     * 发短信
     */
    @JavascriptInterface
    private void sms(String url) {
        // The URL is passed as received, with an empty info string.
        nativeFeatureListener.mraidNativeFeatureSendSms(url,"");
    }

    /**
     * Mirror of registerSensor. It removes each listener that was registered and clears
     * isSensorOpen, so a later opensensor registers again; a call while closed does nothing.
     */
    private void unregisterSensor() {
        LogUtil.LOG_D(TAG, "unregisterSensor");
        if (isSensorOpen) {
            if (motionSensor != null && motionSensorListener != null) {
                sensorManager.unregisterListener(motionSensorListener, motionSensor);
            }
            if (temperatureSensor != null && temperatureSensorListener != null) {
                sensorManager.unregisterListener(temperatureSensorListener, temperatureSensor);
            }
            if (magneticfieldSensor != null && magneticfieldListener != null) {
                sensorManager.unregisterListener(magneticfieldListener, magneticfieldSensor);
            }
            if (atmpressureSensor != null && atmpressureListener != null) {
                sensorManager.unregisterListener(atmpressureListener, atmpressureSensor);
            }
            if (proximitySensor != null && proximityListener != null) {
                sensorManager.unregisterListener(proximityListener, proximitySensor);
            }
            if (lightSensor != null && lightListener != null) {
                sensorManager.unregisterListener(lightListener, lightSensor);
            }
            if (linearAccelerationSensor != null && linearAccelerationListener != null) {
                sensorManager.unregisterListener(linearAccelerationListener, linearAccelerationSensor);
            }
            if (gyroscopeSensor != null && gyroscopeListener != null) {
                sensorManager.unregisterListener(gyroscopeListener, gyroscopeSensor);
            }
            isSensorOpen = false;
        }
    }

    /**
     * Decodes the URL once and opens it in the in-app browser. An empty result still calls the
     * browser with an empty URL, and nothing happens without a native-feature listener.
     */
    @JavascriptInterface
    public void adclick(String url) {
        if (nativeFeatureListener != null) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
                if (url.length() > 0) {
                    nativeFeatureListener.mraidNativeFeatureOpenBrowser(url,"");
                } else {
                    nativeFeatureListener.mraidNativeFeatureOpenBrowser("","");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void addbookmark(String content) {
        // The content is passed on without URL-decoding.
        LogUtil.LOG_D(TAG, "addbookmark");
        nativeFeatureListener.mraidNativeFeatureAddBookmark(content);
    }

    @JavascriptInterface
    public void addcalendar(String jsonVal) {

        if (nativeFeatureListener != null) {
            try {
                // The payload is decoded once, and the resulting JSON text is passed on without
                // being parsed here.
                jsonVal = URLDecoder.decode(jsonVal, "UTF-8");
                nativeFeatureListener.mraidNativeFeatureAddCalendar(jsonVal);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to storePicture, so the argument must be the same URL-encoded JSON with a url key.
     */
    @JavascriptInterface
    public void addpicture(String url) {
        LogUtil.LOG_D(TAG, "addPicture");
        storePicture(url);
    }

    @JavascriptInterface
    public void close() {
        // JavaScript bridge calls run on a WebView background thread, so the close is posted to
        // the handler as a CloseTask instead of touching views here.
        MraidSupport.log(TAG + "-JS callback", "close");
        handler.post(new CloseTask(this));
    }

    @JavascriptInterface
    public void closesensor(String content) {
        LogUtil.LOG_D(TAG, "closesensor");
        // The argument is ignored; all registered sensors are released together.
        unregisterSensor();//注销传感器

    }

    @JavascriptInterface
    public void closeweb(String url) {
        LogUtil.LOG_D(TAG, "closeweb");
        // Calls the view listener's close directly instead of posting CloseTask.
        listener.mraidViewClose(mraidView);
    }

    @JavascriptInterface
    public void createCalendarEvent(final String eventJSON) {
        // Unlike addcalendar, the event JSON is passed without decoding and with an empty info
        // string.
        MraidSupport.log(TAG + "-JS callback",
                "createCalendarEvent " + eventJSON);
        if (nativeFeatureListener != null) {
            nativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(eventJSON,"");
        }
    }

    /**
     * Builds a WebView for ads: transparent, without scroll bars, with JavaScript enabled and with
     * touch and download listeners bound to this object. It installs the shared clients and
     * extends the user agent. The constructor calls it once for the primary WebView, and
     * subclasses can override it because it is protected.
     */
    protected WebView createWebView() {
        WebView webView = new NativeWebView(this, mraidView.getContext());
        webView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Wide viewport is turned off only below KitKat, where the HTML is also wrapped with the
        // ratio.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setUseWideViewPort(false);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setFocusableInTouchMode(false);
        webView.setOnTouchListener(new WebTouchListener(this));
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(mraidWebChromeClient);
        webView.setWebViewClient(mraidWebViewClient);

        // The bridge is registered only from JELLY_BEAN_MR1 on, where only methods marked
        // @JavascriptInterface can be reached from the page; older versions get no bridge object.
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, JSTOJAVA);
        }
        //设置UA
        String userAgentString = webView.getSettings().getUserAgentString();
        // The default user agent stays intact, with the suffix added after a semicolon.
        webView.getSettings().setUserAgentString(userAgentString + ";" + uaAdd);
        return webView;
    }

    /**
     * The argument is ignored. Clearing the flag lets the thread finish its current 20 ms step,
     * then stop and release the recorder.
     */
    @JavascriptInterface
    public void endblow(String content) {
        LogUtil.LOG_D(TAG, "endblow");
        isOpenBlow = false;
        blowThread.stopBlowing();

    }

    /**
     * The payload is URL-encoded JSON with a url key and optional info. A missing url or invalid
     * JSON aborts without any change. The request is also ignored unless an interstitial is in
     * state 0, or a non-interstitial is in state 1 or 3.
     */
    @JavascriptInterface
    public void expand(String values) {
        String url = null;
        try {
            values = URLDecoder.decode(values, "UTF-8");
            JSONObject json = new JSONObject(values);
            url = URLDecoder.decode(json.getString("url"), "UTF-8");
            if (json.has("info")) {
                json.getString("info");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        MraidSupport.log(TAG + "-JS callback", "expand " +
                (url != null ? url : "(1-part)"));

        if ((mraidView.isInterstitial() &&
                mraidView.getState() != 0)
                ||
                (!mraidView.isInterstitial() &&
                        mraidView.getState() != 1 &&
                        mraidView.getState() != 3)) {
            // 当前状态不允许展开
            return;
        } else if (TextUtils.isEmpty(url)) {
            // An empty url posts ExpandFallbackTask to the handler instead of fetching a second
            // part.
            handler.post(new ExpandFallbackTask(this));
        } else {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return;
            }

            // URLs without an http or https scheme are appended to baseUrl as they are. For
            // example, a baseUrl ending in /ad/ followed by p2.html gives a path ending in
            // /ad/p2.html.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = baseUrl + url;
            }
            // ContentFetchTask runs on its own thread named 2-part-content rather than on the
            // handler or the bridge thread.
            new Thread(new ContentFetchTask(this, url), "2-part-content").start();
        }

    }

    /**
     * Wraps a script in a Message with what 1 and sends it to the handler. Sensor callbacks, the
     * microphone thread and bridge calls therefore all deliver events on the handler's thread in
     * the order they were sent.
     */
    public void fireEvent(String events) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = events;
        handler.sendMessage(msg);
    }

    protected WebView getCurrentWebView() {
        return currentWebView;
    }

    protected MRAIDNativeFeatureListener getMRAIDNativeFeatureListener() {
        return nativeFeatureListener;
    }

    protected MRAIDViewListener getMRAIDViewListener() {
        return listener;
    }

    protected NativeFeatureManager getNativeFeatureManager() {
        return nativeFeatureManager;
    }

    /**
     * Reports whether a close has started; both close paths set it, and only setClosing changes it
     * afterwards.
     */
    protected boolean isClosing() {
        return isClosing;
    }

    protected boolean isExpandingFromDefault() {
        return isExpandingFromDefault;
    }

    protected boolean isExpandingPart2() {
        return isExpandingPart2;
    }

    @JavascriptInterface
    public void loadsdkinfo(String content) {
        // The argument is ignored; the capability JSON is sent again.
        LogUtil.LOG_D(TAG, "loadsdkinfo");
        setSupports();
    }

    /**
     * The payload is URL-encoded JSON with url, an optional issystem and an optional info. The url
     * value is decoded a second time after parsing, and info is also kept in openInfo. Nothing
     * happens without a native-feature listener or when parsing fails.
     */
    @JavascriptInterface
    public void open(String uri) {

        LogUtil.LOG_D(TAG, " JavascriptInterface open :" + uri);
        String url = null;
        String info = null;
        String isSystem = "";
        try {
            uri = URLDecoder.decode(uri, "UTF-8");
            JSONObject json = new JSONObject(uri);
            url = URLDecoder.decode(json.getString("url"), "UTF-8");

            if (json.has("issystem")) {
                isSystem = json.getString("issystem");//判断是否使用系统浏览器打开
            }

            if (json.has("info")) {
                info = json.getString("info");
                openInfo = info;
            }

            MraidSupport.log(TAG + "-JS callback", "open " + url);
            if (nativeFeatureListener != null) {
                // Only an issystem of exactly false, in any case, routes by scheme: sms, tel and
                // mailto prefixes go to their native handlers, a download click posts
                // DownloadTask, and anything else opens the in-app browser. For example, url
                // tel:123 with issystem false reaches mraidNativeFeatureCallTel, while the same
                // URL without issystem opens the system browser.
                if (isSystem.equalsIgnoreCase("false")) {
                    if (url.startsWith("sms")) //调用手机发送短信
                    {
                        nativeFeatureListener.mraidNativeFeatureSendSms(url, info);
                    } else if (url.startsWith("tel")) { //调用拨号界面
                        nativeFeatureListener.mraidNativeFeatureCallTel(url, info);

                    } else if (url.startsWith("mailto")) //调用发邮件
                    {
                        nativeFeatureListener.mraidNativeFeatureSendMail(url, info);
                    } else if (isDowload(info)) //下载
                    {
                        // Downloads are handed to the handler as a DownloadTask instead of a
                        // listener call.
                        handler.post(new DownloadTask(this, url));
                    } else {
                        nativeFeatureListener.mraidNativeFeatureOpenBrowser(url, info);
                    }
                } else {
                    nativeFeatureListener.mraidNativeFeatureOpenSystemBrowser(url);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openbysystem(String url) {
        // The payload is URL-encoded JSON. Its url is decoded once more with the platform default
        // charset and opened in the system browser; without a url key, nothing happens.
        try {
            url = URLDecoder.decode(url, "UTF-8");
            JSONObject json = new JSONObject(url);
            if (json.has("url")) {
                url = json.getString("url");
                url = URLDecoder.decode(url);
                nativeFeatureListener.mraidNativeFeatureOpenSystemBrowser(url);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void opencrazy(String info) {
        // Expects the same payload as open and follows the same routing.
        LogUtil.LOG_D(TAG, "opencrazy");
        open(info);
    }

    @JavascriptInterface
    public void opensensor(String content) {
        LogUtil.LOG_D(TAG, "opensensor");
        // The argument is ignored; every available sensor is registered at once.
        registerSensor();//注册传感器
    }

    @JavascriptInterface
    public void openvideo(String url) {
        // Takes a plain, undecoded URL, not the JSON payload that playVideo expects; an empty
        // string is ignored.
        if (!url.isEmpty()) {
            nativeFeatureListener.mraidNativeFeaturePlayVideo(url, "");
        }
    }

    @JavascriptInterface
    public void openweb(String url) {
        LogUtil.LOG_D(TAG, "openweb :" + url);
        // Takes a plain, undecoded URL and opens it in the in-app browser; an empty string is
        // ignored.
        if (!url.isEmpty()) {
            nativeFeatureListener.mraidNativeFeatureOpenBrowser(url, "");
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void pauseWebView(WebView webView) {
        MraidSupport.log(TAG, "pauseWebView " + webView.toString());
        // WebView.onPause exists only from HONEYCOMB on; older versions unload the page by loading
        // about:blank instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        } else {
            webView.loadUrl("about:blank");
        }
    }

    @JavascriptInterface
    public void playVideo(String uri) {
        String url = null;
        String info = null;
        try {
            // The payload is URL-encoded JSON with a url, decoded again after parsing, and an
            // optional info. A missing url or invalid JSON is printed and nothing plays.
            uri = URLDecoder.decode(uri, "UTF-8");
            JSONObject json = new JSONObject(uri);
            url = URLDecoder.decode(json.getString("url"), "UTF-8");

            if (json.has("info")) {
                info = json.getString("info");

            }

            MraidSupport.log(TAG + "-JS callback", "playVideo " + url);

            if (nativeFeatureListener != null) {
                nativeFeatureListener.mraidNativeFeaturePlayVideo(url, info);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void resize() {
        MraidSupport.log(TAG + "-JS callback", "resize");

        // The view listener decides, from the last values stored by setResizeProperties, whether
        // the resize happens. Only a true return posts ResizeTask, and with no listener nothing
        // happens.
        if (listener != null) {
            if (listener.mraidViewResize(mraidView,
                    resizeProperties.width,
                    resizeProperties.height,
                    resizeProperties.offsetX,
                    resizeProperties.offsetY)) {
                handler.post(new ResizeTask(this));
            }
        }
    }

    protected void setClosing(boolean isClosing) {
        this.isClosing = isClosing;
    }

    @JavascriptInterface
    public void setExpandProperties(String properties) {
        LogUtil.LOG_D(TAG + "-JS callback", "setExpandProperties:" + properties);
        // Only keys that are present overwrite their fields, in the order height, width,
        // useCustomClose, isModal. A value of the wrong type throws, and fields set before it keep
        // their new values. expandHelper later uses width and height as pixels, where 0 means
        // fill.
        try {
            properties = URLDecoder.decode(properties, "UTF-8");
            JSONObject json = new JSONObject(properties);
            if (json.has("height")) {
                expandProperties.height = json.getInt("height");
            }
            if (json.has("width")) {
                expandProperties.width = json.getInt("width");
            }
            if (json.has("useCustomClose")) {
                expandProperties.useCustomClose = json.getBoolean("useCustomClose");
            }
            if (json.has("isModal")) {
                expandProperties.isModal = json.getBoolean("isModal");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected void setExpandingFromDefault(boolean isExpandingFromDefault) {
        this.isExpandingFromDefault = isExpandingFromDefault;
    }

    protected void setExpandingPart2(boolean isExpandingPart2) {
        this.isExpandingPart2 = isExpandingPart2;
    }

    @SuppressWarnings("boxing")
    @JavascriptInterface
    public void setOrientationProperties(
            Map<String, String> props) {
        // A missing or non-true allowOrientationChange parses as false.
        boolean allowOrientationChange =
                Boolean.parseBoolean(props.get("allowOrientationChange"));

        String forceOrientationString = props.get("forceOrientation");

        MraidSupport.log(TAG + "-JS callback", "setOrientationProperties " +
                allowOrientationChange + " " + forceOrientationString);

        // The values are stored only when one of them differs from the current ones. They are
        // applied right away only for interstitials or in state 2.
        if (orientationProperties.allowOrientationChange != allowOrientationChange ||
                orientationProperties.forceOrientation !=
                        OrientationProperties.forceOrientationFromString(forceOrientationString)) {
            orientationProperties.allowOrientationChange = allowOrientationChange;
            orientationProperties.forceOrientation =
                    OrientationProperties.forceOrientationFromString(forceOrientationString);

            if (mraidView.isInterstitial() ||
                    mraidView.getState() == 2) {

                applyOrientationProperties();
            }
        }
    }

    @JavascriptInterface
    public void setResizeProperties(String properties) {
        // Any failure, such as a missing key or a bad number, is caught and printed; fields set
        // before the failure keep their new values.
        try {
            properties = URLDecoder.decode(properties, "UTF-8");
            convertResizeDimensionsToPixels(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setResizedViewPosition() {
        MraidSupport.log(TAG, "setResizedViewPosition");
        // Places resizedView at mraidView's default position plus the scaled offsets. If the
        // resulting rectangle differs from the current position, it writes the new rectangle and
        // tells the page through setCurrentPosition. For example, a default left of 10 and a
        // scaled offsetX of 40 give leftMargin 50, and right becomes 50 plus the scaled width.
        // resizedView must already hold FrameLayout params, as setResizedViewSize sets them.
        if (resizedView != null) {
            int corWidth = resizeProperties.width;
            int corHeight = resizeProperties.height;
            int corOffsetX = resizeProperties.offsetX;
            int corOffsetY = resizeProperties.offsetY;
            corWidth = AdResourceUtil.scaleValue(corWidth, webView.getScale());
            corHeight = AdResourceUtil.scaleValue(corHeight, webView.getScale());
            corOffsetX = AdResourceUtil.scaleValue(corOffsetX, webView.getScale());
            corOffsetY = AdResourceUtil.scaleValue(corOffsetY, webView.getScale());
            int left = mraidView.getDefaultPosition().left
                    + corOffsetX;
            int top = mraidView.getDefaultPosition().top
                    + corOffsetY;

            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) resizedView.getLayoutParams();

            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;

            resizedView.setLayoutParams(layoutParams);

            // The comparison keeps the page from being notified when nothing moved or changed
            // size.
            if (left != mraidView.getCurrentPosition().left
                    ||
                    top != mraidView.getCurrentPosition().top
                    ||
                    corWidth != mraidView.getCurrentPosition().width()
                    ||
                    corHeight != mraidView.getCurrentPosition().height()) {
                mraidView.getCurrentPosition().left = left;
                mraidView.getCurrentPosition().top = top;
                mraidView.getCurrentPosition().right = left + corWidth;
                mraidView.getCurrentPosition().bottom = top + corHeight;

                mraidView.getJavascriptSupport().setCurrentPosition();
            }
        }
    }

    @JavascriptInterface
    public void setShareContent(String urlInfo) {
        // Requires title, text and a content object with type, url, thumbnail and clickurl; a
        // missing key is logged as a JSONException.
        try {
            urlInfo = URLDecoder.decode(urlInfo, "utf-8");
            JSONObject jsonObject = new JSONObject(urlInfo);
            jsonObject.getString("title");// 分享标题
            jsonObject.getString("text");// 分享文案
            JSONObject contentJsonObject = jsonObject.getJSONObject("content");
            contentJsonObject.getString("type");// content 内容属于什么文件
            contentJsonObject.getString("url");// 文件的地址
            contentJsonObject.getString("thumbnail");// 文件的缩略图地址
            contentJsonObject.getString("clickurl");// 点击跳转的链接
        } catch (UnsupportedEncodingException e) {
            LogUtil.LOG_E(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.LOG_E(TAG, e.getMessage());
        }
    }


    /**
     * 调用js函数，传入支持的sensor的json串
     */
    @SuppressWarnings("deprecation")
    public void setSupports() {
        // Availability comes from the fields set by sensorInit. deviceorientation is reported
        // whenever an accelerometer exists, blow is always true, and vibrate is true when the
        // vibrator service is returned. currentWebView must already be set, since its context is
        // used.
        boolean motion, temperature, magneticField, atmPressure, proximity, vibrate, orientation, light;

        motion = null != motionSensor;
        temperature = null != temperatureSensor;
        magneticField = null != magneticfieldSensor;
        atmPressure = null != atmpressureSensor;
        proximity = null != proximitySensor;
        light = null != lightSensor;
        orientation = null != motionSensor;
        Vibrator mVibrator = (Vibrator) currentWebView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrate = mVibrator != null;


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("devicemotion", motion);
            jsonObject.put("deviceorientation", orientation);
            jsonObject.put("temperature", temperature);//温度
            jsonObject.put("atmpressure", atmPressure);
            jsonObject.put("deviceproximity", proximity);
            jsonObject.put("devicelight", light);
            jsonObject.put("devicemagneticfield", magneticField);
            jsonObject.put("blow", true);
            jsonObject.put("vibrate", vibrate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as message 2 carrying a call of sdkDeviceInfo.setSupports with the JSON object,
        // such as {"devicemotion":true,...}.
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = "sdkDeviceInfo.setSupports(" + jsonObject.toString() + ")";
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void startblow(String content) {
        LogUtil.LOG_D(TAG, "startblow");
        isOpenBlow = true;
        // A Thread can be started only once, so any thread that has left the NEW state is replaced
        // by a fresh BlowThread, which also opens a new AudioRecord, before starting.
        if (blowThread.getState() != Thread.State.NEW) {
            blowThread = new BlowThread();
        }
        blowThread.startBlowing();
    }

    @JavascriptInterface
    public void storePicture(String uri) {
        String info = null;
        String url = null;
        try {
            // The payload is URL-encoded JSON with a url, decoded again after parsing, and an
            // optional info; a missing url or invalid JSON is printed and nothing is stored.
            uri = URLDecoder.decode(uri, "UTF-8");
            JSONObject json = new JSONObject(uri);
            url = URLDecoder.decode(json.getString("url"), "UTF-8");
            if (json.has("info")) {
                info = json.getString("info");
            }

            MraidSupport.log(TAG + "-JS callback", "storePicture " + url);

            if (nativeFeatureListener != null) {
                nativeFeatureListener.mraidNativeFeatureStorePicture(url, info);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void supports(String jsonVal) {
        // The argument is ignored; the capability JSON is sent again.
        LogUtil.LOG_D(TAG, "supports");
        setSupports();
    }

    @JavascriptInterface
    public void useCustomClose(String useCustomClose) {
        MraidSupport.log(TAG + "-JS callback", "useCustomClose " + useCustomClose);
        // Anything other than true, in any case, turns custom close off. It takes effect the next
        // time addCloseRegion builds the close button for an expand.
        expandProperties.useCustomClose = Boolean.parseBoolean(useCustomClose);
    }

    /**
     * 震动
     */
    @JavascriptInterface
    public void vibrate(String timeMs) {
        if (nativeFeatureListener != null) {
            try {
                // The decoded duration is passed on as a string, without being parsed here.
                timeMs = URLDecoder.decode(timeMs, "UTF-8");
                nativeFeatureListener.mraidNativeFeatureVibrate(timeMs);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 陀螺仪传感器的listener
     */
    SensorEventListener gyroscopeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Raw rates on the three axes go out as orientation_x, orientation_y and orientation_z
            // of a deviceorientation event, not as angles.
            gyroscopeValues = event.values;
            if (handler != null && gyroscopeValues != null) {
                String fireString = String.format(Locale.US, "if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('deviceorientation', {type:'deviceorientation', orientation_x:%f," +
                        "orientation_y:%f,orientation_z:%f });}void(0);",
                        gyroscopeValues[0], gyroscopeValues[1], gyroscopeValues[2]);
                fireEvent(fireString);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * 线性加速度的listener
     */
    SensorEventListener linearAccelerationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            linearAccelerationValues = event.values;

            if (handler != null) {

                // Sent as devicemotion with x, y and z plus a fixed abs of 1 and interval of 500,
                // whatever the real sample rate is.
                String fireString = String.format(Locale.US, "if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('devicemotion', " +
                        "{ type:'devicemotion', x:%f, y:%f, z:%f, abs:1, interval:500 });}void(0);", linearAccelerationValues[0], linearAccelerationValues[1],
                        linearAccelerationValues[2]);
                fireEvent(fireString);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 加速度传感器的listener
     */
    SensorEventListener motionSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            motionValues = event.values;
            // Readings with fewer than three values are dropped, because the format below reads
            // three elements.
            if (motionValues.length < 3) {
                return;
            }

            if (handler != null) {

                // Acceleration including gravity is reported; rotationRate is always null and
                // interval is fixed at 10.
                String fireString = String.format(Locale.US, "if (typeof sdkDeviceInfo != 'undefined') { " +
                                "sdkDeviceInfo.fireEvent('devicemotion', " +
                                "{ type:'devicemotion', accelerationIncludingGravity:" +
                                "{x:%f, y:%f, z:%f}, rotationRate:{alpha:null, beta:null, gamma:null}, interval:10 });}" +
                                "void(0);",
                        motionValues[0], motionValues[1], motionValues[2]);

                fireEvent(fireString);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 磁场的Listener
     */
    SensorEventListener magneticfieldListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Stored first, so calculateOrientation uses the newest field. The event values are
            // divided by 100, so 45.0 is sent as 0.45.
            magneticFieldValues = event.values;

            if (handler != null) {
                String fireString = String.format(Locale.US, "if (typeof sdkDeviceInfo != 'undefined') "
                        + "{sdkDeviceInfo.fireEvent('devicemagneticfield', "
                        + "{ type:'devicemagneticfield', x:%f, y:%f, z:%f })};",
                        magneticFieldValues[0] / 100f, magneticFieldValues[1] / 100f,
                        magneticFieldValues[2] / 100f);

                fireEvent(fireString);

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 温度改变的listener
     */
    SensorEventListener temperatureSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only the first value is used, and it is sent quoted, so the page receives a string
            // such as "23.5".
            tempValue = event.values[0];
            if (handler != null) {

                String fireString = "if (typeof sdkDeviceInfo != 'undefined') "
                        + "{sdkDeviceInfo.fireEvent('temperature',{ "
                        + "type:'temperature', value:\"" + tempValue + "\" });}"
                        + "void(0);";
                fireEvent(fireString);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 大气压强改变的listener
     */

    SensorEventListener atmpressureListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only the first value is used, and it is sent quoted as a string, like temperature.
            atmpressureValue = event.values[0];

            String fireString = "if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('atmpressure',"
                    + "{type:'atmpressure', value:\"" + atmpressureValue + "\"});}void(0);";
            fireEvent(fireString);

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 距离传感器的监听器，变化时的监听
     */
    SensorEventListener proximityListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The first value is sent quoted as a string in an event named proximity.
            proximityValue = event.values[0];
            String fireString = "if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('proximity', "
                    + "{type:'proximity', value:\"" + proximityValue + "\" })}void(0);";
            fireEvent(fireString);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 光线传感器的监听器，变化时的监听
     */
    SensorEventListener lightListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The first value is sent quoted as a string in a devicelight event.
            lightValue = event.values[0];
            String fireString = "if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('devicelight',"
                    + "{type:'devicelight', value:\"" + lightValue + "\"});}void(0);";
            fireEvent(fireString);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 内部类，监听声音
     */
    public class BlowThread extends Thread {
        /**
         * Replaced in the constructor by AudioRecord's minimum buffer size for 8000 Hz mono
         * 16-bit; it is also the size of each read.
         */
        private int bufferSize = 100;
        private int sampleRate = 8000;
        private int loopCount = 1;
        /**
         * Volatile because endblow clears it from the bridge thread while run() polls it on this
         * thread.
         */
        private volatile boolean isRunning = false;
        private AudioRecord audioRecord;

        /**
         * The recorder is created here, so every BlowThread, including the one built in the
         * NativeSupport constructor, opens its own AudioRecord on the microphone.
         */
        public BlowThread() {
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        public void startBlowing() {
            if (!isRunning) {
                // The flag is set before start(), so run() sees true on its first check; a second
                // call while running does nothing.
                this.isRunning = true;
                this.start();
            }
        }

        public void stopBlowing() {
            if (this.isRunning) {
                this.isRunning = false;
            }
        }

        @Override
        public void run() {
            // Records until isRunning is cleared. Every 20 ms it reads one buffer and fires a blow
            // event with its energy, then it stops and releases the recorder, so the same thread
            // cannot record again.
            try {
                audioRecord.startRecording();
                byte[] buffer = new byte[bufferSize];
                while (isRunning) {
                    loopCount++;
                    sleep(20);
                    // r is the number of bytes read plus one. The sum squares each signed byte of
                    // the whole buffer on its own. For example, 640 bytes read gives r = 641, and
                    // a sum of 64100 gives a value of 100.
                    int r = audioRecord.read(buffer, 0, bufferSize) + 1;
                    int v = 0;
                    for (int i = 0; i < buffer.length; i++) {
                        v += buffer[i] * buffer[i];
                    }

                    blowValue = Integer.valueOf(v / r);

                    if (handler != null) {
                        String fireString = "javascript:if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('blow',"
                                + "{ \"type\":\"blow\",value:\"" + blowValue + "\"})}";
                        fireEvent(fireString);
                    }
                }
                audioRecord.stop();
                audioRecord.release();
                bufferSize = 100;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
