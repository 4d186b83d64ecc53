/*
 * Shows the rental-usage page by fetching a city's JSON feed off the main thread, turning the
 * entries whose eng flag is "0" into one HTML page and showing it in a WebView. onCreate builds a
 * list of city entries whose click handlers call renderAll with that city's loc value, then
 * renders "taipei" at once. renderAll shows the loading indicator and starts a ServerPull task, or
 * shows a toast and stops loading when there is no network. The task fills its StringBuilder in
 * doInBackground, and onPostExecute, on the main thread, reads it, loads the page and sets up the
 * WebView.
 */
package tw.com.garvalia.youbike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alsaro.view.BottomMenu;

import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class UsageRentActivity extends DetailActivity implements YouBikeConstantM{
		// 該Object的功能選單
private BottomMenu func;
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HLLog.v();
		super.onCreate(savedInstanceState);
		
		customTitle(R.string.usage_rant);
		setContentView(R.layout.usage_rent);
		JSONArray arr = new JSONArray();
		try {
			// Each city in the shared city_list becomes an entry holding its display name and a
			// click handler; json is final so each handler reads its own city's loc.
			for(int i=0;i<YouBikeMainActivity.city_list.length();i++){
				final JSONObject json = YouBikeMainActivity.city_list.getJSONObject(i);
				JSONObject o = new JSONObject();
				o.put("name", json.getString("city"));
				o.put("func", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// A city without "loc" throws here, so nothing is rendered, but the
							// menu is still hidden.
							String loc = json.getString("loc");
							renderAll(loc);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						func.hideMenu();

					}
				});
				arr.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// "taipei" leaves the URL template in renderAll unchanged, so the first load needs no
		// substitution.
		String loc = "taipei";
		renderAll(loc);
	}
	
	public Activity getActivity() {
		return this;
	}
	
	public void renderAll(String loc){
		this.startLoading();
		HLLog.v();
		// Without a network the task is never started, so stopLoading must be called here to clear
		// the indicator that startLoading showed.
		if (NetworkHelper.isNetworkEnable(this)) {
			new ServerPull(loc).execute("https://ybapp01.youbike.com.tw/json_new/taipei/rental.json");
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.bad_network_fail), Toast.LENGTH_SHORT).show();
			this.stopLoading();

		}
	
	}

	
	/**
	 * doInBackground writes sb on a worker thread and onPostExecute reads it on the main thread;
	 * AsyncTask runs them in that order, so no locking is needed.
	 */
	private class ServerPull extends AsyncTask<String, Void, Void> {

		StringBuilder sb = new StringBuilder();
		String loc = "";
		public ServerPull(String loc){
			this.loc = loc;
		}

		@Override
		protected Void doInBackground(String... param) {
			try {
				// sb starts empty for each run, so an empty builder in onPostExecute means the
				// fetch or parse threw before anything was appended.
				sb = new StringBuilder();
				// the URL template is for taipei; swap in the chosen city
				ServerRequest sq = new ServerRequest(param[0].replace("taipei", loc));

				String listJson = sq.readSSLJson();
				
				Strings.isNullEmpty(listJson);
				JSONObject jsonObj = new JSONObject(listJson);

				try{
					
					// When "data" is an array, this cast throws ClassCastException, which the
					// inner catch swallows before anything is appended, so the array branch below
					// starts from an empty builder.
					JSONObject jdata = (JSONObject)jsonObj.get("data");
					
					// "data" given as an object keyed by id
					if(true){
						Iterator iter = jdata.keys();
						sb.append("<!DOCTYPE html><html lang=\"en\">");
						sb.append("<head>");
						sb.append("<meta charset=\"utf-8\"/>");
						sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
						sb.append("<title> Demo | Responsive Web</title>");
						sb.append("</head>");
						sb.append("<style>");
						sb.append("                              img{");
						sb.append("                                  max-width:100%%; !important;");
						sb.append("                              height:auto !important;");
						sb.append("                              }");
						sb.append("                              </style>");
						sb.append("<body>");
						
						while(iter.hasNext()){
							// Key order from keys() is not guaranteed, so entries may appear in
							// any order; the array branch keeps feed order.
							String key = iter.next().toString();
							JSONObject detail = jdata.getJSONObject(key);
							// 0中文 1 english
							if(detail.getString("eng").equals("0")){
								sb.append(detail.getString("content"));
							}
						}
						sb.append("</body></html>");
						return null;
					}
				}catch(Exception e){
					// not an object; fall through to the array form
				}
				
				// "data" given as an array
				if(true){
					JSONArray jdata = jsonObj.getJSONArray("data");

					sb.append("<!DOCTYPE html><html lang=\"en\">");
					sb.append("<head>");
					sb.append("<meta charset=\"utf-8\"/>");
					sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
					sb.append("<title> Demo | Responsive Web</title>");
					sb.append("</head>");
					sb.append("<style>");
					sb.append("                              img{");
					sb.append("                                  max-width:100%%; !important;");
					sb.append("                              height:auto !important;");
					sb.append("                              }");
					sb.append("                              </style>");
					sb.append("<body>");
					
					// Entries are appended in array order; with an empty array the page holds only
					// the shell markup.
					for(int i=0;i<jdata.length();i++){
						JSONObject detail = jdata.getJSONObject(i);
						Log.d("Youbike","got usage rent eng = "+detail.getString("eng"));
						// 0中文 1 english
						if(detail.getString("eng").equals("0")){
							sb.append(detail.getString("content"));
						}
					}
					sb.append("</body></html>");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void parms) {
			UsageRentActivity.this.stopLoading();
			// The toast only reports the failure; the WebView is still loaded below, with an empty
			// body.
			if (sb.length() == 0) Toast.makeText(UsageRentActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
			
			if (getActivity() != null) {
				final WebView wv = (WebView)getActivity().findViewById(R.id.webView1);
				String str = sb.toString();
				str = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title> Demo | Responsive Web</title></head><style>                              img{                                  max-width:100%%; !important;                              height:auto !important;                              }                              </style><body>"+str+"</body></html>";
				// NO_WRAP keeps the Base64 payload on one line, and the declared charset makes the
				// WebView decode the bytes as UTF-8, so Chinese text survives.
				wv.loadData(Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64"); // as written, "#" and "%" too
				

				//load web
				wv.getSettings().setJavaScriptEnabled(true);
				// JavaScript, enabled on the line above, is what lets the javascript: URL in
				// onPageFinished run; the zoom settings also let the user pinch-zoom.
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setSupportZoom(true);
				
				 
				wv.getSettings().setAllowContentAccess(false);
				wv.getSettings().setAllowFileAccess(false);
				wv.getSettings().setAllowFileAccessFromFileURLs(false);
				wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
				
				 
				// Setting a client keeps tapped links inside this WebView; returning false lets
				// the WebView load them itself.
				wv.setWebViewClient(new WebViewClient(){

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
						
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						// scale the page to the screen width in dp
						WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics displayMetrics = new DisplayMetrics();
						windowManager.getDefaultDisplay().getMetrics(displayMetrics);
						int width = displayMetrics.widthPixels;
						
						// Converts pixels to dp: 1080 px at density 3.0 gives 360; a body 720 px
						// wide then gets zoom 360 / 720 = 0.5.
						width = (int)(width/displayMetrics.density);

						// This runs after every finished page, so pages reached through links are
						// rescaled too.
						wv.loadUrl("javascript:var scale = "+width+" / document.body.scrollWidth; document.body.style.zoom = scale;");

					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);

					}

				});

			}

		}

	}
}
