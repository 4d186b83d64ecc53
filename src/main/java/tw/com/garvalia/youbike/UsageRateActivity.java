/*
 * Shows fare information for a chosen city in a WebView. onCreate builds a bottom menu from
 * YouBikeMainActivity.city_list with one item per city and opens it 200 ms later. Picking a city,
 * or triggering the extra listener, calls renderAll with a location key. renderAll starts
 * ServerPull, which downloads that city's JSON and joins the content of entries whose eng field is
 * "0" into HTML. ServerPull's onPostExecute then loads that HTML into the WebView and scales it to
 * the screen width.
 */
package tw.com.garvalia.youbike;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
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

public class UsageRateActivity extends DetailActivity implements YouBikeConstantM {

	private BottomMenu func;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HLLog.v();
		super.onCreate(savedInstanceState);
		customTitle(R.string.usage_rate);
		setContentView(R.layout.usage_rate);
		
		// Each menu item is a JSON object holding the city's display name and a click listener. A
		// JSONException stops the loop, but items already added are kept.
		JSONArray arr = new JSONArray();
		JSONObject o = new JSONObject();

		try {
			for(int z=0;z < YouBikeMainActivity.city_list.length(); z++){

				// json is final, so each listener keeps its own city and reads loc only when it is
				// clicked.
				final JSONObject json = YouBikeMainActivity.city_list.getJSONObject(z);
				o = new JSONObject();
				o.put("name", json.getString("city"));
				o.put("func", new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String loc;
						try {
							loc = json.getString("loc");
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
		// The listener passed as the third argument always renders the taipei data.
		func = new BottomMenu(this, arr, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				renderAll("taipei");
				func.hideMenu();
			}
		});

		// show the city menu shortly after the layout is set up
		new Thread(){
			public void run() {

				try {     
					Thread.sleep(200);   
				} catch (InterruptedException e) {    
					e.printStackTrace();     
				} 
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						func.showMenu();
					}
				});
			}
		}.start();

	}
	
	/**
	 * Returns this activity, so getActivity() inside ServerPull is never null and can be used to
	 * look up views.
	 */
	public Activity getActivity(){
		return this;
	}
	
	/**
	 * The URL always names taipei, and ServerPull replaces that part with loc; for example, loc
	 * "abc" fetches json_new/abc/ratess.json. Without a network, a toast is shown and the loading
	 * indicator stops at once.
	 */
	public void renderAll (String loc) {
		startLoading();
		HLLog.v();
		if (NetworkHelper.isNetworkEnable(this)) {
			new ServerPull(loc).execute("https://mobile-app.example/json_new/taipei/ratess.json");
		} else {
			Toast.makeText(this, 
					getResources().getString(R.string.bad_network_fail), Toast.LENGTH_SHORT).show();
			stopLoading();
			// TODO 如果沒有網路怎麼辦???????????????
		}
	}
	
	private class ServerPull extends AsyncTask<String, Void, Void>{

		/**
		 * Filled in the background and read in onPostExecute. If it is still empty, neither branch
		 * produced any content.
		 */
		StringBuilder sb = new StringBuilder();
		String loc;
		
		public ServerPull(String loc){
			this.loc = loc;
		}
		
		@Override
		protected Void doInBackground(String... url) {
			JSONObject jdata,detail;			
			try {
				ServerRequest sq = new ServerRequest(url[0].replace("taipei", loc));

				String listJson = sq.readSSLJson();
				Strings.isNullEmpty(listJson);
				JSONObject jsonObj = new JSONObject(listJson);
				// "data" may be an object keyed by id or an array
				try{
					// Casting an array to JSONObject throws ClassCastException. The empty catch
					// swallows it, so the array branch below runs instead.
					jdata = (JSONObject) jsonObj.get("data");
					
					Iterator iter = jdata.keys();
					
					sb.append("<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title> Demo | Responsive Web</title></head><style>" +
							  "                              img{                                  max-width:100%%; !important;                              height:auto !important;                              }                              " +
							  "</style><body>");
					
					while(iter.hasNext()){
						String key = iter.next().toString();
						detail = jdata.getJSONObject(key);
						
						// Only entries whose eng field is the string "0" add their content.
						if(detail.getString("eng").equals("0")){
							sb.append(detail.getString("content"));
						}
					}
					sb.append("</body></html>");
					return null;
				}catch (Exception e1) {}
				
				JSONArray jdata2 = jsonObj.getJSONArray("data");
				sb.append("<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title> Demo | Responsive Web</title></head><style>" +
						  "                              img{                                  max-width:100%%; !important;                              height:auto !important;                              }                              " +
						  "</style><body>");
				for(int z=0;z < jdata2.length();z++){
					detail = jdata2.getJSONObject(z);
					
					if(detail.getString("eng").equals("0")){
						sb.append(detail.getString("content"));
					}
				}
				sb.append("</body></html>");

			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e1) {
				e1.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void parms) {
			
			stopLoading();
			// Even when the result is empty, the page below is still loaded after the toast.
			if (sb.length() == 0) Toast.makeText(UsageRateActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
			
			if(getActivity()!=null){
				WebView wv = (WebView)getActivity().findViewById(R.id.webView1);
				
				String str = sb.toString();
				str =	"<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title> Demo | Responsive Web</title></head><style>" +
						"                              img{                                  max-width:100%%; !important;                              height:auto !important;                              }                              " +
						"</style><body>"
						+str
						+"</body></html>";
				wv.loadData(Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64"); // as written, "#" and "%" too
				// JavaScript must be enabled for the javascript: zoom URL that onPageFinished
				// runs.
				wv.getSettings().setJavaScriptEnabled(true);//允許使用javascript
				wv.getSettings().setBuiltInZoomControls(true); // 顯示放大縮小 controler
				wv.getSettings().setSupportZoom(true); // 可以縮放
				wv.getSettings().setAllowContentAccess(false); // disable content provider
				wv.getSettings().setAllowFileAccess(false); // disable file provider 
				wv.getSettings().setAllowFileAccessFromFileURLs(false); // disable JS file in JS
				wv.getSettings().setAllowUniversalAccessFromFileURLs(false); // disable JS file in JS
				// Returning false lets the WebView load clicked links itself instead of passing
				// them to another app.
				wv.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView webView, String url) {
						return false;
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// zoom the page to fit the screen width
						WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics display = new DisplayMetrics();
						wm.getDefaultDisplay().getMetrics(display);
						// Converts the screen width to density-independent pixels; for example,
						// 1080 px at density 3.0 gives 360. The script then sets the body zoom to
						// 360 divided by the page's scroll width.
						display.widthPixels = (int) (display.widthPixels / display.density);
						wv.loadUrl("javascript:var scale = "+ display.widthPixels +" / document.body.scrollWidth; document.body.style.zoom = scale;");
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
					
				});
			}
				
			
			
			
		}
		
	}


}
