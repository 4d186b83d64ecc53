/*
 * Shows one store on a map, with markers for every store loaded and an info window giving address,
 * hours and phone. onCreate reads the StoreM passed under "storeId", hides the map and points the
 * camera at a fixed starting spot. onResume calls initMap, which after about a second on a worker
 * thread moves the camera to the store and reveals the map. Meanwhile initMap starts ServerPull,
 * or, when offline with a saved store time, loads the list from the database. Both paths end in
 * renderMarker, which redraws all markers from storeList and opens the info window of the marker
 * whose latitude equals the store's.
 */
package tw.com.garvalia.youbike;

import android.app.Dialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.StoreM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class StoreMapActivity extends DetailActivity implements  YouBikeConstantM {
	GoogleMap googleMap;
	StoreM store;
	/**
	 * Filled either by ServerPull, which replaces it in the background, or from the database.
	 * renderMarker draws whatever it holds at that moment.
	 */
	ArrayList<StoreM> storeList = new ArrayList<StoreM>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_map);
		// This is the StoreM put by the list screen's row click. Its lat and lng strings decide
		// the camera target and which marker opens its window.
		store = (StoreM)this.getIntent().getSerializableExtra("storeId");
		this.customTitle(store.getTitle());
		LinearLayout searchLayout =(LinearLayout) this.findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.GONE);

		try {
			// When Play Services is not available, the platform's error dialog is shown and setup
			// still continues.
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

			// Showing status
			if (status != ConnectionResult.SUCCESS) { // Google Play Services
														// are not available

				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
				dialog.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getMap can return null, which is why onResume checks googleMap before calling initMap.
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2)).getMap();

		if (googleMap != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.04092025756836, 121.5324478149414), 14));
		}
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2)).getView().setVisibility(View.INVISIBLE);
		
		
		// The marquee title view in this shared layout is hidden on this screen.
		TextView newsUi = (TextView) this.findViewById(R.id.news_title_marq_map);
		newsUi.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initMap runs on every resume, so the fetch and the marker drawing repeat each time the
		// screen returns.
		if(googleMap!=null)
			initMap();
	}

	/**
	 * A non-empty time is shown as given; an empty one shows the current clock as HH:mm followed
	 * by the update label.
	 */
	private void changeRefreshTime(String time) {
		TextView ref = (TextView) this.findViewById(R.id.refresh_time);
		if (Strings.isNotNullEmpty(time)) {
			ref.setText(time + " " + getString(R.string.update));
		} else {
			SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
			java.util.Date date = new java.util.Date();
			String strDate = sdFormat.format(date);
			ref.setText(strDate + " " + getString(R.string.update));
		}

	}

	@Override
	public void onSwipe(int direction) {

	}

	protected void initMap() {
		HLLog.v();
		
		

		// The camera move waits about a second on a separate thread and is then posted back to the
		// UI thread, where map calls are made.
		new Thread() { // spawn this and return immediately
			public void run() {
				try {
					Thread.sleep(1000); // wait a little bit
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() { // then go to the UI thread
							public void run() {
								googleMap.setMyLocationEnabled(true);
								googleMap.getUiSettings().setZoomControlsEnabled(true);
								// Latitude and longitude are stored as strings and parsed here, so
								// they must hold numeric text.
								LatLng latLng = new LatLng(Float.parseFloat(store.getLat()), Float.parseFloat(store.getLng()));
								Log.d("YouBike ", "move to latlng = " + latLng.latitude + " " + latLng.longitude);
								googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
								((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2)).getView().setVisibility(View.VISIBLE);
							}
						});
			}
		}.start();

		// The loading indicator started here is stopped in renderMarker once ServerPull finishes.
		if (NetworkHelper.isNetworkEnable(this)) {
			this.startLoading();
			if(YouBikeMainActivity.city_list!=null)
			{
				// Builds one feed URL per city by replacing the "taipei" segment with the city's
				// "loc", in the same way as the list screen.
				String[] s_list = new String[YouBikeMainActivity.city_list.length()];
				for(int z=0;z<YouBikeMainActivity.city_list.length();z++)
				{
					try {
						s_list[z] = "https://stores.bikerental.example/json_new/taipei/center.json".replace("taipei", YouBikeMainActivity.city_list.getJSONObject(z).getString("loc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				new ServerPull().execute(s_list);
			}else
			{
				// When no city list has been loaded, only the unmodified template feed is fetched.
				new ServerPull().execute("https://stores.bikerental.example/json_new/taipei/center.json");	
				
			}
		} else if (Strings.isNotNullEmpty(sm.getStoreTime())) {
			// Offline, the saved list is used only if a save time exists. Otherwise no markers are
			// drawn, and the camera still moves to the store.
			DBHelper dh = new DBHelper(this);
			storeList.clear();
			storeList.addAll(dh.getAllStore());
			dh.closeDatabase();
			renderMarker();
			changeRefreshTime(sm.getStoreTime());
		}
	}

	protected void renderMarker() {
		Log.d("YouBike", "title = " + store.getTitle() + " latitude=" + store.getLat() + " longitude=" + store.getLng());

		Location location = new Location(store.getTitle());
		location.setLatitude(Double.parseDouble(store.getLat()));
		location.setLongitude(Double.parseDouble(store.getLng()));

		Marker mark = null;
		// each resume draws the stores again, so the markers of the last one are removed first
		googleMap.clear();
		for (int i = 0; i < storeList.size(); i++) {
			StoreM sm = storeList.get(i);
			try {
				// Each marker's snippet packs address, hours and phone joined by "__" for the info
				// window to split. A store whose coordinates fail to parse is skipped by the empty
				// catch.
				Marker m = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(sm.getLat()), Double.parseDouble(sm.getLng()))).title(sm.getTitle())
						.snippet(sm.getAddress() + "__" + sm.getHour() + "__" + sm.getTel()).icon(BitmapDescriptorFactory.fromResource(R.drawable.store)));
				// The selected marker is matched by latitude string alone; if several stores share
				// it, the last one drawn wins.
				if (sm.getLat().equals(store.getLat())) {
					mark = m;

				}
			} catch (Exception ee) {
				// do nothing
			}
		}
		googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		if (mark != null) {
			mark.showInfoWindow();
		}
		
		try {
			// Also reached from the offline path, where startLoading was not called. Any exception
			// is printed and ignored.
			this.stopLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getInfoWindow returns the whole frame, so getInfoContents is not used. The one inflated view
	 * is refilled and reused for every marker.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mWindow;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		private void render(Marker marker, View view) {
			String name = marker.getTitle();
			TextView nameUi = ((TextView) view.findViewById(R.id.name));
			nameUi.setText(name);
			// snippet holds address, hours and phone joined by "__"
			// the limit -1 keeps a trailing empty phone as the third part
			String[] tmp = marker.getSnippet().split("__", -1);
			// For a snippet "Shop A__9-18__" the split gives {"Shop A", "9-18", ""}, so all three
			// indexes exist.
			String address = tmp[0];
			String hour = tmp[1];
			String tel =tmp[2];

			TextView addressUi = ((TextView) view.findViewById(R.id.address));
			addressUi.setText(address);

			TextView canrentUi = ((TextView) view.findViewById(R.id.canrent));
			canrentUi.setMaxLines(10);
			canrentUi.setText(StoreMapActivity.this.getString(R.string.store_open) + hour);

		
			TextView canpayUi = ((TextView) view.findViewById(R.id.canpay));
			canpayUi.setText(StoreMapActivity.this.getString(R.string.contact_tel) + tel);
		}
	}
	
	private class ServerPull extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... url) {
			// The list is replaced at the start of each run, so stores from an earlier fetch do
			// not pile up. Unlike the list screen, ids are not offset, and a failing city is
			// skipped by the catch around its own request.
			storeList = new ArrayList<StoreM>();
			for(int z=0;z<url.length;z++)
			{
				// making request
				ServerRequest sq = new ServerRequest(url[z]);
				try {
					String listJson = sq.readSSLJson();
					JSONArray jsonArray = (JSONArray) new JSONObject(listJson).get("data");
					Gson gson = new Gson();
					int len = jsonArray.length();
					StoreM sm = new StoreM();
					for (int i = 0; i < len; i++) {
						sm = new StoreM();
						sm = gson.fromJson(jsonArray.get(i).toString(), StoreM.class);
						if (sm.getEng() != 1) {
							sm.updateCharset();
							sm.setHour(sm.getRemark());
							storeList.add(sm);
						}
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			HLLog.v("");
			// Markers are redrawn even when nothing was fetched, and the label always shows the
			// current time.
			renderMarker();
			changeRefreshTime("");
		}
	}
}
