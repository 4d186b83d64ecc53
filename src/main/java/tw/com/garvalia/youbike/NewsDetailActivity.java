/*
 * Shows one news item as a title, a category and date line, its first picture and plain text, from
 * the local database when possible and otherwise from the server. onCreate looks the item up by a
 * numeric newsId extra or, when that is 0, by a string nid extra. If no stored content is found,
 * it fetches the item's detail JSON directly with ServerPull, or first downloads every configured
 * city's news list with ServerPullList, stores it, finds the nid in the database and then chains
 * into ServerPull. ServerPull saves the fetched content and calls fillLayout, which renders it and
 * starts DownloadImageTask for the picture. The shared newsm field carries the item between these
 * steps.
 */
package tw.com.garvalia.youbike;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.InitDatabaseInformation;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.NewsM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class NewsDetailActivity extends DetailActivity implements YouBikeConstantM{
	

	/**
	 * The item being shown; it is replaced by the database lookup, by ServerPull's background
	 * parse and by ServerPullList's lookup, and fillLayout reads it.
	 */
	NewsM newsm = null ;
	
	/**
	 * String key used when no numeric newsId extra is given; ServerPullList looks it up again
	 * after refreshing the database.
	 */
	String nid = "X";
	
	private ArrayList<NewsM> newsList = new ArrayList<NewsM>();
	/**
	 * Filled by ServerPullList on the background thread, then copied into newsList in
	 * onPostExecute only when non-empty, so an empty refresh keeps the earlier list.
	 */
	private ArrayList<NewsM> newsListBackup = new ArrayList<NewsM>();



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		customTitle(R.string.news_title);

		setContentView(R.layout.news_detail_web);

		Intent i = getIntent();

		// 0 is the default when the extra is absent, and it selects the nid path below.
		Integer newsId = i.getIntExtra("newsId", 0);
		Log.d("Youbike", "try to get newsId = " + newsId);
		
		if (newsId == 0){
			nid = i.getStringExtra("nid");
			Log.d("Youbike", "try to get getStringExtra(nid) = " + nid);		
		}

		DBHelper dh = new DBHelper(NewsDetailActivity.this);

		if (newsId != 0)
			newsm = dh.getNewsById(newsId);
		else
			newsm = dh.getNewsByNid(nid);

		dh.closeDatabase();

		// 資料庫沒有 News detail

		if (newsm == null || Strings.isNotNullEmpty(newsm.getContent()) == false) {
			
			// 抓到 newsId , 個別抓取 news id = cityCode+id
			if (newsId != 0){
				//抓取 news detail 
				
				 startLoading();
				 
				// 解析出 cityCode = newsId / 100000
				int cityCode = 0;
				// Numeric ids join a 1-based city position with the server's own id: for 200037,
				// 200037 / 100000 = 2 selects the second city, and 200037 % 100000 = 37 names the
				// detail file.
				cityCode = newsId / 100000;
				// 抓到 news cityCode
				Log.d("Youbike", "got news cityCode= " + cityCode);
				
				SharedPreferences settings;
       		    String list ="";
       		    settings = getSharedPreferences("news_city",Activity.MODE_PRIVATE);  
       		    list = settings.getString("list","taipei,taichung,chcg");
       		    
       		    String[] city_arr = list.split(",");
       		    
       		    // cityCode must lie between 1 and the number of listed cities; an id below 100000
       		    // gives index -1 and throws here.
       		    String city = city_arr[cityCode-1];
       		    
       		    
				
				// The city name replaces the default city segment of the URL, so with the default
				// list and id 200037 the request goes to the taichung newsdetail path for 37.json.
				String url = "https://app01.bikeshare.example/json_new/taipei/newsdetail/".replace("taipei", city)+ newsId % 100000 + ".json";
				new ServerPull().execute(url);				
			} else {
				//沒抓到 newsId
				//抓取 newslist
				
		        startLoading();
		        

				// The list URL is a template: ServerPullList substitutes each configured city for
				// its default city segment.
				new ServerPullList().execute("https://app01.bikeshare.example/json_new/taipei/getnewslist.json");

			}

		} else {
			Log.d("Youbike", "got news detail id = " + newsm.getId()
					+ " nid=" + newsm.getCdate());
			fillLayout();
			
		}
		
		

	}
	
	/**
	 * Html.fromHtml turns the markup into text; non-breaking spaces and the U+FFFC object
	 * placeholders left for images become plain spaces before trimming.
	 */
	public CharSequence stripHtml(String rawhtml) {
		   return Html.fromHtml(rawhtml).toString().replace('\u00A0', ' ').replace('\uFFFC',' ').trim();

		}

	private void fillLayout() {
		// Does nothing when there is no item or no content, so the screen stays empty.
		if (newsm != null && !Strings.isNullEmpty(newsm.getContent())) {
			WebView webView = (WebView) findViewById(R.id.webView1);
			String html = newsm.getContent_tag();
			
			String head = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"/>"
					+ "<meta name=\"viewport\" content=\""
					+ "width=device-width, initial-scale=1.0\"><title> Demo | Responsive Web</title>"
					+ "</head><style> "
					+ "img{"
					+ "     max-width:100%; !important;"
					+ "    height:auto !important;"
					+ "}"
					+ "</style>"
					+ "<body>";
			String foot = "</body></html>";
			// Wrapping the fragment adds a viewport and a style that scales images down to the
			// screen width.
			html = head + html + foot;

			webView.loadData(html, "text/html; charset=UTF-8", null);
			webView.getSettings().setAllowContentAccess(false);
			webView.getSettings().setAllowFileAccess(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

			
			

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets the WebView itself load clicked links instead of
					// passing them to another app.
					return false; // 返回false 由Webview 讀取
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

			});

			TextView t = (TextView) findViewById(R.id.news_title);
			TextView c = (TextView) findViewById(R.id.news_catedate);
			TextView content = (TextView) findViewById(R.id.news_content);
			
						
			ImageView imageView = (ImageView) findViewById(R.id.imageView1);
			

			t.setText(newsm.getTitle());

			c.setText(newsm.getCatlog() + "  " + newsm.getCdate());

			
			// 取出內文第一張圖片的網址
			int start = newsm.getContent().toUpperCase().indexOf("<IMG ");
			
			// The first picture's address is found by scanning: the first <IMG tag ignoring case,
			// then SRC= or SRC =, then the first HTTP after it, cut at the next double quote or
			// else the next space. Any step that finds nothing hides the image view.
			String url="";
			if (start <0 ) {
				imageView.setVisibility(View.GONE);
			} else{
				String sss = newsm.getContent().toUpperCase().substring(start);
				int nn = sss.indexOf("SRC=");
				
				if (nn < 0 ) {
					nn = sss.indexOf("SRC =");
				}
				
				if (nn <  0) {
					imageView.setVisibility(View.GONE);
				} else{
					// The cut is taken from the original text so the address keeps its case; only
					// the searches use the uppercased copy.
					sss = newsm.getContent().substring(start).substring(nn);
					
					nn = sss.toUpperCase().indexOf("HTTP");
					
					if (nn <  0) {
						imageView.setVisibility(View.GONE);
					} else{
						sss = sss.substring(nn);
						
						// For a quoted src the cut ends at the closing quote, an unquoted address
						// ends at the next space, and an address with neither after it is dropped.
						nn = sss.indexOf("\"");
						
						if (nn <  0) {
							nn = sss.indexOf(" ");
						}
						
						if (nn <  0) {
							imageView.setVisibility(View.GONE);
						} else{
							sss = sss.substring(0,nn);
							url = sss;
							Log.e("YouBike", "try to get url = " + url);
							// INVISIBLE keeps the picture's space while it downloads;
							// DownloadImageTask makes it visible when done.
							imageView.setVisibility(View.INVISIBLE);
							new DownloadImageTask((ImageView) findViewById(R.id.imageView1))
							        .execute(url);
						}
						
						
					}
					
				}
						
			}
			
			
			
			
			

			// The text view gets the content stripped of markup, separately from the WebView,
			// which renders getContent_tag.
			String str = stripHtml(newsm.getContent()).toString();
			content.setText(str);
			
			
			
		}

	}
	
	/**
	 * Downloads one bitmap off the main thread and shows it in the given view.
	 */
	class  DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    @Override
	 protected Bitmap doInBackground(String... urls) {
	    
	    	
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            // The address is passed through ServerRequest.serverUrl before opening; any
	            // failure leaves the bitmap null.
	            InputStream in = new URL(ServerRequest.serverUrl(urldisplay)).openStream();
	            mIcon11 = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return mIcon11;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	
	    	// The view is shown even when decoding failed, in which case setImageBitmap(null)
	    	// leaves it blank.
	    	bmImage.setVisibility(View.VISIBLE);
	        bmImage.setImageBitmap(result);
	        
	    }
	 }
	
	
	
	/**
	 * Fetches one news detail JSON and takes the first element of its data array into newsm, then
	 * saves it and redraws on the main thread.
	 */
	private class ServerPull extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... url) {
			Log.d("Youbike", "try to download news " + url[0]);

			ServerRequest sq = new ServerRequest(url[0]);
			try {
				String listJson = sq.readSSLJson();
				JSONObject jsonObj = new JSONObject(listJson);
				JSONArray jsonArray = (JSONArray) jsonObj.get("data");
			
				
					
					Gson gson = new Gson();
					
					
					// Only the first element is used; an empty array throws and is caught below,
					// leaving newsm as it was.
					newsm = gson.fromJson(jsonArray.get(0).toString(),
							NewsM.class);
					
					newsm.updateCharset();
					
					
					
					Log.d("Youbike",
							"yes got news " + newsm.getCdate() + " "
									+ newsm.getNid());


			
				
			} catch (JSONException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {

			try {

				stopLoading();
				// 存進 news detail 資料庫
				DBHelper dh = new DBHelper(NewsDetailActivity.this);
				// Saving runs before fillLayout and its failures are only logged, so the item is
				// still shown if the write fails.
				dh.updateNewsContent(newsm);
				dh.closeDatabase();

			} catch (Exception e) {
				e.printStackTrace();
			}

			fillLayout();

		}

	}

	/**
	 * Refreshes the stored news list from every configured city, then looks up nid and hands the
	 * detail download to ServerPull.
	 */
	private class ServerPullList extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... url) {
			
			try{
			
			SharedPreferences settings;
   		    String list ="";
   		    String listName ="";
   		    settings = getSharedPreferences("news_city",Activity.MODE_PRIVATE);  
   		    // The city keys and display names come from the news_city preferences; the two comma
   		    // lists are matched by position.
   		    list = settings.getString("list","taipei,taichung,chcg");
   		    listName = settings.getString("listName","台北,台中,彰化");
				
   		    Log.d("Youbike", "try to download news " + list  + " " +  listName);
   		    
   		    String[] city_arr = list.split(",");
   		    String[] cityName_arr = listName.split(",");
   		    
   		    int i = 0; 
   		 newsListBackup.clear();
   		 
   		 
   		boolean needShowRegion = false;
			
			// Region names are prefixed to categories only when more than one city is listed.
			if ( city_arr.length > 1) {
				needShowRegion = true;
				
			}
			
			
   		    for (String city : city_arr) {
   		    	// listName needs at least as many entries as list, otherwise this index throws and
   		    	// the whole refresh stops at the catch below.
   		    	String regionName = cityName_arr[i];
   		    	// Incrementing before use makes city positions 1-based: with the default list,
   		    	// news 37 from taichung is stored as 2 * 100000 + 37 = 200037, matching the
   		    	// cityCode - 1 lookup when decoded.
   		    	i++;
   		    	
   		    
   				String urlTmp = url[0].replace("taipei", city);
				ServerRequest sq = new ServerRequest(urlTmp);
				String listJson = sq.readSSLJson();
				
				// An empty response skips that city without affecting the others.
				if (Strings.isNullEmpty(listJson)){
					
				} else{
					
					
					JSONObject jsonObj = new JSONObject(listJson);
					JSONArray jsonArray = (JSONArray) jsonObj.get("data");
					int leg = jsonArray.length();

					Gson gson = new Gson();
					for (int j = 0; j < leg; j++) {

						NewsM newsm = new  NewsM();
						newsm = gson.fromJson(jsonArray.get(j).toString(),
								NewsM.class);
						
						
						newsm.updateCharset();
						
						
						// 加上地域編碼
						newsm.setId(i * 100000 + newsm.getId());	// 城市序號 * 100000 + news id, 用於存資料庫
						if (needShowRegion ){
						   newsm.setCatlog(regionName + " " + newsm.getCatlog());
						} else{
							newsm.setCatlog(newsm.getCatlog());
						}
						
						
						
						// Items with a non-zero getEng value are left out of the stored list.
						if (newsm.getEng() != 0) {
							//  不處理英文
						} else {
							// 存進 news backup list , 之後在 final 存進 data base
							newsListBackup.add(newsm);
						}
						
						
					}
					
					
				}
   		    	
				
			}
			
			
			

				// 最新的排序在上面
				Comparator<NewsM> comparator = new Comparator<NewsM>() {
					@Override
					public int compare(NewsM p1, NewsM p2) {
						// Sorts descending by the getCdate string, which is newest first only
						// while the date strings order lexically, as a fixed-width year-first
						// format does.
						return p2.getCdate().compareTo(p1.getCdate());
					}
				};

				Collections.sort(newsListBackup,comparator);

				// 存進 news list data base
				InitDatabaseInformation initDb = new InitDatabaseInformation(
						NewsDetailActivity.this, "");
				// The list is stored on the background thread, before onPostExecute reads nid back
				// from the database.
				initDb.InitNewsDatabase(newsListBackup);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			

			return null;
		}

		@Override
		protected void onPostExecute(Void parms) {

			stopLoading();

			if (newsListBackup != null && newsListBackup.size() > 0) {
				newsList.clear();
				newsList.addAll(newsListBackup);
			}
			//從 data base 抓出來 recalc 
			
			
				DBHelper dh = new DBHelper(NewsDetailActivity.this);
				

				// Looked up by nid after the refresh; when it is not found no detail request is
				// made and loading has already stopped, so the screen stays empty.
				newsm = dh.getNewsByNid(nid);
			

				
				
				
				
				
				dh.closeDatabase();
				
				if (newsm == null) {
					//沒抓到news_id from list
				} else{				
					Log.d("Youbike", "got news detail value2 = " + newsm.getId());
					
					int newsId = newsm.getId();
					
					// 解析出 cityCode = newsId / 100000
					int cityCode = 0;
					cityCode = newsId/100000;

					
					SharedPreferences settings;
	       		    String list ="";
	       		    settings = getSharedPreferences("news_city",Activity.MODE_PRIVATE);  
	       		    list = settings.getString("list","taipei,taichung,chcg");
	       		    
	       		    String[] city_arr = list.split(",");
	       		    String city = city_arr[cityCode-1];
					
					
					// 抓到 news id , 個別抓取 news id = cityCode+id
					String url = "https://app01.bikeshare.example/json_new/taipei/newsdetail/".replace("taipei", city) + newsId % 100000 + ".json";
					// Chains into the detail download, which saves the content and then calls
					// fillLayout.
					new ServerPull().execute(url);

				}
		
			

		
			
			
			
				if (newsm == null) {
					//沒抓到news_id from list
				} else{
					if (Strings.isNotNullEmpty(newsm.getContent())){
						
					} else{
						
					}					 
				}				
			 
			 
			
			
			

		}

	}

}
