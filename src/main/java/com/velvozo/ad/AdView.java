/*
 * Shows advertisements chosen by a server inside a RelativeLayout, either as an inline banner or
 * as a full-screen dialog. A call to getAd, getAdScaleWithLayoutParams or getFullScreenAd records
 * the zone and the sizing mode. getWebAd then posts a message to handler, which builds a query of
 * device, network and location values and starts WebServiceConnect, and the parsed ResultDO comes
 * back to GetAdHandler. GetAdHandler picks a view builder by bannerType, lays the ad out with its
 * action and factory icons, and reports the impression through feebackAction and feebackEland;
 * click listeners report clicks the same way. Width, Height, ScreenRatio, ParentRatio and
 * customDialog are shared by these steps, so each new request overwrites the layout state of the
 * one before.
 */
package com.velvozo.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Many methods cast getContext() to Activity, so this view must be created with an Activity
 * context.
 */
@SuppressLint("NewApi")
public class AdView extends RelativeLayout {
	/**
	 * The share action starts this package and activity explicitly; if the app is not installed,
	 * startActivity fails and the click handler ignores the failure.
	 */
	private final String LINE_PACKAGE_NAME = "jp.naver.line.android";
	private final String LINE_CLASS_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
	/**
	 * The map action appends actionText to this prefix without encoding it.
	 */
	private final String GOOGLE_MAP_URL = "geo:0,0?q=";
	/**
	 * Ad zone id, sent as the z parameter of each ad request and as zone in lstParams.
	 */
	private int Zone;
	/**
	 * Layout size asked for by the host, in pixels or a LayoutParams constant such as
	 * WRAP_CONTENT; it sizes the banner and feeds ScreenRatio.
	 */
	private int Width = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private int Height = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Natural size of the last built image banner, set by buildTypeImageView from the bitmap or by
	 * buildTypeGifView from Width and Height, and -2 until then; GetAdHandler divides the layout
	 * size by these values to fit the banner.
	 */
	private int bannerWidth = -2;
	private int bannerHeight = -2;
	/**
	 * Refresh period in milliseconds; 0 turns refresh off, and enableTimer raises any other value
	 * below 15000 to 15000.
	 */
	private int RefreshTime = 0;
	/**
	 * Non-null only while refresh runs; enableTimer checks this so it never schedules a second
	 * timer.
	 */
	private Timer AdTimer;
	public Activity pActive;
	/**
	 * Device description that each getDeviceInfo call rebuilds; it is cleared first, so values
	 * never pile up across requests.
	 */
	private List<BasicNameValuePair> lstParams = new ArrayList<BasicNameValuePair>();
	/**
	 * Action names compared with ItemDO.actionName in getActionIcon to choose the icon and what a
	 * click does.
	 */
	private final String FUNC_EMAIL = "email";
	private final String FUNC_URL = "url";
	private final String FUNC_LINE = "line";
	private final String FUNC_CAL = "cal";
	private final String FUNC_MAP = "map";
	private final String FUNC_SMS = "sms";
	private final String FUNC_TEL = "tel";
	private final String FUNC_APP = "app";
	private final String FUNC_FB = "fb";
	private final String FUNC_WEB = "web";
	/**
	 * A single field holds whichever dialog opened last, either the full-screen ad or the in-app
	 * browser, so opening one replaces the reference to the other.
	 */
	private Dialog customDialog;
	/**
	 * The current inline banner; close checks it to decide whether banner views need removing.
	 */
	private View ptrADBannerView;
	/**
	 * Video player of a bannerType 6 full-screen ad; the progress thread polls its position.
	 */
	private VideoView ivVideo;
	/**
	 * WebView of the in-app browser dialog; the close button, the back key, pauseAd and close each
	 * tear it down.
	 */
	private WebView wvDialog;
	/**
	 * True after getFullScreenAd. In this mode GetAdHandler accepts only types 5 and 6; otherwise
	 * it accepts only 1, 3 and 7.
	 */
	private boolean isFullAd = false;
	/**
	 * True when icon sizes come from the measured ParentWidth instead of ScreenRatio, and image
	 * banners keep their aspect ratio.
	 */
	private boolean isScaleWithParent = false;
	/**
	 * Width recorded by the last onMeasure; it is 0 before the first measure pass, so scaled icons
	 * built earlier get zero size.
	 */
	private int ParentWidth = 0;
	/**
	 * Banner width divided by a design width of 320, used to scale icons; for example, a Width of
	 * 640 gives 2.0.
	 */
	private float ScreenRatio = 1;
	/**
	 * Screen width divided by a design width, used to place the parts of a full-screen ad;
	 * getDeviceInfo sets it.
	 */
	private float ParentRatio = 1;
	/**
	 * Canvas size that buildTypeWebView computes and its page script applies; these are fields, so
	 * the most recent web banner's values win.
	 */
	int iwidth;
	int iheight;
	int dpi;
	int wd;
	/**
	 * Optional callback that receives the server result code after a reply that carries an item
	 * has been handled.
	 */
	private AdViewLinstener mAdViewLinstener = null;

	public AdView(Context context) {
		super(context);
		runStrictMode();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		runStrictMode();
	}

	/**
	 * Unlike the other two constructors, this one skips runStrictMode and does not pass defStyle
	 * to the superclass.
	 */
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	/**
	 * Stores the new period, and restarts the timer at once only if one is already running;
	 * otherwise the period takes effect the next time a getAd method calls enableTimer.
	 */
	public void setReflashTimer(int time) {
		RefreshTime = time;
		if (AdTimer != null) {
			AdTimer.cancel();
			AdTimer = null;
			enableTimer();
		}
	}

	/** The mobile network's state, or null on a device without mobile network (Wi-Fi only). */
	private static NetworkInfo.State mobileState(ConnectivityManager conMan) {
		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null ? mobile.getState() : null;
	}

	/**
	 * Starts refresh only when a period is set and no timer is running. The first run comes one
	 * period after scheduling, while the getAd methods call getWebAd themselves right away.
	 * Example: a period of 5000 becomes 15000, so a new ad is requested every 15 seconds.
	 */
	private void enableTimer() {
		if (RefreshTime != 0 && AdTimer == null) {
			AdTimer = new Timer();
			if (RefreshTime < 15000) {
				RefreshTime = 15000;
			}
			AdTimer.schedule(new timerTask(), RefreshTime, RefreshTime);
		}
	}

	/**
	 * Stops refresh and removes the current ad. Views and dialogs are changed only inside
	 * runOnUiThread, so close can be called from any thread. Banner views are removed only while
	 * this view is shown, but ptrADBannerView is cleared in either case.
	 */
	public void close() {
		if (AdTimer != null) {
			AdTimer.cancel();
			AdTimer = null;
		}
		if (ptrADBannerView != null) {
			if (isFullAd == false && isShown()) {
				Activity activityCurrent = (Activity) getContext();
				activityCurrent.runOnUiThread(new Runnable() {
					public void run() {
						removeAllViews();
					}
				});
			}
			ptrADBannerView = null;
		}
		// For a full-screen ad, the WebView is blanked, detached, paused, stopped and destroyed
		// before the dialog is dismissed and its reference dropped.
		if (isFullAd != false && customDialog != null && customDialog.isShowing()) {
			Activity activityCurrent = (Activity) getContext();
			activityCurrent.runOnUiThread(new Runnable() {
				public void run() {
					if (wvDialog != null) {
						wvDialog.loadUrl("about:blank");
						wvDialog.setWebViewClient(null);
						wvDialog.onPause();
						wvDialog.stopLoading();
						wvDialog.destroy();
					}
					customDialog.dismiss();
					customDialog = null;
				}
			});
		}
	}

	String ConnectPara;

	/**
	 * Clears the view and starts an AsyncTask whose background step returns null. onPostExecute
	 * therefore hands a null ad id to handler on the main thread, and getConnectionPara turns that
	 * null into adid=0.
	 */
	private void getWebAd() {
		this.removeAllViews();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				return null;
			}

			@Override
			protected void onPostExecute(String AdvertId) {
				Message message = Message.obtain();
				message.obj = AdvertId;
				message.what = 0;
				handler.sendMessage(message);
			}
		};
		task.execute();
	}

	/**
	 * Refresh task that runs on the Timer's own thread. While the view is not shown it does
	 * nothing, so a hidden ad is not requested again. Otherwise it clears the views on the UI
	 * thread and repeats the getWebAd sequence.
	 */
	public class timerTask extends TimerTask {
		@Override
		public void run() {
			if (isShown()) {
				Activity activityCurrent = (Activity) getContext();
				activityCurrent.runOnUiThread(new Runnable() {
					public void run() {
						removeAllViews();
					}
				});
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(String AdvertId) {
						Message message = Message.obtain();
						message.obj = AdvertId;
						message.what = 0;
						handler.sendMessage(message);
					}
				};
				task.execute();
			}
		}
	}

	/**
	 * Set while a full-screen video plays. The quartile thread stops polling once it turns false,
	 * which happens on completion, on the close button and on dismissal.
	 */
	boolean running = false;

	/**
	 * Removes the ad and stops refresh without touching any dialog; it changes views directly, so
	 * it must run on the UI thread.
	 */
	public void releaseAd() {
		removeAllViews();
		if (AdTimer != null) {
			AdTimer.cancel();
			AdTimer = null;
		}
	}

	/**
	 * Destroys the in-app browser WebView, if there is one, and dismisses the dialog, but keeps
	 * the customDialog reference. Touching a bannerType 6 video calls this, which closes the
	 * full-screen dialog.
	 */
	public void pauseAd() {
		if (customDialog != null && customDialog.isShowing()) {
			if (wvDialog != null) {
				wvDialog.loadUrl("about:blank");
				wvDialog.setWebViewClient(null);
				wvDialog.onPause();
				wvDialog.stopLoading();
				wvDialog.destroy();
			}
			customDialog.dismiss();
		}
	}

	/**
	 * Requests an inline banner of a fixed layout size. Devices below KitKat only get a log line.
	 * The sizes 230x22 and 320x25 switch to the parent-scaled path, which ignores the image sizes.
	 * Otherwise the display metrics are stored for buildTypeWebView, refresh is armed, and
	 * ScreenRatio becomes Width/320; for example, 480 gives 1.5.
	 */
	public void getAd(int Id, int WidthLayoutPrams, int HeightLayoutPrams, int WidthImage, int HeightImage) {
		int osVersion = android.os.Build.VERSION.SDK_INT;
		if (osVersion < Build.VERSION_CODES.KITKAT) {
			Log.i("VelvoZo SDK -Info", "SDK Version:" + osVersion + ".Please update to Android 4.4.2 before sending ad request.");
		} else if (WidthLayoutPrams == 230 && HeightLayoutPrams == 22 || WidthLayoutPrams == 320 && HeightLayoutPrams == 25) {
			getAdScaleWithLayoutParams(Id, WidthLayoutPrams, HeightLayoutPrams);
		} else {
			this.Zone = Id;
			this.isFullAd = false;
			this.isScaleWithParent = false;
			this.Width = WidthLayoutPrams;
			this.Height = HeightLayoutPrams;
			this.imageWidth = WidthImage;
			this.imageHeight = HeightImage;
			this.wd = Width;
			getDeviceInfo(getContext());
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			this.dpi = dm.densityDpi;
			this.dwidth = dm.widthPixels;
			this.dheight = dm.heightPixels;
			enableTimer();
			this.ScreenRatio = (float) WidthLayoutPrams / 320;
			getWebAd();
		}
	}

	/**
	 * Sets the period before delegating, so the enableTimer call inside getAd sees it.
	 */
	public void getAd(int Id, int WidthLayoutPrams, int HeightLayoutPrams, int WidthImage, int HeightImage, int RefreshTime) {
		this.RefreshTime = RefreshTime;
		getAd(Id, WidthLayoutPrams, HeightLayoutPrams, WidthImage, HeightImage);
	}

	/**
	 * Requests a banner scaled to the measured parent width: icons use ParentWidth instead of
	 * ScreenRatio, and image banners become AspectRatioImageView. dwidth is not refreshed here, so
	 * buildTypeWebView keeps an earlier value or falls back to its default factor.
	 */
	public void getAdScaleWithLayoutParams(int Id, int WidthLayoutPrams, int HeightLayoutPrams) {
		this.Zone = Id;
		this.isFullAd = false;
		this.isScaleWithParent = true;
		this.Width = WidthLayoutPrams;
		this.Height = HeightLayoutPrams;
		getDeviceInfo(getContext());
		enableTimer();
		getWebAd();
	}

	public void getAdScaleWithLayoutParams(int Id, int WidthLayoutPrams, int HeightLayoutPrams, int RefreshTime) {
		this.RefreshTime = RefreshTime;
		getAdScaleWithLayoutParams(Id, WidthLayoutPrams, HeightLayoutPrams);
	}

	/**
	 * Requests a full-screen ad. Any inline ad and the refresh timer are removed first, because
	 * this ad appears in a dialog and is not refreshed. Width and Height become WRAP_CONTENT, and
	 * getDeviceInfo bases ParentRatio on a width of 640.
	 */
	public void getFullScreenAd(int Id) {
		this.removeAllViews();
		if (AdTimer != null) {
			AdTimer.cancel();
			AdTimer = null;
		}
		this.Zone = Id;
		this.isFullAd = true;
		this.isScaleWithParent = true;
		this.Width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		this.Height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		getDeviceInfo(getContext());
		getWebAd();
	}

	/**
	 * Runs on the main thread after getWebAd. It appends the getConnectionPara query to the ad URL
	 * after the zone and starts WebServiceConnect with an empty parameter list, so all values
	 * travel in the URL; the parsed reply goes to GetAdHandler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String para = getConnectionPara(getContext(), (String) msg.obj);
			WebServiceConnect wsc = new WebServiceConnect(getContext(), GetAdHandler);
			WebServiceDO wswebservice = new WebServiceDO();
			WebServiceDO.WebServiceFuncDO wscWSFuncDO = wswebservice.new WebServiceFuncDO();
			wscWSFuncDO.FuncName = "";
			wscWSFuncDO.ParserType = WebServiceDO.ParserType.ParserAd;
			wscWSFuncDO.WebServiceUrl = "https://ad.adserver.example/adserver/app.json?z=" + String.valueOf(Zone) + para;
			wscWSFuncDO.lstParams = new ArrayList<BasicNameValuePair>();
			wsc.execute(wscWSFuncDO);
		}
	};
	/**
	 * Operator name, either as a short code or URL-encoded; getConnectionPara and getDeviceInfo
	 * write it, and feebackEland sends it as tcn.
	 */
	String strTcn = "";
	/**
	 * Display size in pixels, saved only by the fixed-size path of getAd; buildTypeWebView picks
	 * its scale factor from dwidth.
	 */
	int dwidth;
	int dheight;

	/**
	 * Builds the request query as &name=value pairs in the order they are added, without
	 * URL-encoding the values. A null advertId, which is what getWebAd and the timer pass, becomes
	 * adid=0. The telephony, network and SIM reads each have their own fallback, so one failure
	 * leaves the other values in place. A name added twice, such as d or dn, appears twice in the
	 * result.
	 */
	private String getConnectionPara(Context context, String advertId) {
		List<BasicNameValuePair> para = new ArrayList<BasicNameValuePair>();
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();
		if (advertId == null) {
			para.add(new BasicNameValuePair("adid", "0"));
		} else {
			para.add(new BasicNameValuePair("adid", advertId));
		}
		try {
			// Only the first enabled provider is used. If its last known location is null, the
			// call throws here and the catch adds 0 for both values; if no provider is enabled,
			// lat and lng are left out.
			for (String provider : providers) {
				if (locationManager.isProviderEnabled(provider)) {
					Location NowLocation = locationManager.getLastKnownLocation(provider);
					para.add(new BasicNameValuePair("lat", String.valueOf(NowLocation.getLatitude())));
					para.add(new BasicNameValuePair("lng", String.valueOf(NowLocation.getLongitude())));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			para.add(new BasicNameValuePair("lat", String.valueOf(0)));
			para.add(new BasicNameValuePair("lng", String.valueOf(0)));
		}
		try {
			// Stores the device id for feebackEland, then maps known operator display names to
			// short codes and URL-encodes any other name. The result goes only into strTcn, not
			// into this query.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tm.getDeviceId();
			para.add(new BasicNameValuePair("d", "2"));
			para.add(new BasicNameValuePair("anid", tm.getDeviceId()));
			para.add(new BasicNameValuePair("IMEI", tm.getSimSerialNumber()));
			strTcn = tm.getNetworkOperatorName();
			if (strTcn.equals("遠傳電信")) {
				strTcn = "FET";
			} else if (strTcn.equals("台灣大哥大")) {
				strTcn = "TCC";
			} else if (strTcn.equals("中華電信")) {
				strTcn = "CHT";
			} else if (strTcn.equals("亞太電信")) {
				strTcn = "APBW";
			} else if (strTcn.equals("威寶電信")) {
				strTcn = "VIBO";
			} else if (strTcn.equals("TW Mobile")) {
				strTcn = "TCC";
			} else {
				strTcn = URLEncoder.encode(strTcn, "utf-8");
			}
		} catch (Exception e) {
			para.add(new BasicNameValuePair("d", "2"));
			para.add(new BasicNameValuePair("anid", "0"));
			para.add(new BasicNameValuePair("IMEI", "0"));
		}
		try {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// n is 3 when the mobile network is connected or connecting, and 2 when Wi-Fi is; with
			// neither, n is omitted, and an exception gives 3.
			NetworkInfo.State mobile = mobileState(conMan);
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
				para.add(new BasicNameValuePair("n", "3"));
			} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				para.add(new BasicNameValuePair("n", "2"));
			}
		} catch (Exception e) {
			para.add(new BasicNameValuePair("n", "3"));
		}
		String appid = context.getPackageName();
		para.add(new BasicNameValuePair("appid", appid));
		para.add(new BasicNameValuePair("o", "6"));
		para.add(new BasicNameValuePair("d", "2"));
		para.add(new BasicNameValuePair("dn", "3"));
		try {
			// SIM operator code, sent as i; if the read fails, i is sent empty.
			String networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
			para.add(new BasicNameValuePair("i", networkOperator));
		} catch (Exception e) {
			para.add(new BasicNameValuePair("i", ""));
		}
		para.add(new BasicNameValuePair("v", WebServiceDO.VERSION));
		String brandId = getBrandId();
		para.add(new BasicNameValuePair("dn", brandId));
		Activity activity = (Activity) context;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		para.add(new BasicNameValuePair("w", String.valueOf(metrics.heightPixels)));
		para.add(new BasicNameValuePair("h", String.valueOf(metrics.widthPixels)));

		String dpi = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
		para.add(new BasicNameValuePair("dip", dpi));
		String pp = "";
		// Example output: &adid=0&lat=…&appid=…, which handler appends directly after z=<zone>.
		for (BasicNameValuePair p : para) {
			pp += "&" + p.getName() + "=" + p.getValue();
		}
		return pp;
	}

	/**
	 * Maps Build.BRAND, uppercased, to a numeric id; unknown brands give 0. For example, a brand
	 * of Samsung becomes SAMSUNG and then 3.
	 */
	public String getBrandId() {
		String brand = Build.BRAND;
		brand = brand.toUpperCase();
		String brandId = "0";
		if (brand.equals("HTC")) {
			brandId = "2";
		} else if (brand.equals("SAMSUNG")) {
			brandId = "3";
		} else if (brand.equals("SONY")) {
			brandId = "4";
		} else if (brand.equals("ASUS")) {
			brandId = "5";
		} else if (brand.equals("LG")) {
			brandId = "6";
		} else if (brand.equals("HUAWEI")) {
			brandId = "7";
		} else if (brand.equals("MI")) {
			brandId = "8";
		} else if (brand.equals("INFOCUS")) {
			brandId = "9";
		} else if (brand.equals("OPPO")) {
			brandId = "10";
		} else if (brand.equals("NOKIA")) {
			brandId = "11";
		} else if (brand.equals("MOTOROLA")) {
			brandId = "12";
		} else if (brand.equals("NEXUS")) {
			brandId = "13";
		}

		return brandId;
	}

	/**
	 * Device id from the telephony service, sent by feebackEland as appid; it stays empty until a
	 * device read succeeds.
	 */
	String deviceID = "";

	/**
	 * Refills lstParams with location, telephony, network, model, Wi-Fi MAC and screen values,
	 * using the same fallbacks as getConnectionPara, and sets ParentRatio. Zone and isFullAd must
	 * be set before the call, because both are read here.
	 */
	private void getDeviceInfo(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();
		lstParams.clear();
		try {
			for (String provider : providers) {
				if (locationManager.isProviderEnabled(provider)) {
					Location NowLocation = locationManager.getLastKnownLocation(provider);
					lstParams.add(new BasicNameValuePair("la", String.valueOf(NowLocation.getLatitude())));
					lstParams.add(new BasicNameValuePair("lo", String.valueOf(NowLocation.getLongitude())));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			lstParams.add(new BasicNameValuePair("la", String.valueOf(0)));
			lstParams.add(new BasicNameValuePair("lo", String.valueOf(0)));
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tm.getDeviceId();
			lstParams.add(new BasicNameValuePair("d", tm.getDeviceId()));
			lstParams.add(new BasicNameValuePair("IMEI", tm.getSimSerialNumber()));
			strTcn = tm.getNetworkOperatorName();
			if (strTcn.equals("遠傳電信")) {
				strTcn = "FET";
			} else if (strTcn.equals("台灣大哥大")) {
				strTcn = "TCC";
			} else if (strTcn.equals("中華電信")) {
				strTcn = "CHT";
			} else if (strTcn.equals("亞太電信")) {
				strTcn = "APBW";
			} else if (strTcn.equals("威寶電信")) {
				strTcn = "VIBO";
			} else if (strTcn.equals("TW Mobile")) {
				strTcn = "TCC";
			} else {
				strTcn = URLEncoder.encode(strTcn, "utf-8");
			}
			lstParams.add(new BasicNameValuePair("tlec", tm.getNetworkOperatorName()));
		} catch (Exception e) {
			lstParams.add(new BasicNameValuePair("d", "0"));
			lstParams.add(new BasicNameValuePair("idfa", "0"));
			lstParams.add(new BasicNameValuePair("IMEI", "0"));
			lstParams.add(new BasicNameValuePair("tlec", "0"));
		}
		try {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State mobile = mobileState(conMan);
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
				lstParams.add(new BasicNameValuePair("nMode", "3"));
			} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				lstParams.add(new BasicNameValuePair("nMode", "wifi"));
			}
		} catch (Exception e) {
			lstParams.add(new BasicNameValuePair("nMode", "0"));
		}
		lstParams.add(new BasicNameValuePair("v", WebServiceDO.VERSION));
		lstParams.add(new BasicNameValuePair("zone", String.valueOf(Zone)));
		lstParams.add(new BasicNameValuePair("model", Build.BRAND + " " + Build.DEVICE));
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		lstParams.add(new BasicNameValuePair("MAC", wifiInf.getMacAddress()));
		Activity activity = (Activity) context;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		lstParams.add(new BasicNameValuePair("sw", String.valueOf(metrics.heightPixels)));
		lstParams.add(new BasicNameValuePair("sh", String.valueOf(metrics.widthPixels)));
		// Both operands are ints, so a 1080-pixel-wide display with a Width of 320 gives 3. Both
		// branches compute the same value.
		if (metrics.heightPixels > metrics.widthPixels) {
			ParentRatio = metrics.widthPixels / Width;
		} else {
			ParentRatio = metrics.widthPixels / Width;
		}
		// Full-screen layouts are designed for a width of 640, so a 1080-pixel screen gives
		// 1.6875. This also replaces the result of dividing by WRAP_CONTENT above.
		if (isFullAd) {
			ParentRatio = metrics.widthPixels / 640f;
		}

		lstParams.add(new BasicNameValuePair("plat", "Android"));
	}

	/**
	 * Installs a thread policy that detects disk and network access and only logs it, plus a VM
	 * policy that logs leaked SQLite objects. The policy applies to the constructing thread;
	 * GetAdHandler is created on that same thread, so the synchronous loadImage fetches it
	 * triggers are logged under this policy.
	 */
	private void runStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());
	}

	/**
	 * Copies tracking data to the clipboard through AdCheck when hasTrack is 1. A null or empty
	 * hasTrack does nothing; a non-numeric value throws NumberFormatException out of the click
	 * handler that called this.
	 */
	public void seedTracking(WebServiceDO.ItemDO Item) {
		if (Item.hasTrack != null) {
			if (Item.hasTrack.length() == 0) {

			} else {
				if (Integer.parseInt(Item.hasTrack) == 1) {
					AdCheck ac = new AdCheck(getContext());
					ac.writeClipboard(Item.appID, Item.bannerCode, Item.trackUrl);
				}
			}
		}
	}

	/**
	 * Builds a banner of an icon plus text. Unlike the other builders, it uses in and out as
	 * bannerUrlType codes, opening the URL in the in-app browser or in an external app. The click
	 * is reported through feebackAction but not feebackEland. The icon is a square of 50 pixels
	 * times ScreenRatio and is fetched synchronously.
	 */
	public View buildTypeImageViewText(final WebServiceDO.ItemDO Item) {
		LinearLayout llContent = new LinearLayout(getContext());
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		// Every main banner view gets id 1, so the icons can align to it.
		llContent.setId(1);
		if (Item.bannerImage != null) {
			if (!Item.bannerImage.equals("")) {
				LinearLayout.LayoutParams lllpIv = new LinearLayout.LayoutParams((int) (50 * ScreenRatio), (int) (50 * ScreenRatio));
				ImageView iv = new ImageView(getContext());
				iv.setImageBitmap(loadImage(Item.bannerImage, false));
				llContent.addView(iv, lllpIv);
			}
		}
		TextView tvText = new TextView(getContext());
		tvText.setText(Item.bannerText);
		llContent.addView(tvText);
		llContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Item.bannerUrlType != null && Item.bannerUrlType.equals("in")) {
					showInAppWebview(Item.bannerUrl);
				} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("out")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.bannerUrl));
					getContext().startActivity(intent);
				}
				seedTracking(Item);
				feebackAction(Item.impTarck, Item.bannerCode);
			}
		});
		return llContent;
	}

	/**
	 * Builds an animated banner. The GIF bytes download in the background and animation starts
	 * when they arrive, so the view is blank at first. A click uses bannerHtmlUrl for bannerType 7
	 * and bannerUrl otherwise. bannerUrlType 1 opens it in the in-app browser and 2 opens it
	 * externally. The click is then reported through seedTracking, feebackAction and feebackEland
	 * with type 2.
	 */
	public View buildTypeGifView(final WebServiceDO.ItemDO Item) {
		final GifImageView gifImageView = new GifImageView(getContext());
		gifImageView.setOnFrameAvailable(new GifImageView.OnFrameAvailable() {
			@Override
			public Bitmap onFrameAvailable(Bitmap bitmap) {
				// Here a bitmap is returned and we could manipulate the bitmap
				return bitmap;
			}
		});
		gifImageView.setOnAnimationStop(new GifImageView.OnAnimationStop() {
			@Override
			public void onAnimationStop() {

			}
		});
		new GifDataDownloader() {
			@Override
			protected void onPostExecute(byte[] bytes) {
				gifImageView.setBytes(bytes);
				gifImageView.startAnimation();
			}
		}.execute(Item.bannerImage);
		gifImageView.setId(1);
		gifImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Item.bannerType == 7) {
					if (Item.bannerHtmlUrl != null && Item.bannerUrlType != null && Item.bannerUrlType.equals("1")) {
						showInAppWebview(Item.bannerHtmlUrl);
					} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("2")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.bannerHtmlUrl));
						getContext().startActivity(intent);
					}
				} else {
					if (Item.bannerUrlType != null && Item.bannerUrlType.equals("1")) {
						showInAppWebview(Item.bannerUrl);
					} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("2")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.bannerUrl));
						getContext().startActivity(intent);
					}
				}
				seedTracking(Item);
				feebackAction(Item.impTarck, Item.bannerCode);
				feebackEland(Item, 2);
			}
		});
		gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The layout size is used as the banner size, so both ratios in GetAdHandler come out as 1
		// and the banner gets exactly Width by Height.
		bannerWidth = Width;
		bannerHeight = Height;
		return gifImageView;
	}

	/**
	 * Builds a static image banner. loadImage fetches the bitmap synchronously, and its size is
	 * recorded for the fitting in GetAdHandler. If the fetch fails, the view stays blank and
	 * bannerWidth and bannerHeight keep their earlier values. In parent-scaled mode an
	 * AspectRatioImageView is used.
	 */
	public View buildTypeImageView(final WebServiceDO.ItemDO Item) {
		ImageView iv;
		if (isScaleWithParent) {
			iv = new AspectRatioImageView(getContext());
		} else {
			iv = new ImageView(getContext());
		}
		Bitmap bm = loadImage(Item.bannerImage, false);
		if (bm != null) {
			bannerWidth = bm.getWidth();
			bannerHeight = bm.getHeight();
			iv.setImageBitmap(bm);
		}
		iv.setId(1);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Item.bannerType == 7) {
					if (Item.bannerHtmlUrl != null && Item.bannerUrlType != null && Item.bannerUrlType.equals("1")) {
						showInAppWebview(Item.bannerHtmlUrl);
					} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("2")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.bannerHtmlUrl));
						getContext().startActivity(intent);
					}
				} else {
					if (Item.bannerUrlType != null && Item.bannerUrlType.equals("1")) {
						showInAppWebview(Item.bannerUrl);
					} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("2")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.bannerUrl));
						getContext().startActivity(intent);
					}
				}
				seedTracking(Item);
				feebackAction(Item.impTarck, Item.bannerCode);
				feebackEland(Item, 2);
			}
		});
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * Builds a transparent click layer for bannerType 7. GetAdHandler adds it over the web banner
	 * with the same layout params, so taps land on this view and open bannerUrl externally instead
	 * of reaching the page.
	 */
	public View buildType7(final WebServiceDO.ItemDO Item) {
		ImageView iv = new ImageView(getContext());
		iv.setId(1);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.bannerUrl));
				getContext().startActivity(intent);
				seedTracking(Item);
				feebackAction(Item.impTarck, Item.bannerCode);
				feebackEland(Item, 2);
			}
		});
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * Left button of a bannerType 6 ad, with id 2. For bannerUrlType 1 or 2 it opens leftUrl in
	 * the in-app browser or externally, and reports only through seedTracking and feebackAction.
	 */
	public View buildLeftImageView(final WebServiceDO.ItemDO Item) {
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(loadImage(Item.leftImage, false));
		iv.setId(2);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Item.bannerType == 7) {
					if (Item.bannerHtmlUrl != null && Item.bannerUrlType != null && Item.bannerUrlType.equals("1")) {
						showInAppWebview(Item.bannerHtmlUrl);
					} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("2")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.bannerHtmlUrl));
						getContext().startActivity(intent);
					}
				} else {
					if (Item.bannerUrlType != null && Item.bannerUrlType.equals("1")) {
						showInAppWebview(Item.leftUrl);
					} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("2")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.leftUrl));
						getContext().startActivity(intent);
					}
				}
				seedTracking(Item);
				feebackAction(Item.impTarck, Item.bannerCode);
			}
		});
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * Right-hand counterpart of buildLeftImageView, with id 3 and rightUrl.
	 */
	public View buildRightImageView(final WebServiceDO.ItemDO Item) {
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(loadImage(Item.rightImage, false));
		iv.setId(3);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Item.bannerType == 7) {
					if (Item.bannerHtmlUrl != null && Item.bannerUrlType != null && Item.bannerUrlType.equals("1")) {
						showInAppWebview(Item.bannerHtmlUrl);
					} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("2")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.bannerHtmlUrl));
						getContext().startActivity(intent);
					}
				} else {
					if (Item.bannerUrlType != null && Item.bannerUrlType.equals("1")) {
						showInAppWebview(Item.rightUrl);
					} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("2")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.rightUrl));
						getContext().startActivity(intent);
					}
				}
				seedTracking(Item);
				feebackAction(Item.impTarck, Item.bannerCode);
			}
		});
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * Builds a web banner. bannerType 7 loads bannerImage as a URL; other types render it as
	 * inline HTML. JavaScript and DOM storage are enabled, and after each page load a script
	 * resizes the canvas and swiffycontainer elements to iwidth by iheight, ignoring the results.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public View buildTypeWebView(final WebServiceDO.ItemDO Item, int width, int height) {
		final WebView wv = new WebView(getContext());
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		// scale the ad canvas according to the screen width
		if (dwidth == 1080 || dwidth == 1920) {
			iheight = (int) (height * 1.33);
			iwidth = (int) (width * 1.33);
		} else if (dwidth == 1440 || dwidth == 2560) {
			iheight = height * 1;
			iwidth = width * 1;
		} else if (dwidth == 480 || dwidth == 800) {
			iheight = (int) (height * 2.7);
			iwidth = (int) (width * 2.7);
		} else{
			iheight = height * 2;
			iwidth = width * 2;
		}
		wv.setWebViewClient(new WebViewClient() {
			// Every navigation from the ad page opens in an external app and returns true, so the
			// banner itself stays on its first page; both branches do the same thing.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (Item.bannerType == 7) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page finishes loading and reads iwidth and iheight as they are
				// at that moment.
				String js = "(function(){var htmlCanvas = document.getElementById('canvas');htmlCanvas.style.width='" + String.valueOf(iwidth) + "px';htmlCanvas.style.height='" + String.valueOf(iheight) + "px';return document.getElementById('canvas').height;})();";
				view.evaluateJavascript(js, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {}
				});
				js = "(function(){var htmlCanvas = document.getElementById('swiffycontainer');htmlCanvas.style.width='" + String.valueOf(iwidth) + "px';htmlCanvas.style.height='" + String.valueOf(iheight) + "px';return htmlCanvas.style.height;})();";
				view.evaluateJavascript(js, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {}
				});
			}
		});
		if (Item.bannerType == 7) {
			wv.loadUrl(Item.bannerImage);
		} else {
			wv.loadData(Item.bannerImage, "text/html; charset=utf-8", "UTF-8");
		}
		wv.setId(1);
		return wv;
	}

	/**
	 * Puts a head with a viewport of the given width in front of the HTML and appends closing body
	 * and html tags; no opening html or body tag is added. For a width of 320 the viewport reads
	 * width=320, user-scalable=yes.
	 */
	public static String changedHeaderHtml(String htmlText, String width) {
		String head = "<head>" + "<meta name=\"viewport\" content=\"width=" + width + ", user-scalable=yes\" /></head>";
		String closedTag = "</body></html>";
		String changeFontHtml = head + htmlText + closedTag;
		return changeFontHtml;
	}

	/**
	 * Builds the small factory icon and aligns it by id to the banner's bottom-right corner. An
	 * icon from the server is fetched and scaled by ScreenRatio; without one, the bundled logo_mf
	 * image is used. Its size is 15 pixels times ScreenRatio, or ParentWidth*15/320 when scaled,
	 * so a ParentWidth of 1080 gives 50. Tapping it opens iconUrl externally.
	 */
	private View getFactoryIcon(final WebServiceDO.ItemDO Item, View v) {
		RelativeLayout.LayoutParams rllp;
		ImageView ivFactoryIcon = new ImageView(getContext());
		if (Item.icon != null && !Item.icon.equals("")) {
			ivFactoryIcon.setImageBitmap(loadImage(Item.icon, true));
		} else {
			loadBitmapFromSrc(ivFactoryIcon, "logo_mf");
		}
		if (!isScaleWithParent) {
			rllp = new RelativeLayout.LayoutParams((int) (15 * ScreenRatio), (int) (15 * ScreenRatio));
		} else {
			rllp = new RelativeLayout.LayoutParams(ParentWidth * 15 / 320, ParentWidth * 15 / 320);
		}
		rllp.addRule(RelativeLayout.ALIGN_RIGHT, v.getId());
		rllp.addRule(RelativeLayout.ALIGN_BOTTOM, v.getId());
		ivFactoryIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.iconUrl));
				getContext().startActivity(intent);
			}
		});
		ivFactoryIcon.setLayoutParams(rllp);
		return ivFactoryIcon;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ParentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
	}

	/**
	 * Returns the action icon at the banner's top-right, or null unless hasAction is 1; hasAction
	 * and actionName must not be null. In fixed mode its size is 50 times ScreenRatio, capped at
	 * Height. In scaled mode it is ParentWidth*50/320, capped at the image's height at parent
	 * width: a 640 by 80 image at a ParentWidth of 1080 gives 135, which is below 168, so the icon
	 * is 135 square. An unknown actionName gets an icon with no image and no listener.
	 */
	private View getActionIcon(final WebServiceDO.ItemDO Item, final View v) {
		if (Item.hasAction.equals("1")) {
			ImageView ivActionIcon = new ImageView(getContext());
			RelativeLayout.LayoutParams rllp;
			if (!isScaleWithParent) {
				if ((int) (50 * ScreenRatio) > Height) {
					rllp = new RelativeLayout.LayoutParams(Height, Height);
				} else {
					rllp = new RelativeLayout.LayoutParams((int) (50 * ScreenRatio), (int) (50 * ScreenRatio));
				}
			} else {
				if (v instanceof AspectRatioImageView && ((AspectRatioImageView) v).getDrawable() != null) {
					int iHeight = (ParentWidth * ((AspectRatioImageView) v).getDrawable().getIntrinsicHeight()) / ((AspectRatioImageView) v).getDrawable().getIntrinsicWidth();
					if (iHeight < ParentWidth * 50 / 320) {
						rllp = new RelativeLayout.LayoutParams(iHeight, iHeight);
					} else {
						rllp = new RelativeLayout.LayoutParams(ParentWidth * 50 / 320, ParentWidth * 50 / 320);
					}
				} else {
					rllp = new RelativeLayout.LayoutParams(ParentWidth * 50 / 320, ParentWidth * 50 / 320);
				}
			}
			rllp.addRule(RelativeLayout.ALIGN_RIGHT, v.getId());
			rllp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			rllp.addRule(RelativeLayout.CENTER_VERTICAL);
			if (Item.actionName.equals(FUNC_EMAIL)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_mail");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							// Builds a mailto URI whose subject and body are URL-encoded from
							// actionText and actionText2 (URLEncoder turns spaces into +), then
							// lets the user pick a mail app. This action sends no feedback.
							String uriText = "mailto:someone@example.com?subject=" + java.net.URLEncoder.encode(Item.actionText, "UTF-8") + "&body=" + java.net.URLEncoder.encode(Item.actionText2, "UTF-8");
							Uri uri = Uri.parse(uriText);
							Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
							sendIntent.setData(uri);
							getContext().startActivity(Intent.createChooser(sendIntent, "Send Email"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			} else if (Item.actionName.equals(FUNC_LINE)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_line");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						feebackAction(Item.impTarck, Item.bannerCode);
						try {
							// Opens the chat app's share screen directly; any failure to start it,
							// such as the app being absent, is ignored.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setClassName(LINE_PACKAGE_NAME, LINE_CLASS_NAME);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, Item.actionText);
							getContext().startActivity(intent);
						} catch (Exception e) {

						}
					}
				});
			} else if (Item.actionName.equals(FUNC_MAP)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_map");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						feebackAction(Item.impTarck, Item.bannerCode);
						// actionText is appended to the geo query without encoding.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_MAP_URL + Item.actionText));

						getContext().startActivity(intent);
					}
				});
			} else if (Item.actionName.equals(FUNC_SMS)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_sms");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						feebackAction(Item.impTarck, Item.bannerCode);
						// actionText is the phone number and actionText2 the prefilled message
						// body.
						Uri uri = Uri.parse("smsto:" + Item.actionText);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", Item.actionText2);
						getContext().startActivity(it);
					}
				});
			} else if (Item.actionName.equals(FUNC_CAL)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_calendar");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							feebackAction(Item.impTarck, Item.bannerCode);
							// Dates are parsed with the pattern yyyy-MM-dd HH:mm in the default
							// time zone; a parse error or a missing calendar app is ignored
							// without notice.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date dtStart = sdf.parse(Item.actionStartDate);
							Date dtEnd = sdf.parse(Item.actionEndDate);
							long lStartTime = dtStart.getTime();
							long lEndTime = dtEnd.getTime();
							Intent intent = new Intent(Intent.ACTION_INSERT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra(CalendarContract.Events.TITLE, Item.actionText);
							intent.putExtra(CalendarContract.Events.DESCRIPTION, Item.actionText2);
							intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, lStartTime);
							intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, lEndTime);

							getContext().startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
			} else if (Item.actionName.equals(FUNC_TEL)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_call");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						feebackAction(Item.impTarck, Item.bannerCode);
						// ACTION_CALL places the call at once and needs the CALL_PHONE permission;
						// without it, startActivity throws a SecurityException, which is not
						// caught here.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Item.actionText));
						getContext().startActivity(intent);
					}
				});
			} else if (Item.actionName.equals(FUNC_APP)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_download");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						feebackAction(Item.impTarck, Item.bannerCode);
						// The app, url and web actions all open actionText with ACTION_VIEW and
						// differ only in their icon.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.actionText));
						getContext().startActivity(intent);
					}
				});
			} else if (Item.actionName.equals(FUNC_URL)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_url");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						feebackAction(Item.impTarck, Item.bannerCode);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.actionText));
						getContext().startActivity(intent);
					}
				});
			} else if (Item.actionName.equals(FUNC_WEB)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_web");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						feebackAction(Item.impTarck, Item.bannerCode);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Item.actionText));
						getContext().startActivity(intent);
					}
				});
			} else if (Item.actionName.equals(FUNC_FB)) {
				loadActionBitmapFromSrc(ivActionIcon, "func_fb");
				ivActionIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						feebackAction(Item.impTarck, Item.bannerCode);
						// Shares actionText through a sharer URL built with MessageFormat, in the
						// in-app browser for in and externally for out; for any other code nothing
						// happens after the feedback call.
						if (Item.bannerUrlType != null && Item.bannerUrlType.equals("in")) {
							showInAppWebview(MessageFormat.format("https://www.facebook.com/sharer/sharer.php?u={0}&t=1234", Item.actionText));
						} else if (Item.bannerUrlType != null && Item.bannerUrlType.equals("out")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MessageFormat.format("https://www.facebook.com/sharer/sharer.php?u={0}&t=1234", Item.actionText)));
							getContext().startActivity(intent);
						}
					}
				});
			}
			ivActionIcon.setLayoutParams(rllp);
			return ivActionIcon;
		} else {
			return null;
		}
	}

	/**
	 * Loads a PNG bundled on the classpath under com/velvozo/ad; if the resource is missing, the
	 * image is left unset.
	 */
	private void loadBitmapFromSrc(ImageView v, String PicName) {
		InputStream is = AdView.class.getClassLoader().getResourceAsStream("com/velvozo/ad/" + PicName + ".png");
		if (is != null) {
			Bitmap bmp = BitmapFactory.decodeStream(is);
			v.setImageBitmap(bmp);
		}
	}

	/**
	 * Loads action icons the same way loadBitmapFromSrc loads other images.
	 */
	private void loadActionBitmapFromSrc(ImageView v, String PicName) {
		InputStream is = AdView.class.getClassLoader().getResourceAsStream("com/velvozo/ad/" + PicName + ".png");
		if (is != null) {
			Bitmap bmp = BitmapFactory.decodeStream(is);
			v.setImageBitmap(bmp);
		}
	}

	/**
	 * Fetches and decodes an image with a blocking HTTP GET on the calling thread, and returns
	 * null on any failure or on data that cannot be decoded. With isNeedAutoScale, each side is
	 * multiplied by ScreenRatio and truncated, so a 30 by 30 icon at a ratio of 1.5 becomes 45 by
	 * 45.
	 */
	private Bitmap loadImage(String url, boolean isNeedAutoScale) {
		DefaultHttpClient client = new DefaultHttpClient();
		Bitmap bitmap = null;
		try {
			final HttpResponse response = client.execute(new HttpGet(url));
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				final InputStream in = entity.getContent();
				bitmap = BitmapFactory.decodeStream(in);
				if (isNeedAutoScale && bitmap != null) {
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ScreenRatio), (int) (bitmap.getHeight() * ScreenRatio), false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Opens url in a translucent full-screen dialog, with a WebView above a 30dp bar of back,
	 * forward, reload and close buttons that share the width equally. The new dialog replaces
	 * customDialog and the new WebView replaces wvDialog.
	 */
	private void showInAppWebview(String url) {
		customDialog = new Dialog(this.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		Window window = customDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		// requestFeature must run before setContentView, which is called further down.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout rlDialog = new RelativeLayout(getContext());
		LinearLayout llFunc = new LinearLayout(getContext());
		llFunc.setOrientation(LinearLayout.HORIZONTAL);
		llFunc.setId(2);
		ImageView btnCancel = new ImageView(getContext());
		loadBitmapFromSrc(btnCancel, "btn_close");
		ImageView btnPrevious = new ImageView(getContext());
		loadBitmapFromSrc(btnPrevious, "btn_previous");
		ImageView btnNext = new ImageView(getContext());
		loadBitmapFromSrc(btnNext, "btn_next");
		ImageView btnReload = new ImageView(getContext());
		loadBitmapFromSrc(btnReload, "btn_reload");
		float fScreenDPI = getContext().getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams lpFunc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (30 * fScreenDPI));
		lpFunc.weight = 1;
		llFunc.addView(btnPrevious, lpFunc);
		llFunc.addView(btnNext, lpFunc);
		llFunc.addView(btnReload, lpFunc);
		llFunc.addView(btnCancel, lpFunc);
		llFunc.setBackgroundColor(Color.parseColor("#2ECCFA"));
		RelativeLayout.LayoutParams rlFunc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (30 * fScreenDPI));
		rlFunc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlDialog.addView(llFunc, rlFunc);
		wvDialog = new WebView(getContext());
		wvDialog.getSettings().setJavaScriptEnabled(true);
		wvDialog.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvDialog.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvDialog.setWebViewClient(new WebViewClient() {
				// tel: links open the dialer. velvozo: links are switched to http:, URL-decoded
				// and opened as MP4 video, so a %20 in the path becomes a space. Every other URL,
				// including an empty one, loads in the WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.length() > 0) {
						if (url.startsWith("tel:")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							getContext().startActivity(intent);
							return true;
						} else if (url.startsWith("velvozo:")) {
							String ssString = url.replaceAll("velvozo:", "http:");
							ssString = URLDecoder.decode(ssString);
							Intent it = new Intent(android.content.Intent.ACTION_VIEW);
							Uri uri = Uri.parse(ssString);
							it.setDataAndType(uri, "video/mp4");
							getContext().startActivity(it);
							return true;
						}
					}
					return false;
				}
			});
		wvDialog.setWebChromeClient(new WebChromeClient());
		wvDialog.loadUrl(url);
		RelativeLayout.LayoutParams rlWebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlWebView.addRule(RelativeLayout.ABOVE, llFunc.getId());
		rlDialog.addView(wvDialog, rlWebView);
		// Close blanks, detaches, pauses and stops the WebView but does not destroy it; errors
		// during this teardown are ignored, so the dismiss still runs.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (wvDialog != null) {
						wvDialog.loadUrl("about:blank");
						wvDialog.setWebViewClient(null);
						wvDialog.onPause();
						wvDialog.stopLoading();
					}
				} catch (Exception e) {
				}

				customDialog.dismiss();
			}
		});
		btnPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wvDialog.goBack();
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wvDialog.goForward();
			}
		});
		btnReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wvDialog.reload();
			}
		});
		customDialog.setContentView(rlDialog);
		customDialog.show();
		// The back key runs the same teardown; returning false also lets the dialog's own back
		// handling run.
		customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						if (wvDialog != null) {
							wvDialog.loadUrl("about:blank");
							wvDialog.setWebViewClient(null);
							wvDialog.onPause();
							wvDialog.stopLoading();
						}
					} catch (Exception e) {
					}
					dialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Reports an impression or a click by requesting impTrack with &d=2 appended, so impTrack must
	 * already contain a query string. No reply handler is passed, so the response is not used
	 * here.
	 */
	private void feebackAction(String impTrack, String AdId) {
		WebServiceConnect wsc = new WebServiceConnect(getContext(), null);
		WebServiceDO wswebservice = new WebServiceDO();
		WebServiceDO.WebServiceFuncDO wscWSFuncDO = wswebservice.new WebServiceFuncDO();
		wscWSFuncDO.FuncName = "";
		wscWSFuncDO.ParserType = WebServiceDO.ParserType.ParserFeeBack;
		wscWSFuncDO.WebServiceUrl = impTrack + "&d=2";
		List<BasicNameValuePair> lstFeebackParams = new ArrayList<BasicNameValuePair>();
		wscWSFuncDO.lstParams = lstFeebackParams;
		wsc.execute(wscWSFuncDO);
	}

	/**
	 * Reports video progress by appending a stage number to vTrack: 1 at start, 2 to 4 at each
	 * quarter, and 5 at completion.
	 */
	private void feebackVideo(String vTrack, int Id) {
		WebServiceConnect wsc = new WebServiceConnect(getContext(), null);
		WebServiceDO wswebservice = new WebServiceDO();
		WebServiceDO.WebServiceFuncDO wscWSFuncDO = wswebservice.new WebServiceFuncDO();
		wscWSFuncDO.FuncName = "";
		wscWSFuncDO.ParserType = WebServiceDO.ParserType.ParserFeeBack;
		wscWSFuncDO.WebServiceUrl = vTrack + String.valueOf(Id);
		List<BasicNameValuePair> lstFeebackParams = new ArrayList<BasicNameValuePair>();
		wscWSFuncDO.lstParams = lstFeebackParams;
		wsc.execute(wscWSFuncDO);
	}

	/**
	 * Sends a view report for type 1 and a click report otherwise. info is Item.p with colons
	 * turned into commas. appid carries deviceID and tcn carries strTcn, both from the last
	 * getConnectionPara or getDeviceInfo run. gl is fixed at 0,0, and nt is mobie, wifi or empty.
	 * MessageFormat inserts the values without URL-encoding them.
	 */
	private void feebackEland(WebServiceDO.ItemDO Item, int type) {
		String strOSVersion = Build.VERSION.RELEASE;
		String strBrand = Build.BRAND;
		String strNt = "";
		ConnectivityManager conMan = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = mobileState(conMan);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			strNt = "mobie";
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			strNt = "wifi";
		}

		WebServiceConnect wsc = new WebServiceConnect(getContext(), null);
		WebServiceDO wswebservice = new WebServiceDO();
		WebServiceDO.WebServiceFuncDO wscWSFuncDO = wswebservice.new WebServiceFuncDO();
		wscWSFuncDO.FuncName = "";
		wscWSFuncDO.ParserType = WebServiceDO.ParserType.ParserFeeBack;
		if (type == 1) {
			wscWSFuncDO.WebServiceUrl = MessageFormat.format("https://dmp.tracking.example/dmpreceiver/viewreceiver?DMP_SR=clickforce&DMP_TYPE=APP&info={0}&appid={1}&gl={2}&os=Android&brand={3}&release={4}&nt={5}&tcn={6}", Item.p.replace(":", ","), deviceID, "0,0", strBrand, strOSVersion, strNt, strTcn);
		} else {
			wscWSFuncDO.WebServiceUrl = MessageFormat.format("https://dmp.tracking.example/dmpreceiver/clickreceiver?DMP_SR=clickforce&DMP_TYPE=APP&info={0}&appid={1}&gl={2}&os=Android&brand={3}&release={4}&nt={5}&tcn={6}", Item.p.replace(":", ","), deviceID, "0,0", strBrand, strOSVersion, strNt, strTcn);
		}
		List<BasicNameValuePair> lstFeebackParams = new ArrayList<BasicNameValuePair>();
		wscWSFuncDO.lstParams = lstFeebackParams;
		wsc.execute(wscWSFuncDO);
	}

	/**
	 * Receives the parsed ResultDO from WebServiceConnect; because dispatchMessage is overridden,
	 * every message arrives here directly. A result of 99 on a full-screen request with a running
	 * timer only cancels that timer. Otherwise, a bannerType that does not fit the current mode,
	 * or an unknown one, returns before the listener is told.
	 */
	private Handler GetAdHandler = new Handler() {
		public void dispatchMessage(Message msg) {

			if (msg != null && msg.obj != null) {
				WebServiceDO.ResultDO rdo = (WebServiceDO.ResultDO) msg.obj;
				if (rdo.result.equals("99") && isFullAd == true && AdTimer != null) {
					AdTimer.cancel();
				} else if (rdo.item != null) {
					View vBanner = null;
					View vLeft = null;
					View vRight = null;
					// Types 1, 3 and 7 are inline only, and 5 and 6 are full-screen only. A GIF is
					// recognised by .gif appearing anywhere in the lowercased image URL.
					switch (rdo.item.bannerType) {
					case 1:
						if (isFullAd == false) {
							if (rdo.item.bannerImage.toLowerCase().contains(".gif")) {
								vBanner = buildTypeGifView(rdo.item);
							} else {
								vBanner = buildTypeImageView(rdo.item);
							}
						} else {
							return;
						}
						break;
					case 3:
						if (isFullAd == false) {
							vBanner = buildTypeWebView(rdo.item, Width, Height);
						} else {
							return;
						}
						break;
					case 7:
						if (isFullAd == false) {
							vBanner = buildTypeWebView(rdo.item, Width, Height);
						} else {
							return;
						}
						break;
					case 5:

						if (isFullAd == true) {
							// A mediaType of Image picks a GIF or bitmap view; any other value,
							// which must not be null, renders bannerImage in a web view.
							if (rdo.item.mediaType.equals("Image")) {
								if (rdo.item.bannerImage.toLowerCase().contains(".gif")) {
									vBanner = buildTypeGifView(rdo.item);
								} else {
									vBanner = buildTypeImageView(rdo.item);
								}
							} else {
								vBanner = buildTypeWebView(rdo.item, Width, Height);
							}
						} else {
							return;
						}
						break;
					case 6:
						if (isFullAd == true) {
							if (rdo.item.bannerImage.toLowerCase().contains(".gif")) {
								vBanner = buildTypeGifView(rdo.item);
							} else {
								vBanner = buildTypeImageView(rdo.item);
							}
							vLeft = buildLeftImageView(rdo.item);
							vRight = buildRightImageView(rdo.item);
						} else {
							return;
						}
						break;
					default:
						return;
					}
					// Inline banner: the view is recorded, sized and given its icons, then shown
					// on a white background, and the impression is reported.
					if (vBanner != null && isFullAd == false) {
						ptrADBannerView = vBanner;
						RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(Width, Height);
						// Web banners take exactly Width by Height, and ScreenRatio is reset to
						// Width/320 for the icons.
						if (rdo.item.bannerType == 7 || rdo.item.bannerType == 3) {
							rllp = new RelativeLayout.LayoutParams(Width, Height);
							ScreenRatio = (float) Width / 320;
							vBanner.setLayoutParams(rllp);
							float scaleInW = (float) ((double)Width / imageHeight);
							float scaleInH = (float)((double)Height / imageHeight);
							addView(vBanner, rllp);
						} else {
							// Image banners are fitted inside Width by Height using the smaller
							// ratio, which keeps their aspect. Example: a 640 by 200 bitmap in a
							// 640 by 100 layout gives ratios of 1 and 0.5, so the banner becomes
							// 320 by 100 and ScreenRatio becomes 1.0.
							double xradio = (double) Width / bannerWidth;
							double yradio = (double) Height / bannerHeight;
							if (xradio >= yradio) {// 長 vs 寬
								ScreenRatio = (int) (bannerWidth * yradio) / 320f;
								rllp = new RelativeLayout.LayoutParams((int) (bannerWidth * yradio), (int) (bannerHeight * yradio));
							} else {
								ScreenRatio = (int) (bannerWidth * xradio) / 320f;
								rllp = new RelativeLayout.LayoutParams((int) (bannerWidth * xradio), (int) (bannerHeight * xradio));
							}
							addView(vBanner, rllp);
						}
						// The transparent click layer reuses rllp, so it covers the web banner
						// exactly.
						if (rdo.item.bannerType == 7) {
							ImageView iv = (ImageView) buildType7(rdo.item);
							addView(iv, rllp);
						}
						invalidate();
						View vActionIcon = getActionIcon(rdo.item, vBanner);
						if (vActionIcon != null) {
							addView(vActionIcon);
						}
						View vFactoryIcon = getFactoryIcon(rdo.item, vBanner);
						if (vFactoryIcon != null) {
							addView(vFactoryIcon);
						}
						setBackgroundColor(Color.parseColor("#ffffffff"));
						invalidate();
						feebackAction(rdo.item.impTarck, rdo.item.bannerCode);
						feebackEland(rdo.item, 1);
					} else if (vBanner != null && isFullAd == true) {
						// Full-screen image or HTML ad, centered on a dimmed background; a GIF
						// fills the screen, while other views keep their own height.
						if (rdo.item.bannerType == 5) {
							RelativeLayout.LayoutParams rllp;
							if (rdo.item.bannerImage.toLowerCase().contains(".gif")) {
								rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							} else {
								rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							}

							rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
							RelativeLayout rlDialog = new RelativeLayout(getContext());
							rlDialog.setBackgroundColor(Color.parseColor("#9f000000"));
							rlDialog.addView(vBanner, rllp);

							View vActionIcon = getActionIcon(rdo.item, vBanner);
							if (vActionIcon != null) {
								rlDialog.addView(vActionIcon);
							}
							View vFactoryIcon = getFactoryIcon(rdo.item, vBanner);
							if (vFactoryIcon != null) {
								rlDialog.addView(vFactoryIcon);
							}
							// Close button of 100 design pixels times ParentRatio at the banner's
							// top-left, so 168 pixels square on a 1080-wide screen.
							RelativeLayout.LayoutParams rllpCancel = new RelativeLayout.LayoutParams((int) (100 * ParentRatio), (int) (100 * ParentRatio));
							rllpCancel.addRule(RelativeLayout.ALIGN_LEFT, vBanner.getId());
							rllpCancel.addRule(RelativeLayout.ALIGN_TOP, vBanner.getId());
							ImageView ivCancel = new ImageView(getContext());
							loadBitmapFromSrc(ivCancel, "btn_dialog_close");
							rlDialog.addView(ivCancel, rllpCancel);
							customDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
							Window window = customDialog.getWindow();
							window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
							window.setGravity(Gravity.CENTER);
							window.setBackgroundDrawable(new ColorDrawable());
							ivCancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									customDialog.dismiss();
								}
							});
							customDialog.setContentView(rlDialog);
							customDialog.show();
							feebackAction(rdo.item.impTarck, rdo.item.bannerCode);
							feebackEland(rdo.item, 1);
						} else if (rdo.item.bannerType == 6) {
							RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
							RelativeLayout rlDialog = new RelativeLayout(getContext());
							rlDialog.setBackgroundColor(Color.parseColor("#9f000000"));
							rlDialog.addView(vBanner, rllp);
							ivVideo = new VideoView(getContext());
							RelativeLayout.LayoutParams rllpVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (352 * ParentRatio));
							rllpVideo.topMargin = (int) (470 * ParentRatio);
							rlDialog.addView(ivVideo, rllpVideo);
							Uri video = Uri.parse(rdo.item.videoUrl);
							ivVideo.setVideoURI(video);
							ivVideo.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									pauseAd();
									return true;
								}
							});
							final String Track = rdo.item.vTrack;
							// Once the video is prepared, a worker thread polls its position every
							// 500 ms and reports the next quarter each time one is passed. For a
							// 20-second video, passing 5 s sends 2, 10 s sends 3 and 15 s sends 4;
							// point then reaches 1.0, which the ratio never exceeds, so completion
							// is left to onCompletion. A seek past several quarters reports them
							// on successive polls.
							ivVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									running = true;
									final long duration = ivVideo.getDuration();
									// report each further quarter of playback
									new Thread(new Runnable() {
										@Override
										public void run() {
											double point = 0.25;
											int id = 2;
											do {
												double rate = (double) ivVideo.getCurrentPosition() / duration;
												if (rate > point) {
													feebackVideo(Track, id);
													id++;
													point = point + 0.25;
												}
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											} while (running && ivVideo.getCurrentPosition() < duration);
										}
									}).start();
								}
							});
							// Completion stops the polling thread and reports stage 5.
							ivVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									running = false;
									feebackVideo(Track, 5);
								}
							});
							ivVideo.start();
							// Stage 1 is reported as soon as playback is requested, before the
							// video is prepared.
							feebackVideo(rdo.item.vTrack, 1);
							View vActionIcon = getActionIcon(rdo.item, vBanner);
							if (vActionIcon != null) {
								rlDialog.addView(vActionIcon);
							}
							View vFactoryIcon = getFactoryIcon(rdo.item, vBanner);
							if (vFactoryIcon != null) {
								rlDialog.addView(vFactoryIcon);
							}
							if (vLeft != null) {
								RelativeLayout.LayoutParams rllpLeft = new RelativeLayout.LayoutParams((int) (260 * ParentRatio), (int) (92 * ParentRatio));
								rllpLeft.topMargin = (int) (850 * ParentRatio);
								rllpLeft.leftMargin = (int) (30 * ParentRatio);
								rlDialog.addView(vLeft, rllpLeft);
							}
							if (vRight != null) {
								RelativeLayout.LayoutParams rllpRight = new RelativeLayout.LayoutParams((int) (260 * ParentRatio), (int) (92 * ParentRatio));
								rllpRight.topMargin = (int) (850 * ParentRatio);
								rllpRight.leftMargin = (int) (350 * ParentRatio);
								rlDialog.addView(vRight, rllpRight);
							}
							RelativeLayout.LayoutParams rllpCancel = new RelativeLayout.LayoutParams((int) (100 * ParentRatio), (int) (100 * ParentRatio));
							rllpCancel.addRule(RelativeLayout.ALIGN_LEFT, vBanner.getId());
							rllpCancel.addRule(RelativeLayout.ALIGN_TOP, vBanner.getId());
							ImageView ivCancel = new ImageView(getContext());
							loadBitmapFromSrc(ivCancel, "btn_dialog_close");
							rlDialog.addView(ivCancel, rllpCancel);
							customDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
							Window window = customDialog.getWindow();
							window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
							window.setGravity(Gravity.CENTER);
							window.setBackgroundDrawable(new ColorDrawable());
							ivCancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									running = false;
									customDialog.dismiss();
								}
							});
							// Any dismissal, including one caused by touching the video through
							// pauseAd, stops the progress thread.
							customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									running = false;
								}
							});
							customDialog.setContentView(rlDialog);
							customDialog.show();
							feebackAction(rdo.item.impTarck, rdo.item.bannerCode);
							feebackEland(rdo.item, 1);
						}
					}
					// Called for each handled reply that had an item and a type fitting the mode,
					// with the server's result code.
					if (mAdViewLinstener != null) {
						mAdViewLinstener.setOnAdViewLoadedResult(rdo.result);
					}
				}
			}
		}
	};

	/**
	 * Keeps a single listener; a later call replaces it, and null turns it off.
	 */
	public void setOnAdViewLoaded(AdViewLinstener Linstener) {
		this.mAdViewLinstener = Linstener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}
}
