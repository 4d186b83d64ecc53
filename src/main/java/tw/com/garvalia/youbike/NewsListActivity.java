/*
 * Shows a news list fragment that downloads news for the cities stored in preferences, or reads it
 * from the local database when the network is down, and filters it by title as the user types. It
 * keeps two lists: newsListBackup holds every loaded item and newsList holds what the adapter
 * displays. Each load or search clears newsList and refills it from newsListBackup before
 * notifying the adapter. renderAll starts each load, both when the view is created and on
 * pull-to-refresh, and completeRefresh ends the pull gesture once items are shown or the download
 * has ended.
 */
package tw.com.garvalia.youbike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.InitDatabaseInformation;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.NewsM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class NewsListActivity extends ListFragment implements YouBikeConstantM{

	/**
	 * Root view from onCreateView; changeRefreshTime does nothing while it is still null.
	 */
	View v;

	MyArrayAdapter na;

	SessionManager sm;

	/**
	 * The adapter is built on this exact list object, so it must be cleared and refilled in place
	 * rather than reassigned, or the adapter would keep showing the old object.
	 */
	private ArrayList<NewsM> newsList = new ArrayList<NewsM>();
	/**
	 * Every loaded item, unfiltered; the search filter copies matching items from here into
	 * newsList.
	 */
	private ArrayList<NewsM> newsListBackup = new ArrayList<NewsM>();
	PullToRefreshListView pullToRefreshView = null;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		sm = new SessionManager(getActivity());

		((BaseActivity)getActivity()).customTitle(R.string.news);
		v = inflater.inflate(R.layout.news_list_main, container, false);

		final EditText searchBox = (EditText) v.findViewById(R.id.search_box);

		Button btn = (Button) v.findViewById(R.id.chRegion);
		btn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				Log.e("YouBike", "GOGOGOGOGO");
				// Swaps the content frame to ConfigActivity without adding the transaction to the
				// back stack.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ConfigActivity()).commit();
			}
		});

		// Both onTextChanged and afterTextChanged run the filter, so each edit filters twice; the
		// type argument lets only the afterTextChanged pass show the no-result toast, giving at
		// most one toast per edit.
		searchBox.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				textChange("afterTextChanged");
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				textChange("onTextChanged");
			}

			public void textChange(String type){
				// Nothing is filtered until something has been loaded; with an empty backup the
				// displayed list stays as it is.
				if(newsListBackup.size() >= 1 ){
					newsList.clear();
					int size = newsListBackup.size();
					String cs = searchBox.getText().toString();
					if(!Strings.isNullEmpty(cs)){
						for(int i=0;i<size;i++){
							// Case-sensitive substring match on the title only; for example the
							// query "rain" keeps "Heavy rain notice" but drops "Rain notice".
							if(newsListBackup.get(i).getTitle().contains(cs)){
								newsList.add(newsListBackup.get(i));
							}
						}
						if((newsList.size() == 0) && (type.equals("afterTextChanged"))){ 
		  					Toast.makeText(getActivity(), R.string.no_search_item, Toast.LENGTH_SHORT).show();
		  				}
						na.notifyDataSetChanged();
					}else{
						// An empty search box restores the full list.
						newsList.addAll(newsListBackup);
						na.notifyDataSetChanged();
					}
				}
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		pullToRefreshView = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_listview);
		// A pull reruns the same load that runs at start-up.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				renderAll();
			}

		});

		// The adapter must exist before renderAll, because the offline branch notifies it
		// synchronously within that call.
		na = new MyArrayAdapter(getActivity());
		setListAdapter(na);

		renderAll();

		return v;
	}

	/**
	 * Builds the last-updated label. A non-empty time is shown as given. An empty string shows
	 * today's clock time instead, e.g. at 14:05 the label reads the today string, 14:05, then the
	 * update string. Both callers in this class pass an empty string.
	 */
	public void changeRefreshTime(String time){
		if(v == null) return;
		TextView ref = (TextView) v.findViewById(R.id.refresh_time);
		if(!time.equals("")){
			ref.setText(time+" "+getActivity().getResources().getString(R.string.update));
		}else{
			SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
			Date date = new Date();
			String strDate = sdFormat.format(date);
			ref.setText(getString(R.string.today)+" "+strDate+" "+getString(R.string.update));
		}
	}

	public void renderAll(){
		((BaseActivity)getActivity()).startLoading();
		HLLog.v();
		// Online, the download runs in a background task and the list is filled in its
		// onPostExecute; offline, cached news is read from the database and shown at once.
		if (NetworkHelper.isNetworkEnable(getActivity())){
			// Update newsList from cloud
			new ServerPull().execute("https://ybapp.example/json_new/taipei/getnewslist.json");
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.bad_network_fail), Toast.LENGTH_SHORT).show();
			DBHelper dh = new DBHelper(getActivity());
			// Both lists are cleared first so reloading from the database does not duplicate
			// entries.
			newsListBackup.clear();
			newsList.clear();
			newsListBackup.addAll(dh.getAllNews());
			newsList.addAll(newsListBackup);
			dh.closeDatabase();
			pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sm.getNewsTime());
			na.notifyDataSetChanged();
			changeRefreshTime("");
			completeRefresh();
		}
	}

	public void completeRefresh(){
		// renderAll also runs from onCreateView with no pull in progress, so the gesture is only
		// finished when one is actually refreshing.
		if(pullToRefreshView.isRefreshing()){
			pullToRefreshView.onRefreshComplete();
		}
	}

	/**
	 * Wraps newsList through the ArrayAdapter superclass, so the item count and getItem follow
	 * newsList's current contents.
	 */
	public class MyArrayAdapter extends ArrayAdapter {
		private final Context context;

		public MyArrayAdapter(Context context) {
			super(context, R.layout.news_list_item,newsList);
			this.context = context;
		}

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			HLLog.v();
			LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			View rowView = inflator.inflate(R.layout.news_list_item, parent,false);

			TextView titleView = (TextView) rowView.findViewById(R.id.news_title);
			TextView cateView = (TextView) rowView.findViewById(R.id.news_cate);
			TextView dateView = (TextView) rowView.findViewById(R.id.news_date);

			try{
				titleView.setText(newsList.get(position).getTitle());
				// Two separate checks can give a row the red background: a category containing the
				// fixed substring, or one equal to the emergency string resource. The second check
				// uses setBackgroundDrawable below API 16, where setBackground does not exist.
				if(newsList.get(position).getCatlog().indexOf("緊急") >= 0){
					cateView.setBackgroundResource(R.drawable.news_catlog_red_textview_bg);
				}
				cateView.setText(newsList.get(position).getCatlog());
				dateView.setText(newsList.get(position).getCdate());
				if(newsList.get(position).getCatlog().equals(getResources().getString(R.string.emergency))){
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						cateView.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.news_catlog_red_textview_bg));
					} else {
						cateView.setBackground(parent.getResources().getDrawable(R.drawable.news_catlog_red_textview_bg));
					}
				}
			}catch(Exception e){
				// A failed bind is only logged, and the row is still returned with whatever text
				// had been set.
				e.printStackTrace();
			}

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is read at click time from the adapter, so it follows the filtered
					// list at that moment; its id already carries the per-city offset added in
					// ServerPull.
					NewsM sv = (NewsM) getListAdapter().getItem(position);
					Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
					intent.putExtra("newsId",sv.getId());
					Log.d("YouBike", "jump to detail news "+sv.getId());
					startActivity(intent);

				}
			});
			return rowView;
		}

	}

	/**
	 * Fetches the news JSON for each configured city, merges the results into its own list sorted
	 * newest first, and writes them to the database. The list becomes newsListBackup on the UI
	 * thread, so a search during the download still sees the previous items.
	 */
	private class ServerPull extends AsyncTask<String, Void, Void> {
		/**
		 * Stays null until doInBackground reaches its assignment; onPostExecute treats null the
		 * same as an empty result.
		 */
		ArrayList<NewsM> fetched;

		@Override
		protected Void doInBackground(String... url) {
			try{
				SharedPreferences settingr = getActivity().getSharedPreferences("news_city", Context.MODE_PRIVATE);
				// The two preference strings are comma-separated and paired by position, city
				// codes with display names.
				String city = settingr.getString("list", "taipei,taichung,chcg");
				String cityName = settingr.getString("listName", "台北,台中,彰化");
				Log.d("Youbike", "try to download news "+city+" "+cityName);
				String []city_arr = city.split(",");
				String []cityName_arr = cityName.split(",");


				fetched = new ArrayList<NewsM>();
				String u,n;
				int cc=0;
				boolean needShowRegion = false;

				// City names are prefixed to categories only when more than one city is
				// configured.
				if(city_arr.length > 1){
					needShowRegion = true;
				}

				for(String c : city_arr){
					n = cityName_arr[cc];
					cc++;
					// Each city's URL replaces the "taipei" segment of the template with the city
					// code; a city whose reply is empty is skipped.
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
						// cc has already been incremented, so ids are offset by 100000 times the
						// city's 1-based position: id 42 becomes 100042 for the first city and
						// 200042 for the second.
						newsm.setId(newsm.getId() + 100000 * (cc));//avoid resource ID duplicate
						if(needShowRegion){
							newsm.setCatlog(n+" "+newsm.getCatlog());
						}else{
							newsm.setCatlog(newsm.getCatlog());	
						}
						Log.e("Youbike", "nid = "+newsm.getNid()+" id = "+newsm.getId());
						// Only items whose eng field is 0 are kept.
						if(newsm.getEng() == 0){
							fetched.add(newsm);
						}
					}
				}

				Comparator<NewsM> cp = new Comparator<NewsM>(){

					@Override
					public int compare(NewsM o1, NewsM o2) {
						// Arguments are reversed for a descending sort; cdate is compared as
						// strings, so the order is lexicographic.
						return o2.getCdate().compareTo(o1.getCdate());
					}

				};
				Collections.sort(fetched,cp);


				// Init Database
				try{
					// Storage has its own try, so a database failure still leaves fetched
					// available for display.
					InitDatabaseInformation idb = new InitDatabaseInformation(getActivity(),"");
					idb.InitNewsDatabase(fetched);
				}catch(Exception e){
					e.printStackTrace();
				}
			} catch (JSONException e) { 
				// An exception partway through leaves fetched holding the items from earlier
				// cities, unsorted and not stored, and onPostExecute still shows them if there are
				// any.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void parms) {
			// Skips all UI work if the fragment was detached while the download ran.
			if(getActivity()!= null){
				((BaseActivity)getActivity()).stopLoading();

				if(fetched != null && fetched.size() > 0 ){
					// newsListBackup is replaced by the new object, while newsList is refilled in
					// place so the adapter's reference stays valid.
					newsListBackup = fetched;
					newsList.clear();
					newsList.addAll(newsListBackup);
					na.notifyDataSetChanged();
					Toast.makeText(getActivity(),R.string.update_success, Toast.LENGTH_SHORT).show();
					pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sm.getNewsTime());
					changeRefreshTime("");
				}else{
					Toast.makeText(getActivity(), R.string.update_fail, Toast.LENGTH_SHORT).show();
				}

				completeRefresh();
			}
		}
	}

}
