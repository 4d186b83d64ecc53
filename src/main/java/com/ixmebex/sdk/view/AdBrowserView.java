/*
 * Runs a full-screen in-app browser activity. onResume reads the target URL and flags from the
 * launching intent, builds a vertical content layout holding a root layout with the WebView and a
 * centered loading GIF, and loads the URL only when the WebView was just created. A background
 * thread loads the toolbar background and button bitmaps into shared fields, then posts message 0
 * to a handler, which rebuilds the bottom toolbar from them on the main thread. Static listeners
 * are notified on resume and again on close, then cleared; closing releases the WebView, the
 * loading view and any fullscreen custom view before finishing.
 */
package com.ixmebex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.conListener.AdLaunchListener;
import com.ixmebex.sdk.conListener.BrowserCloseListener;
import com.ixmebex.sdk.conListener.BrowserResumeListener;
import com.ixmebex.sdk.controller.AdController;
import com.ixmebex.sdk.utils.AdResourceUtil;
import com.ixmebex.sdk.utils.common.BrowserActionUtil;
import com.ixmebex.sdk.utils.common.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;

public class AdBrowserView extends Activity implements DownloadListener {

	/**
	 * Set from the "isopenweb" extra whenever extras exist; when true this instance registers
	 * itself as AdController.browserView, and releaseResources clears that reference again. Being
	 * static, it is shared by all instances.
	 */
	public static boolean openWeb = false;

	/**
	 * Created lazily by showLoadingGif and released and nulled by hideLoadingGif, so null means no
	 * loading indicator is showing.
	 */
	private GifImageView loadingView = null;

	/**
	 * Fullscreen view handed over by the chrome client; non-null only while it is shown, and its
	 * callback must be told when it is hidden.
	 */
	private View customView;
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;

	public WebView webView;

	private FrameLayout webWrapper;
	private FrameLayout webContainer;
	protected RelativeLayout rootLayout;

	/**
	 * Answered and cleared in onActivityResult for request code 1; filePath is the fallback file
	 * used when the result carries no data.
	 */
	private ValueCallback<Uri> fileUploadCallback;
	private String filePath;

	/**
	 * Overwritten by the "istransparent" extra whenever extras exist, so it is false if extras are
	 * present without that key; read only when the WebView is first built.
	 */
	private boolean transparent = true;

	LinearLayout contentLayout;
	LinearLayout buttonLayout;
	LinearLayout toolbarLayout;
	RelativeLayout toolbarContainer;
	ImageButton backButton;
	ImageButton goButton;
	ImageButton finishButton;

	/**
	 * Filled by ResourceLoadThread off the main thread and read by setupToolbar; a toolbar built
	 * before the thread finishes uses whatever values are present, possibly null.
	 */
	Drawable backgroundDrawable;
	Bitmap backBitmap;
	Bitmap finishBitmap;
	Bitmap goBitmap;

	/**
	 * Both set in onCreate to 48 dp in pixels; used for the toolbar height and to shrink the root
	 * layout.
	 */
	int buttonHeight;
	int buttonWidth;

	// 存储传入的信息//
	private String info = null;
	/**
	 * Static so they can be set before the activity starts; releaseResources notifies and clears
	 * all three, so each registration lasts for one browser session.
	 */
	private static AdLaunchListener openListener;
	private static BrowserResumeListener resumeListener;
	private static BrowserCloseListener closeListener;

	/**
	 * The cast truncates fractions: density 2.0 gives 96 px, density 1.5 gives 72 px, density 1.33
	 * gives 63 px.
	 */
	private void computeButtonSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		buttonWidth = buttonHeight = (int) (48 * metrics.density);
	}

	/**
	 * Null and already-recycled bitmaps are skipped, so repeated calls have no effect.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private void styleButton(ImageButton button, Bitmap bitmap, LayoutParams lp) {
		button.setLayoutParams(lp);
		button.setImageBitmap(bitmap);
		button.setScaleType(ScaleType.CENTER_INSIDE);
		button.setBackgroundColor(Color.TRANSPARENT);
	}

	public static final void setOpenListener(AdLaunchListener listener) {
		openListener = listener;
	}

	public static final void setCloseListener(BrowserCloseListener listener) {
		closeListener = listener;
	}

	// 在 API 11 及以上开启硬件加速//
	private void setWindowFlags() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	// 获取传入参数//
	private String readIntentExtras() {
		// Returns an empty string when the intent has no extras, otherwise the "browserurl" extra
		// as given.
		String browserurl = "";

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			openWeb = extras.getBoolean("isopenweb");
			transparent = extras.getBoolean("istransparent");
			browserurl = extras.getString("browserurl");
			// Keeps the previous info when the extra is absent.
			if (extras.getString("info") != null) {
				info = extras.getString("info");
			}
			if (openWeb) {
				AdController.browserView = this;
			}
		}
		return browserurl;
	}

	/**
	 * 1.初始化RootLayout<br>
	 * 2.初始化WebView<br>
	 * 3.显示GIF
	 */
	private void setupViews() {
		// Order matters: both later steps add their views to rootLayout, which setupRootLayout
		// creates.
		setupRootLayout();
		setupWebView();
		showLoadingGif();
	}

	private void setupWebView() {
		// The guard makes repeated calls (each resume and configuration change) keep the existing
		// WebView and its page instead of building another.
		if(webView == null){
			webView = new WebView(this);
			configureWebSettings();
			setupWebContainer();
			rootLayout.addView(webContainer);
			webView.setWebViewClient(new BrowserWebViewClient());
			webView.setWebChromeClient(new BrowserChromeClient());
			webView.setDownloadListener(this);
			webView.setOnTouchListener(new BrowserTouchListener(this));
		}		
	}

	/**
	 * Stacks two children in webContainer: the hidden customViewContainer, then a LinearLayout
	 * around webWrapper, which holds the WebView. onShowCustomView hides the WebView and shows the
	 * custom container in its place.
	 */
	private void setupWebContainer() {
		webContainer = new FrameLayout(this);
		webContainer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		customViewContainer = new FrameLayout(this);
		customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		customViewContainer.setVisibility(View.GONE);
		webContainer.addView(customViewContainer);

		LinearLayout webLayout = new LinearLayout(this);
		webLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		webWrapper = new FrameLayout(this);
		webWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		webLayout.addView(webWrapper);
		webWrapper.addView(webView);
		webContainer.addView(webLayout);
	}

	/**
	 * transparent == true,然后webView的背景色为透明色
	 */
	private void configureWebSettings() {
		// setLayerType and LAYER_TYPE_SOFTWARE are looked up by reflection, so no API 11 symbols
		// are needed at compile time; any failure is ignored and only the transparent background
		// color is applied.
		if (transparent) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					Method mSetLayerType = WebView.class.getMethod("setLayerType", int.class, Paint.class);
					int mLayerTypeSoftware = (Integer) View.class.getField("LAYER_TYPE_SOFTWARE").get(View.class);
					mSetLayerType.invoke(webView, mLayerTypeSoftware, null);
				} catch (Exception e) {

				}
			}
			webView.setBackgroundColor(Color.TRANSPARENT);
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Wide viewport plus overview mode lays pages out at their declared width and zooms out to
		// fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Places a 64 dp square centered in rootLayout, reusing an existing view. The GIF comes from
	 * AdManager.getLoadingImg when that id is non-zero and present in resources, otherwise from
	 * AdManager's default asset path.
	 */
	private void showLoadingGif() {
		int width = AdResourceUtil.dpToPx(this, 64.0F);
		int height = AdResourceUtil.dpToPx(this, 64.0F);
		if (loadingView == null) {
			loadingView = new GifImageView(getApplicationContext());
			rootLayout.addView(loadingView);
			loadingView.setScaleType(ScaleType.FIT_CENTER);
			loadingView.bringToFront();
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView.setLayoutParams(lp);
		if (AdManager.getLoadingImg() != 0
				&& AdResourceUtil.isResourceAvailable(getResources(),
						AdManager.getLoadingImg())) {
			loadingView.setGif(AdManager.getLoadingImg());
		} else {
			loadingView.setGif(AdResourceUtil.openAsset(getApplicationContext(),
					AdManager.getDefaultLoadingGifPath()));
		}
	}

	private void setupRootLayout() {
		// Built only once; contentLayout must already exist, which onResume ensures before calling
		// setupViews.
		if (rootLayout == null) {
			// Reads the platform status bar height by resource name. The root height is screen
			// height minus status bar minus one button height, e.g. 1920 - 72 - 144 = 1704 px,
			// leaving room for the toolbar below.
			int statusBarHeightId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			int statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);

			int viewHeight = getResources().getDisplayMetrics().heightPixels
					- statusBarHeight - buttonHeight;

			rootLayout = new RelativeLayout(getApplicationContext());
			rootLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, viewHeight));

			contentLayout.addView(rootLayout);
			setContentView(contentLayout);
		}
	}

	/**
	 * initialize the buttons, add them to contentlayout
	 */
	private void setupToolbar() {
		// Creates new buttons on every call and appends to contentLayout, so callers remove the
		// old toolbarContainer first. Buttons go finish, back, go from left to right in a
		// screen-wide row; toolbarLayout is a separate button-sized box aligned right in the same
		// container.
		buttonLayout = new LinearLayout(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		buttonLayout.setLayoutParams(new LayoutParams(screenWidth,
				buttonHeight));
		buttonLayout.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);

		backButton = new ImageButton(this);
		goButton = new ImageButton(this);
		finishButton = new ImageButton(this);

		styleButton(backButton, backBitmap, lp);
		styleButton(goButton, goBitmap, lp);
		styleButton(finishButton, finishBitmap, lp);

		buttonLayout.addView(finishButton);
		buttonLayout.addView(backButton);
		buttonLayout.addView(goButton);

		backButton.setOnTouchListener(new BackButtonListener(this));

		goButton.setOnTouchListener(new GoButtonListener(this));

		finishButton.setOnTouchListener(new FinishButtonListener(this));

		toolbarLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams hide = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		hide.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toolbarLayout.setLayoutParams(hide);
		toolbarLayout.setGravity(Gravity.CENTER);
		toolbarLayout.setBackgroundDrawable(backgroundDrawable);

		FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
		containerLayoutParams.gravity = Gravity.BOTTOM;

		toolbarContainer = new RelativeLayout(this);
		toolbarContainer.setLayoutParams(containerLayoutParams);
		toolbarContainer.addView(buttonLayout);

		// toolbarLayout received the drawable above and is now made transparent, so only
		// toolbarContainer shows backgroundDrawable.
		toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
		toolbarContainer.setBackgroundDrawable(backgroundDrawable);
		toolbarContainer.addView(toolbarLayout);

		// Appended after rootLayout in the vertical content layout, so the toolbar sits at the
		// bottom.
		contentLayout.addView(toolbarContainer);
	}

	/**
	 * Called from many places (progress, page finish, link taps, close); nulling the field makes
	 * later calls no-ops and lets showLoadingGif build a new view.
	 */
	private void hideLoadingGif() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingView.release();
			loadingView = null;
		}
	}

	/**
	 * Releases before finishing so the close listeners fire while the activity is still present.
	 */
	final void closeBrowser() {
		LogUtil.LOG_D(this, "closeAdBrowserView");
		releaseResources();
		finish();
	}

	/**
	 * 1.stopLoading,clearCache,removeView,clearHistory,freeMemory<br>
	 * 2.hideLoadingGif<br>
	 * 3.onCustomViewHidden
	 */
	private void releaseResources(){

		// 释放资源//
		if (webView != null) {
			webView.stopLoading();
			webView.clearCache(false);
			rootLayout.removeView(webView);
			webView.clearHistory();
			webView.freeMemory();
			webView = null;
		}
		hideLoadingGif();
		// Same steps as onHideCustomView, except the WebView is not shown again.
		if (customView != null) {
			customView.setVisibility(View.GONE);
			customViewContainer.removeView(customView);
			customView = null;
			customViewContainer.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
		}
		// Each listener is notified once and then cleared, so a later close does not notify it
		// again.
		try {
			if (openListener != null)
				openListener.onFinish();
			if (resumeListener != null)
				resumeListener.onPause();
			if (closeListener != null)
				closeListener.onClose();

			openListener = null;
			resumeListener = null;
			closeListener = null;

			// Clears only the controller reference that readIntentExtras set when openWeb was
			// true.
			if (openWeb)
				AdController.browserView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends page alerts to BrowserActionUtil, refuses geolocation, swaps fullscreen custom views
	 * in and out, hides the loading GIF at 80 percent progress and shows page titles as the
	 * activity title.
	 */
	class BrowserChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells the WebView the app handles the alert; the JsResult passed on
			// must be confirmed or cancelled there.
			BrowserActionUtil.showJsAlert(AdBrowserView.this, message, result);
			return true;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Every prompt is answered with allow false and retain false, so pages never get the
			// location and are asked again next time.
			callback.invoke(origin, false, false);
		}

		// 视图变更//
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The WebView is hidden before the check; if a custom view is already shown, the new
			// one is refused at once through its own callback.
			webView.setVisibility(View.GONE);
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			customViewContainer.addView(view);
			customView = view;
			customViewCallback = callback;
			customViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			customView.setVisibility(View.GONE);
			customViewContainer.removeView(customView);
			customView = null;
			customViewContainer.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Hiding at 80 percent removes the spinner before the page fully loads; later calls
			// are no-ops.
			if (progress >= 80) {
				hideLoadingGif();
			}
			super.onProgressChanged(view, progress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			AdBrowserView.this.setTitle(title);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			return super.getDefaultVideoPoster();
		}

		@Override
		public View getVideoLoadingProgressView() {
			return super.getVideoLoadingProgressView();
		}
	}

	class BrowserWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoadingGif();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri uri = Uri.parse(url);
				hideLoadingGif();
				if (!url.toLowerCase().startsWith("https://")
						&& !url.toLowerCase().startsWith("http://")) {

					if (uri.getScheme().equalsIgnoreCase("mailto")) {
						startActivity(BrowserActionUtil.createMailIntent(url));
					} else if (uri.getScheme().equalsIgnoreCase("sms")) {
						// If the SMS intent cannot be started, falls back to a generic view intent
						// for the same URI.
						try {
							Intent mmsIntent = BrowserActionUtil
									.createSmsIntent(url);
							startActivity(mmsIntent);
						} catch (Exception e) {
							startActivity(BrowserActionUtil.createViewIntent(uri));
						}
					} else if (uri.getScheme().equalsIgnoreCase("tel")) {
						startActivity(BrowserActionUtil.createDialIntent(uri));
					} else {
						startActivity(BrowserActionUtil.createViewIntent(uri));
					}

				} else {
					BrowserActionUtil.loadUrlInWebView(view, url);
				}
			} catch (Exception e) {
			}
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the file chooser. The returned data URI is used when present; with
		// RESULT_OK and no data at all, filePath is used if that file exists, and the media
		// scanner is asked to index it. The callback gets null on cancel and is cleared so it is
		// answered only once.
		if (requestCode == 1) {
			if (null == fileUploadCallback)
				return;
			Uri result = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();
			}
			if (result == null && data == null
					&& resultCode == Activity.RESULT_OK) {
				File file = new File(filePath);
				if (file.exists()) {
					result = Uri.fromFile(file);
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			fileUploadCallback.onReceiveValue(result);
			fileUploadCallback = null;
		}
	}

	/**
	 * Prefers a background drawable id from AdManager's image map when it resolves, otherwise
	 * decodes the bundled asset; then loads the three button bitmaps and signals the handler to
	 * rebuild the toolbar.
	 */
	class ResourceLoadThread extends Thread {
		@Override
		public void run() {
			Map map = AdManager.getImageSource();
			if (map != null
					&& map.containsKey("com.adchina.assets/adchina_bg.png")) {
				int resId = (Integer) map
						.get("com.adchina.assets/adchina_bg.png");
				if (AdResourceUtil.isResourceAvailable(getResources(), resId))
					backgroundDrawable = getResources().getDrawable(resId);
			}
			// Also taken when the map lacks the key or the id is not available in resources.
			if (backgroundDrawable == null) {
				InputStream bgInput = AdResourceUtil.openAsset(AdBrowserView.this,
						"com.adchina.assets/adchina_bg.png");
				backgroundDrawable = Drawable.createFromStream(bgInput, "bg");
				AdResourceUtil.closeStream(bgInput);
			}
			backBitmap = AdResourceUtil.loadBitmap(AdBrowserView.this,
					"com.adchina.assets/adchina_back.png");
			finishBitmap = AdResourceUtil.loadBitmap(AdBrowserView.this,
					"com.adchina.assets/adchina_finish.png");
			goBitmap = AdResourceUtil.loadBitmap(AdBrowserView.this,
					"com.adchina.assets/adchina_go.png");

			// Message 0 is the only one the handler acts on.
			if (handler != null)
				handler.sendEmptyMessage(0);
		}

	}
	/**
	 * setupViews keeps the existing root layout and WebView (both guarded) and only recreates the
	 * loading GIF, which is hidden at once; the toolbar is rebuilt so its row matches the new
	 * screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupViews();
		hideLoadingGif();
		contentLayout.removeView(toolbarContainer);
		setupToolbar();
	}

	/**
	 * Window flags and the no-title feature are set here, before any content view exists; the
	 * content view is set only later in onResume, and button sizes must be known before then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowFlags();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		computeButtonSize();
		LogUtil.LOG_D(this, "AdBrowserView onCreate");
	}

	/**
	 * Recycles and nulls the three toolbar bitmaps and hides the loading GIF.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.LOG_D(this, "adBrowseview onDestroy");
		recycleBitmap(backBitmap);
		recycleBitmap(finishBitmap);
		recycleBitmap(goBitmap);
		goBitmap = null;
		backBitmap = null;
		finishBitmap = null;
		hideLoadingGif();
	}

	/**
	 * Hands each download URL to an external ACTION_VIEW activity in a new task; only video/mp4
	 * also sets the MIME type. Failures such as no matching activity are logged.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			LogUtil.LOG_D(this, "onDownloadStart");
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(mimetype.equalsIgnoreCase("video/mp4")){
				i.setDataAndType(uri, mimetype);
			}
			startActivity(i);
		} catch (Exception e) {
			LogUtil.LOG_E(this, e.getMessage());
		}

	}
	/**
	 * Back steps through WebView history first and closes the browser only when none remains; the
	 * back key is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				closeBrowser();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// Activity交互//
	@Override
	protected void onResume() {
		super.onResume();
		// 获取地址//
		String url = readIntentExtras();

		if (openListener != null)
			openListener.onLaunch();
		if (resumeListener != null)
			resumeListener.onResume();
		if (closeListener != null)
			closeListener.onOpen();

		if (contentLayout == null) {
			contentLayout = new LinearLayout(this);
			contentLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}

		new ResourceLoadThread().start();
		// Must be read before setupViews creates the WebView.
		boolean firstResume = webView == null;
		setupViews();

		LogUtil.LOG_E(this, "browserurl:" + url);
		if (firstResume)
			webView.loadUrl(url);
		else
			hideLoadingGif();

		LogUtil.LOG_D(this, "AdBrowserView onResume");
	}
	/**
	 * Created with the activity on the main thread, so messages sent from ResourceLoadThread are
	 * handled there.
	 */
	private LoadingHandler handler = new LoadingHandler(this);

	/**
	 * Static with a weak reference, so pending messages do not keep the activity alive.
	 */
	private static class LoadingHandler extends Handler{
		WeakReference<AdBrowserView> viewRef;
		LoadingHandler(AdBrowserView ref){
			viewRef = new WeakReference<AdBrowserView>(ref);
		}
		@Override
		public void handleMessage(Message msg) {
			AdBrowserView view = viewRef.get();
			switch (msg.what) {
			case 0:
				// setupToolbar always appends, so the current toolbar is removed first.
				view.contentLayout.removeView(view.toolbarContainer);
				view.setupToolbar();
				break;

			default:
				break;
			}
		}
	}
}
