/*
 * Shows a pull-to-refresh list of bike stations, filled from a network sync or, when offline, from
 * the local database. ServerPull fetches stations in the background, writes them to the database
 * and, on the UI thread, makes them the backup list. Each refresh copies that backup into
 * stationList, sortDistance orders it by distance, onlyFavourite drops non-favourites when the
 * favourite flag is set, and addAd inserts a placeholder ad row. The adapter is built on
 * stationList itself, so every change to that list needs notifyDataSetChanged afterwards. The
 * search box and the favourite toggle rebuild the list from the backup the same way, and a
 * handler-posted task reloads periodically until onPause or onDestroy stops it together with the
 * location client.
 */
package tw.com.garvalia.youbike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvozo.ad.AdView;
import com.velvozo.ad.AdViewLinstener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.alsaro.TWGCcrypto.TWGCcrypto;
import com.alsaro.Utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.FavoStationHelper;
import tw.com.garvalia.youbike.lib.FavoStationMoveTemp;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.InitDatabaseInformation;
import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.StationM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

/**
 * 車站列表, 這邊會從 server 或 database 來抓車站資料
 *
 */
public class StationListActivity extends ListFragment implements
	GooglePlayServicesClient.ConnectionCallbacks,
    GooglePlayServicesClient.OnConnectionFailedListener,
    LocationListener, YouBikeConstantM {
	
	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * High-accuracy updates, delivered at most once a minute and only after a move of at least 100
	 * metres; onConnected registers them.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
            .setSmallestDisplacement(100)
            .setFastestInterval(60 * 1000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	private LocationClient mLocationClient;
	
	/**
	 * What the adapter shows: filtered and sorted, and possibly holding one "_AD_" placeholder
	 * row.
	 */
	private ArrayList<StationM> stationList = new ArrayList<StationM>();
	
	/**
	 * Full station set from the last successful sync or database load; search and the favourite
	 * toggle rebuild stationList from it, and this class adds no ad row to it.
	 */
	private ArrayList<StationM> stationListBackup = new ArrayList<StationM>();
	
	private PullToRefreshListView pullToRefreshView = null;
	
	/**
	 * Last known position; once it is non-null, sortDistance reuses it instead of asking
	 * LocationHelper or the saved preferences.
	 */
	private Location location = null;
	
	/**
	 * Created with the fragment, so posted runnables such as task run on the UI thread and may
	 * touch the views and the adapter.
	 */
	Handler handler = new Handler();
	
	/**
	 * The placeholder has no coordinates or station number, so callers run this after sortDistance
	 * and onlyFavourite; the adapter turns that row into an ad view.
	 */
	private void addAd() {
		
		// A list of five or fewer stations gets no ad, and an existing placeholder is never
		// duplicated.
		if ( stationList == null || stationList.size() <= 5 ) {
			return;
		}
		//先 fetch 看看有沒有 _AD_
		for( StationM sm : stationList ) {
			if ( sm.getSna() != null && sm.getSna().equals("_AD_") )
				return;
		}
		StationM adm = new StationM();
			
		adm.setSna("_AD_");
		// nextInt(5) gives 0 to 4, always a valid index because the list has more than five
		// entries; with index 3 the ad becomes the fourth row and the old fourth station moves
		// down one.
		int index = new Random().nextInt(5);
		stationList.add(index, adm);
	}
	
	/**
	 * Reposts itself before reloading, so reloads repeat every StationRefreshDuration; once the
	 * fragment is detached it neither reposts nor reloads.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			
			if ( getActivity() != null ) {
				handler.postDelayed(this, StationRefreshDuration);
				reloadAll();
			}
		}
	};
	
	public void stopTask() {
		if ( mLocationClient != null )
			mLocationClient.disconnect();
		
		if ( task != null ) {
			// Dropping the pending post is what ends the repeating reloads, since task reschedules
			// itself only when it runs.
			handler.removeCallbacks(task);
			task.cancel();
		}
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// These buttons belong to the host activity's layout, not this fragment's view, so they
		// stay visible unless hidden here.
		LinearLayout ly = (LinearLayout) getActivity().findViewById( R.id.listmap_btn );
		ly.setVisibility(LinearLayout.GONE);
		ly = (LinearLayout) getActivity().findViewById( R.id.favo_btn );
		ly.setVisibility(LinearLayout.GONE);
		
		stopTask();
	}
	
	@Override
	public void onPause() {
	
		super.onPause();
		stopTask();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Lifts the StrictMode thread policy for the UI thread; the offline branch of reloadAll
		// reads the database on that thread.
		android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        android.os.StrictMode.setThreadPolicy(policy);
        
        //refresh our main listview in every 3 minutes (180 sec) delay
		handler.postDelayed(task, 30000);
		// the location client that onPause disconnected connects again
		getGSMConnectLocation();
		
		// Rebuilds the favourite filter on return; onlyFavourite reloads its cached favourite
		// numbers when their count changed.
		onlyFavourite();
		na.notifyDataSetChanged();
	}
	
	SessionManager sm = null;
	FavoStationHelper fh = null;
	
	View mainV = null;
	
	/**
	 * Order matters: sm and fh must exist before renderTitleButton reads the favourite flag, and
	 * na must exist before reloadAll, whose offline branch notifies the adapter synchronously.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		 Bundle savedInstanceState ) {
			
			HLLog.v();
			
			//把屬於這一個頁面的名稱顯示出來
			((BaseActivity)getActivity()).customTitle(R.string.station_list);
			mainV = inflater.inflate(R.layout.station_list_main, container, false);
			
			sm = new SessionManager(getActivity());
			fh = new FavoStationHelper(getActivity());
			
			Log.d("Youbike", "call InitialVariable");
			new InitialVariable(getActivity());
			
			renderTitleButton();
			
			initLocationClient();

			pullToRefreshView = (PullToRefreshListView) mainV.findViewById(R.id.station_listview);
			pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					reloadAll();
				}
			});
			
			// The adapter wraps stationList directly, so clearing and refilling that list is what
			// changes the visible rows.
			na = new StationListAdapter(getActivity());
			
			//setListAdapter
			setListAdapter(na);
			reloadAll();

			final EditText searchBox = (EditText) mainV.findViewById(R.id.search_box);
			searchBox.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					textChange("afterTextChanged");
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, 
						int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					textChange("onTextChanged");
				}
				// Runs from both onTextChanged and afterTextChanged, so each edit filters twice.
				// It matches the query as a case-sensitive substring of the name or address, so
				// "Park" keeps "Park Road" but "park" does not. An empty query restores every
				// station, and nothing happens before the first load fills the backup.
				public void textChange (String type){
					
					if ( stationListBackup.size() >= 1 ) {
						stationList.clear();
						int size = stationListBackup.size();
						String cs = searchBox.getText().toString();
						if ( !Strings.isNullEmpty(cs) ) {
							for ( int i = 0; i < size; ++i ) {
								if (stationListBackup.get(i).getSna().contains(cs)
									|| stationListBackup.get(i).getAr().contains(cs) ) {
									stationList.add(stationListBackup.get(i));
								}
							}
							// Only the afterTextChanged pass shows the toast, so one edit gives
							// one message.
							if ( stationList.size() == 0 && type.equals("afterTextChanged")) {
								Toast.makeText(getActivity(), R.string.no_search_item, Toast.LENGTH_SHORT).show();
							}
						} else {
							stationList.addAll(stationListBackup);
						}
						onlyFavourite();
						sortDistance();
						addAd();
						na.notifyDataSetChanged();
					}
				}
			});
			
			//廣告
			final AdView ad = (AdView)mainV.findViewById(R.id.ad);
			DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
	        ad.setOnAdViewLoaded(new AdViewLinstener() {
				@Override
				public void setOnAdViewLoadedResult(String s) {
					Log.d("Ad Response Result", s);
				}
			});
	        // Asks for a banner as wide as the screen and 50 dp tall, converted to pixels by
	        // dpToPx.
	        ad.getAd(ADID1, displayMetrics.widthPixels, dpToPx(50), 320, 50, 5000);
	        
			return mainV;
	}
	
	/**
	 * Scales by the screen's physical horizontal density over 160; with an xdpi of 320, 50 dp
	 * becomes Math.round(50 * 2) = 100 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
	/**
	 * Inverse of dpToPx with the same density ratio: 100 px at an xdpi of 320 gives 50 dp.
	 */
	public int pxToDp(int px) {
	    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
	    int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	    return dp;
	}
	
	/**
	 * Without Google Play services the client stays null, getGSMConnectLocation does nothing, and
	 * sortDistance falls back to LocationHelper or the saved coordinates.
	 */
	public void initLocationClient() {
		
		//抓定位起來 update 的用法
		if ( mLocationClient == null ) {
			try {
				if ( GooglePlayServicesUtil.class != null ) {
					if ( GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS ) {
		        		mLocationClient = new LocationClient(getActivity(), this, this);
					}
				}
			} catch (Exception e ) {
				e.printStackTrace();
			}
		}
		getGSMConnectLocation();
	}
	
	/**
	 * Online, it starts ServerPull and the list changes later in onPostExecute. Offline, it
	 * reloads at once from the database, and only when a station sync time is stored, meaning an
	 * earlier sync filled it. Either way, the pull-to-refresh spinner is ended.
	 */
	public void reloadAll() {
		HLLog.v();
		if ( NetworkHelper.isNetworkEnable(getActivity()) ) {
			new ServerPull().execute("https://api.example/get_gwjs2.php");
		} else {
			Toast.makeText(getActivity(), mainV.getResources().getString(R.string.bad_network_fail), Toast.LENGTH_SHORT).show();
			if ( Strings.isNotNullEmpty(sm.getStationTime()) ) {
				DBHelper dh = new DBHelper(getActivity());
				stationList.clear();
				stationList.addAll(dh.getAllStation(""));
				stationListBackup.clear();
				stationListBackup.addAll(stationList);
				dh.closeDatabase();
				hideLoadingLayout();
				sortDistance();
				onlyFavourite();
				addAd();
				na.notifyDataSetChanged();
				changeRefreshTime(sm.getStationTime());
			}
			// Ends the spinner only if a pull gesture started it; a timer or initial reload leaves
			// it alone.
			completeRefresh();
		}
	}
	
	private void hideLoadingLayout() {
		
		if ( getActivity() != null ) {
			LinearLayout loadingLayout = (LinearLayout) getActivity().findViewById( R.id.loading_layout );
			if ( loadingLayout != null )
				loadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * An empty marquee text means the news marquee was never started, so it is started once here.
	 * The label then reads "<time> update", for example "14:05 update" when the clock time is
	 * used.
	 */
	private void changeRefreshTime( String time ) {
		
		if ( mainV != null ) {
			TextView newsTitle = (TextView) mainV.findViewById( R.id.news_title_marq );
			
			//強制啟動 marquee, 如果沒有被啟動過
			if ( Strings.isNullEmpty(newsTitle.getText().toString()) ) {
				new NewsMarquee(newsTitle, getActivity());
			}
			
			TextView ref = (TextView) mainV.findViewById(R.id.refresh_time);
			// An empty time string means "use the current clock time"; the offline path passes the
			// station sync time.
			if ( Strings.isNotNullEmpty(time) && ref != null ) {
				ref.setText( time +" "+mainV.getResources().getString(R.string.update) );
			} else {
				
				//目前時間
				//取得現在時間
				try {
					SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm"); 
					Date date = new Date();
					String strDate = sdFormat.format(date);
					
					ref.setText( strDate +" "+mainV.getResources().getString(R.string.update) );
				} catch ( Exception e ) {
					ref.setText(mainV.getResources().getString(R.string.update));
				}
			}	
		}
	}
	
	/**
	 * Finds a position from the field, then LocationHelper, then the coordinates saved in
	 * preferences, and saves any live position for later fallback. It sets each station's distance
	 * in metres with Location.distanceTo and sorts nearest first. Without any position it shows a
	 * toast and leaves the order unchanged.
	 */
	private void sortDistance() {

		if ( mainV == null )
			return;
		
		if ( location == null )
			location = LocationHelper.getCurrentLocation(getActivity());
		
		if ( location != null ) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			String provider = location.getProvider();
			
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("provider", provider);
			editor.putFloat("lat", (float)lat);
			editor.putFloat("lng", (float)lng);
			editor.commit();
			
			Log.d("UBike", "save the last location "+lat+" "+lng);
		}

		if ( location == null ) {
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			float lat = settings.getFloat("lat", 0);
			float lng = settings.getFloat("lng", 0);
			Log.d("UBike", "restore the last location "+lat+" "+lng);
			
			String provider = settings.getString("provider", "");
			
			// getFloat defaults to 0, so a zero latitude or longitude is read as "nothing saved
			// yet".
			if (lat == 0 || lng == 0 ) {
				Toast.makeText(getActivity(), R.string.location_get_fail, Toast.LENGTH_LONG).show();
				return;
			} 
			
			location = new Location(provider);
			location.setLatitude(lat);
			location.setLongitude(lng);
		}
		
		if ( stationList.size() >= 1 ) {
			for ( int i = 0; i < stationList.size(); ++i ) {
				Location ld = new Location("des");
				
				StationM sm = stationList.get(i);
				
				// A station whose coordinates fail to parse keeps its previous distance and is
				// still sorted by it.
				try {
					ld.setLatitude(Double.parseDouble(sm.getLat()));
					ld.setLongitude(Double.parseDouble(sm.getLng()));

					stationList.get(i).setDistance(location.distanceTo(ld));
				} catch ( Exception e) {
					e.printStackTrace();
				}
			}
			// Collections.sort is stable, so stations at equal distance keep their previous
			// relative order.
			Collections.sort(stationList, new Comparator<StationM>() {
			    @Override
			    public int compare(StationM s1, StationM s2) {
			        return Double.compare(s1.getDistance(), s2.getDistance());
			    }
			});

			// The first entry is stored as the nearest station for other screens. Callers put the
			// ad row in only after sorting, and the favourite toggle strips it first, so the entry
			// is a real station.
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			String retStation = "";
			String retStationName = "";
			try {
				retStation = stationList.get(0).getSno();
				retStationName = stationList.get(0).getSna();
			} catch ( Exception e ) {
				//do nothing
			}
			editor.putString("nearestStationName", retStationName);
			editor.putString("nearestStationNo", retStation);
			editor.commit();
		}
	}
	
	/**
	 * Shows the host activity's map and favourite buttons and wires them. The map button swaps the
	 * content frame to StationMapActivity and turns off menu sliding. The favourite button flips
	 * the flag in SessionManager and reruns the sort, filter and ad steps.
	 */
	private void renderTitleButton() {
		
		LinearLayout ly = (LinearLayout) getActivity().findViewById( R.id.listmap_btn );
		ly.setVisibility(LinearLayout.VISIBLE);
		
		ImageView img = (ImageView) ly.findViewById( R.id.listmap_img );
		img.setImageResource(R.drawable.map_marker);
		
		ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					// Assumes menu_frame's first child is a FrameLayout whose first child is a
					// ListView; any mismatch throws, is caught and printed, and the fragment swap
					// further down is skipped.
					FrameLayout layout = (FrameLayout)((FrameLayout) getActivity().findViewById(R.id.menu_frame)).getChildAt(0);		
					ListView lc = (ListView)layout.getChildAt(0);
					((BaseActivity) getActivity()).switchIcon(3, lc);
					((SlidingFragmentActivity) getActivity()).getSlidingMenu().setSlidingEnabled(false);
					getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace( R.id.content_frame, new StationMapActivity() ).commit();
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});
		
		ly = (LinearLayout) getActivity().findViewById( R.id.favo_btn );
		ly.setVisibility(LinearLayout.VISIBLE);
		
		final ImageView favoImg = (ImageView) ly.findViewById( R.id.favo_img );
		// The icon follows the flag stored in SessionManager, so the favourites-only mode carries
		// over when this screen is created again.
		if ( sm.isSetFavo() )
			favoImg.setImageResource(R.drawable.favourite_on);
		else
			favoImg.setImageResource(R.drawable.favourite_off);
		
		ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Switching favourites off restores the full list from the backup. Switching on
				// sets the flag and drops the ad row, and onlyFavourite below does the filtering.
				if ( sm.isSetFavo() ) {
					favoImg.setImageResource(R.drawable.favourite_off);
					sm.setFavo(false);
					stationList.clear();
					stationList.addAll(stationListBackup);
				} else {
					Toast.makeText(getActivity(), R.string.only_favo, Toast.LENGTH_SHORT).show();
					favoImg.setImageResource(R.drawable.favourite_on);
					sm.setFavo(true);
					// With no favourites at all, the filter that follows empties the list, so the
					// user is told why.
					if ( fh.getFavoStationCount("") < 1 ) {
						Toast.makeText(getActivity(), R.string.no_favo, Toast.LENGTH_SHORT).show();
					}
					// the ad row leaves before the sort, so it is not taken for the nearest station
					for ( int i = stationList.size() - 1; i >= 0; --i ) {
						if ( "_AD_".equals(stationList.get(i).getSna()) )
							stationList.remove(i);
					}
				}
				sortDistance();
				onlyFavourite();
				addAd();
				na.notifyDataSetChanged();
			}
		});
	}
	
	List<String> favoList;
	
	/**
	 * Keeps a cached list of favourite station numbers and reloads it from FavoStationHelper when
	 * it is empty or its size differs from the stored count. When the flag is set, it keeps only
	 * the stations whose number is in that list and drops the rest in place. getView also reads
	 * the cache, so it must be loaded before any row is drawn.
	 */
	private void onlyFavourite() {
		
		if ( favoList == null || favoList.size() == 0 ||  favoList.size() != fh.getFavoStationCount("") )
			favoList = fh.getFavoStation();
		
		if ( sm.isSetFavo() && stationList.size() >= 0 ) {
			ArrayList<StationM> ll = new ArrayList<StationM>();
			ll.addAll(stationList);
			stationList.clear();
			
			for ( int i = 0; i < ll.size(); ++i ) {
				if ( favoList.contains(ll.get(i).getSno())) {
					stationList.add(ll.get(i));
				}
			}
		}
	}
	
	public void completeRefresh () {
		
		if ( pullToRefreshView.isRefreshing() ) {
			pullToRefreshView.onRefreshComplete();
		}
	}
	
	/**
	 * 從 location client 取得最後的定位資訊
	 * @return 已連線並取得定位時為 true
	 */
	public boolean getGSMConnectLocation() {
		 
	       // connect() completes asynchronously, so on a first call isConnected is normally still
	       // false and this returns false; the position then arrives through onConnected.
	       if ( mLocationClient != null && getActivity() != null ) {
	    	   //尚未連線的時候
	    	   if ( !mLocationClient.isConnected() ) {
	    		   mLocationClient.connect();
	    	   }
	    	   if ( mLocationClient.isConnected() ) {
	    		   // getLastLocation can return null, and sortDistance then falls back to
	    		   // LocationHelper or the saved coordinates.
	    		   location = mLocationClient.getLastLocation();
	    		   return true;
	    	   }
	    	   return false;   
	       }
	       return false;
	}

	/**
	 * Rereads the position through the client rather than using the argument, and only redraws the
	 * rows; distances and order change on the next sortDistance.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		if (getGSMConnectLocation() && getActivity() != null ) {
			na.notifyDataSetChanged();
		}
	}
	
	private class ServerPull extends AsyncTask<String, Void, String> {
		// the stations fetched; they become the backup on the UI thread once the sync has succeeded
		ArrayList<StationM> fetched = new ArrayList<StationM>();
		/**
		 * Builds a signed POST for each city in city_arr (only "taipei" here, so one request),
		 * parses the "retVal" array into StationM objects with Gson, and writes them to the
		 * database. It returns "sync_ok" on success. An empty reply or any exception returns null,
		 * and onPostExecute then reports failure and keeps the current lists.
		 */
		@Override
		protected String doInBackground(String... url) {
			try {
				//取得我要抓檔地點
				SharedPreferences settingr = getActivity().getSharedPreferences("news_city", Context.MODE_PRIVATE);
				settingr.getString("list", "taipei,taichung,chcg");
				String [] city_arr = {"taipei"};
				int cc = 0;
				for ( String c : city_arr ) {
					++cc;
					// Swaps the city name into the URL; with the single city "taipei" the URL is
					// unchanged.
					String u = url[0].replace("taipei", c);
					ServerRequest sq = new ServerRequest(u);
					BasicNameValuePair[] postdata = new BasicNameValuePair[5];
					postdata[0] = new BasicNameValuePair("local", c);
					postdata[1] = new BasicNameValuePair("type", "all");
					
					String s_r = new String();
					String s_t = new String();
					String s_k = new String();
					
					s_r = Util.getRandomCode20();
					// Unix time in whole seconds: 1000500 ms becomes "1000".
					String unixTimestamp = "" + new Date().getTime()/1000L;
					
					s_t = unixTimestamp;
					Log.d("UBike", "send s_r "+s_r);
					Log.d("UBike", "send s_t "+s_t);
					
					try {
						// s_k is the lowercase hex of the digest over s_r followed by s_t; if the
						// digest throws, s_k stays empty and the request is still sent.
						byte [] bb = TWGCcrypto.getWSDigest(s_r+s_t, getActivity());
						s_k = Util.bytesToHex(bb);
						s_k = s_k.toLowerCase();
						Log.d("UBike", "yes got sha1 digest "+s_k);
					} catch ( Exception ee ) {
						ee.printStackTrace();
					}
					
					postdata[2] = new BasicNameValuePair("s_r", s_r);
					postdata[3] = new BasicNameValuePair("s_t", s_t);
					postdata[4] = new BasicNameValuePair("s_k", s_k);
					
					String listJson = sq.postSSLJson(postdata);

					Log.d("UBike", "got list response "+listJson);
					
					// One empty reply aborts the whole sync, so nothing is written to the
					// database.
					if ( Strings.isNullEmpty(listJson) )
						return null;
					
					JSONObject jsonObj = new JSONObject(listJson);
					
					JSONArray jsonArray = (JSONArray)jsonObj.get("retVal");
					
					Gson gson = new Gson();
					
					int len = jsonArray.length();
					for ( int i = 0; i < len; ++i ) {
						StationM s = new StationM();
						s = gson.fromJson(jsonArray.get(i).toString(), s.getClass());
						
						// Entries with a blank name are skipped; a null name throws and fails the
						// sync through the outer catch.
						if ( !s.getSna().equals("") ) {
							fetched.add(s);
						}
					}
					Log.d("UBike", "stationListBackup counts "+fetched.size());
				}
				
				//有最愛車站時, 移動到暫存資料庫內
				if ( sm.getTotalFavo() > 0 ) {
					new FavoStationMoveTemp(getActivity(), fetched);
				}
				
				Log.d("UBike", "Strings.isNullEmpty(sm.getStationTime()) "+Strings.isNullEmpty(sm.getStationTime()));
				
				//把資料寫回資料庫
				InitDatabaseInformation im = new InitDatabaseInformation(getActivity(), "");
				// The database is written before the UI sees the list, so a later offline reload
				// shows this sync.
				im.InitStationDatabase(fetched);
				return "sync_ok";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			return null;
		}

		/**
		 * Runs on the UI thread and does nothing once the fragment is detached, because every step
		 * needs the activity.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			if ( getActivity() != null ) {
				if ( Strings.isNullEmpty(result) ) {
					Toast.makeText(getActivity(), R.string.update_fail, Toast.LENGTH_SHORT).show();
				} else {
					// Only the backup reference is replaced; stationList stays the same object and
					// is refilled, because the adapter holds that exact list.
					stationListBackup = fetched;
					stationList.clear();
					stationList.addAll(stationListBackup);
					sortDistance();
					onlyFavourite();
					hideLoadingLayout();
					addAd();
					na.notifyDataSetChanged();
					// An empty time makes changeRefreshTime show the current clock time.
					changeRefreshTime("");
					
					pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sm.getStationTime());
					Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
				}
				completeRefresh();
			}
		}
	}
	
	/**
	 * Backed by stationList; getView inflates a fresh row on every call and never reuses
	 * convertView, and turns placeholder rows into ad views.
	 */
	@SuppressLint("ResourceAsColor") private class StationListAdapter extends ArrayAdapter {
		
		private final Context context;
		
		public StationListAdapter(Context context) {
			super(context, R.layout.station_list, stationList);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View rowView = null;
			
			// A null parent yields a null row.
			if ( parent == null ) {
				
			} else {
				StationM adtest = stationList.get(position);
				if ( adtest.getSna() != null && adtest.getSna().equals("_AD_") ) {
					rowView = new AdView(getActivity());
					((AdView)rowView).getAd(ADID1, 
							getActivity().getResources().getDisplayMetrics().widthPixels, 
									dpToPx(0), 320, 50, 5000);
				} else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.station_list, parent, false);
					final StationM station = stationList.get(position);
					
					// set layout
					TextView stationName = (TextView) rowView.findViewById(R.id.station_name);
					TextView stationAddress = (TextView) rowView.findViewById(R.id.station_address);
					TextView rent = (TextView) rowView.findViewById(R.id.rentable);
					TextView park = (TextView) rowView.findViewById(R.id.parkable);
					TextView distance = (TextView) rowView.findViewById(R.id.distance);
					TextView walk = (TextView) rowView.findViewById(R.id.walk_time);
					ImageView favoImage = (ImageView) rowView.findViewById(R.id.favourite);
					
					// Relies on favoList, which onlyFavourite loads before each list change.
					if ( favoList.contains(station.getSno())) {
						favoImage.setImageResource(R.drawable.favourite_on);
					}
					
					//設定最愛
					favoImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A count above zero means the station is already a favourite, so the
							// click removes it. In favourites-only mode the list is refiltered so
							// the row disappears; adding needs no refilter because the row is
							// already shown.
							int count = fh.getFavoStationCount(station.getSno());
							if (count > 0){
								fh.removeFavoStation(station.getSno());
								((ImageView)v).setImageResource(R.drawable.favourite_off);
								Toast.makeText(getActivity(), R.string.removed_favo, Toast.LENGTH_SHORT).show();
								if(sm.isSetFavo()){
									onlyFavourite();
									na.notifyDataSetChanged();
								}
							} else {
								//也要把 iid copy 過來
								fh.addFavoStation(station.getSno(), station.getIid());
								((ImageView)v).setImageResource(R.drawable.favourite_on);
								Toast.makeText(getActivity(), R.string.added_favo, Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					ImageView statusImage = (ImageView) rowView.findViewById(R.id.station_status);
					TextView updateTime = (TextView) rowView.findViewById(R.id.update_time);
					
					updateTime.setText( station.getMdayTime() +" "+mainV.getResources().getString(R.string.update));
					
					int bike = 0;
					int parked = 0;
					//暫停營運狀態
					int sv = 0;
					
					// If any of the three values fails to parse, all three become 0, so the row
					// shows zero counts and the suspended icon.
					try {
						bike = Integer.parseInt(station.getSbi());
						parked = Integer.parseInt(station.getBemp());
						sv = Integer.parseInt(station.getSv());
					} catch ( Exception e ) {
						e.printStackTrace();
						bike = 0;
						sv = 0;
						parked = 0;
					}
					
					// setText
					stationName.setText(station.getSna());
					stationAddress.setText(station.getAr());
					rent.setText(bike+"");
					park.setText(parked+"");
					
					//判斷自行車數量增加上的顯示
					if ( bike <= 5 ) {
						// Five bikes or fewer are shown red, bold and at 16 sp as a warning.
						rent.setTextColor(Color.parseColor("#FF0000"));
						rent.setTypeface(null, Typeface.BOLD);
						rent.setTextSize(16);
					}
					//停車數量
					if ( parked <= 5 ) {
						// Same warning rule for free docks: five or fewer.
						park.setTextColor(Color.parseColor("#FF0000"));
						park.setTypeface(null, Typeface.BOLD);
						park.setTextSize(16);
					}
					// A distance under 1 metre hides both the distance and the walking time.
					if ( station.getDistance() < 1 ) {
						distance.setText("");
						walk.setText("");
					} else {
						distance.setText(station.getDistanceDes(getActivity()));
						walk.setText(station.getWalkingTime(getActivity()));
					}
					
					int stateIcon = R.drawable.bike_regular;
					
					//暫停營運
					if ( sv == 0 ) {
						// Checks run in order: a suspended station (sv 0) shows the failure icon,
						// then no free dock shows full, then no bike shows empty. For example bike
						// 0, parked 0, sv 1 shows full.
						stateIcon = R.drawable.bike_fail;
					}
					else if (parked == 0) {
						stateIcon = R.drawable.bike_full;
					}
					else if (bike == 0) {
						stateIcon = R.drawable.bike_empty;
					}
			
					// set image status
					statusImage.setImageResource(stateIcon);
					
					//點選進入車站詳細資料
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the item from the adapter at click time by the captured
							// position and passes it to the detail screen as the "station" extra.
							StationM sv = (StationM) getListAdapter().getItem(position);
							Intent intent = new Intent(getActivity(), StationDetailActivity.class);
							intent.putExtra("station", sv);
							startActivity(intent);
						}
					});
				}
			}
			return rowView;
		}
	}
	StationListAdapter na = null;
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	/**
	 * The client is connected here, so this registers REQUEST updates and takes the first position
	 * that getGSMConnectLocation could not get earlier.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if ( mLocationClient != null && getActivity() != null ) {
			mLocationClient.requestLocationUpdates(REQUEST, this);
			location = mLocationClient.getLastLocation();
		}
	}
	@Override
	public void onDisconnected() {
		//這邊是當 google client disconnected 到 server 時會觸發的
	}
}
