/*
 * Fills a title TextView with a line of news headlines. On construction it either downloads news
 * for the configured cities in the background or, when offline, shows the headline text stored in
 * the database. Clicking the text calls switchIcon with the side menu's list view and opens the
 * news list in the content frame. The background task joins up to six of the newest titles into
 * one string. It sets that string on the view only if it is non-empty, so a failed download leaves
 * the earlier text.
 */
package tw.com.garvalia.youbike;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.NewsM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class NewsMarquee implements YouBikeConstantM{

	private TextView newsTitle;

	public NewsMarquee(TextView titleTextView,final FragmentActivity curAct){

		newsTitle = titleTextView;

		newsTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Reaches the menu ListView as the first child of the first child of menu_frame,
				// so this depends on that exact layout nesting.
				ListView lc = (ListView) 
						((FrameLayout)((FrameLayout)curAct.findViewById(R.id.menu_frame)).getChildAt(0)).getChildAt(0);
				((BaseActivity)curAct).switchIcon(1,lc);
				curAct.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new NewsListActivity()).commit();
			}
		});


		if (NetworkHelper.isNetworkEnable(curAct)){
			new ServerPullNews().execute("https://ybapp.example/json_new/taipei/getnewslist.json");
		}else{
			DBHelper dh = new DBHelper(curAct);
			newsTitle.setText(dh.getNewsMarquee());
			dh.closeDatabase();
		}

	}

	private class ServerPullNews extends AsyncTask<String, Void, Void> { 
		protected String newsString ="";

		@Override
		protected Void doInBackground(String... url) {

			// Local to the task and empty at first, so the title loop below just produces an empty
			// string when nothing was fetched.
			ArrayList<NewsM> newsListBackup = new ArrayList<NewsM>();
			boolean needShowRegion = false;
			int cc;
			try{
				SharedPreferences settingr = newsTitle.getContext().getSharedPreferences("news_city", Context.MODE_PRIVATE);
				String city = settingr.getString("list", "taipei,taichung,chcg");
				String cityName = settingr.getString("listName", "台北,台中,彰化");
				Log.d("Youbike", "try to download news "+city+" "+cityName);
				String []city_arr = city.split(",");
				String []cityName_arr = cityName.split(",");


				String u,n;
				cc=0;

				for(String c : city_arr){
					n = cityName_arr[cc];
					cc++;
					// needShowRegion turns on once a second city is reached, whether or not the
					// first city returned anything.
					if(cc >= 2){
						needShowRegion = true;
					}
					u = url[0].replace("taipei", c);
					ServerRequest sq = new ServerRequest(u);
					String listJson = sq.readSSLJson();
					if ( Strings.isNullEmpty(listJson) ) {
						continue;
					}

					JSONObject jsonObj = new JSONObject(listJson);
					JSONArray jsonArray = (JSONArray) jsonObj.get("data");


					Gson gson = new Gson();

					int len = jsonArray.length();

					for ( int i = 0; i < len ; i++ ) {
						NewsM newsm = new NewsM();
						newsm = gson.fromJson(jsonArray.get(i).toString(), NewsM.class);
						newsm.updateCharset();
						// Media reports are left out before the category is replaced with the city name.
						boolean media = newsm.getCatlog().indexOf("媒體") >= 0;
						// The category now holds only the city name, which the title loop later
						// uses as the bracketed prefix.
						newsm.setCatlog(n);
						if(newsm.getEng() == 0 && !media){
							newsListBackup.add(newsm);
						}
					}
				}

				Comparator<NewsM> cp = new Comparator<NewsM>(){

					@Override
					public int compare(NewsM o1, NewsM o2) {
						return o2.getCdate().compareTo(o1.getCdate());
					}

				};
				Collections.sort(newsListBackup,cp);
			} catch (JSONException e) { 
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cc =0;
			// cc is reset and reused as a count of titles taken. The test cc <= 5 allows six, so
			// ten items give six titles, each padded with spaces and prefixed with its bracketed
			// city name when several cities are set.
			for(int z =0;z<newsListBackup.size() && cc<= 5;z++){
				if(newsListBackup.get(z).getCatlog().indexOf("媒體") < 0 ){
					String msg = newsListBackup.get(z).getTitle();
					if(needShowRegion){
						msg = "[" + newsListBackup.get(z).getCatlog()+"]"+msg; 
					}
					newsString += "    "+msg+"     ";
					cc++;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// An empty result leaves whatever text the view already had.
			if(Strings.isNotNullEmpty(newsString)){
				newsTitle.setText(newsString);
			}
		}
	}
}
