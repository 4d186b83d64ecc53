/*
 * Shows bike stations as map markers in a fragment, filtered by a search box and an optional
 * favourites-only mode. Station data comes either from the ServerPull background task or, when
 * there is no network, from DBHelper. Both paths fill stationListBackup with the full set and
 * stationList with the shown subset. Searching and favourite toggling rebuild stationList from the
 * backup, onlyFavourite narrows it further, and renderMarker redraws the map, packing fields into
 * each marker's "__"-joined snippet that CustomInfoWindowAdapter and the info-window click
 * listener split apart again. onCreateView must run first, because it sets v, sm, fh and
 * googleMap, which every other method reads.
 */
package tw.com.garvalia.youbike;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.alsaro.TWGCcrypto.TWGCcrypto;
import com.alsaro.Utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.FavoStationHelper;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.StationM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class StationMapActivity extends Fragment implements YouBikeConstantM {
	/**
	 * Preference file that holds the last known location as "provider", "lat" and "lng".
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	GoogleMap googleMap;
	SessionManager sm;
	FavoStationHelper fh;
	View v;
	/**
	 * Subset drawn on the map. It is always rebuilt from stationListBackup, never edited in place
	 * by other code.
	 */
	private ArrayList<StationM> stationList = new ArrayList<StationM>();
	/**
	 * Full set from the last successful load. ServerPull replaces this reference outright instead
	 * of refilling the list.
	 */
	private ArrayList<StationM> stationListBackup = new ArrayList<StationM>();
	/**
	 * Last position used for the camera; once set it is reused rather than queried again.
	 */
	private Location location = null;
	Handler handler = new Handler();
	/**
	 * Set once any search has matched. The class never resets it, so after that the text watcher
	 * stops showing the no-match toast, though a map click still can.
	 */
	boolean found_flag = false;
	/**
	 * Raised after each edit; a map click consumes it to run the search once more.
	 */
	boolean afterTextChanged = false;

	public void stopTask() {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopTask();
	}


	@Override
	public void onDestroyView() {
		// Undoes what onCreateView set on the host activity: it hides both title buttons,
		// re-enables the sliding menu and removes the map fragment from the activity's fragment
		// manager. Any exception from the map part is printed and ignored.
		super.onDestroyView();
		stopTask();
		LinearLayout ly = (LinearLayout) getActivity().findViewById(
				R.id.listmap_btn);
		ly.setVisibility(View.GONE);

		LinearLayout ly1 = (LinearLayout) getActivity().findViewById(
				R.id.favo_btn);
		ly1.setVisibility(View.GONE);

		try {
			((SlidingFragmentActivity) getActivity()).getSlidingMenu()
					.setSlidingEnabled(true);
			SupportMapFragment fm = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager()
					.findFragmentById(R.id.map2));
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft.remove(fm);
			ft.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fits the camera to the markers only when the filter has dropped stations. For example, a
	 * backup of 300 filtered to 4 gives bound true, while an unfiltered list of equal size keeps
	 * the camera on the user's location.
	 */
	public void searchMap() {
		onlyFavourite();
		if (stationList.size() != stationListBackup.size()) {
			renderMarker(true);
		} else {
			renderMarker(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HLLog.d();
		((BaseActivity) getActivity()).customTitle(R.string.station_map);
		v = inflater.inflate(R.layout.station_map, container, false);
		sm = new SessionManager(getActivity());
		fh = new FavoStationHelper(getActivity());

		// Must come after sm and fh are created, because the favourite button reads sm.
		renderTitleButton();
		try {
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getActivity());

			// A missing or outdated Play services install shows its error dialog with request code
			// 10, but the view is still built.
			if (status != ConnectionResult.SUCCESS) {
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
						getActivity(), requestCode);
				dialog.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final EditText searchBox = (EditText) v.findViewById(R.id.search_box);
		// Both onTextChanged and afterTextChanged run the same filter, so each edit filters twice.
		// Only the afterTextChanged pass may show the no-match toast.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				textChange("afterTextChanged");
				StationMapActivity.this.afterTextChanged = true;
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

			// Matches the trimmed text case-sensitively as a substring of the station name
			// (getSna) or area (getAr). If no data is loaded yet it does nothing, and empty text
			// restores the full list.
			public void textChange(String type) {
				if (stationListBackup.size() < 1) {
					return;
				}
				stationList.clear();
				int size = stationListBackup.size();
				String cs = searchBox.getText().toString().trim();
				if (Strings.isNullEmpty(cs)) {
					stationList.addAll(stationListBackup);
					searchMap();
					return;
				}
				for (int i = 0; i < size; i++) {
					if (stationListBackup.get(i).getSna().contains(cs)
							|| stationListBackup.get(i).getAr().contains(cs)) {
						stationList.add(stationListBackup.get(i));
					}
				}
				// An empty result still goes to searchMap. The map is then cleared, and since
				// there are no markers to bound, renderMarker falls back to the location zoom.
				if (stationList.size() == 0) {
					if (type.equals("afterTextChanged")
							&& !StationMapActivity.this.found_flag) {
						String msg = v.getResources().getString(
								R.string.no_search_item);
						Toast.makeText(getActivity(), "(" + cs + ")" + msg,
								Toast.LENGTH_SHORT).show();
					}
					
				} else {
					StationMapActivity.this.found_flag = true;
				}
				searchMap();
			}
		});

		initGoogleMap();
		// Without a map, neither the news marquee nor the station load is started.
		if (googleMap == null) {

		} else {

			TextView newsTitle = (TextView) v
					.findViewById(R.id.news_title_marq_map);
			// The marquee is started only while the title is still empty.
			if (Strings.isNullEmpty(newsTitle.getText().toString())) {
				new NewsMarquee(newsTitle, getActivity());
			}
			reloadAll();

		}
		return v;
	}

	/**
	 * Looks up the map fragment in the activity's fragment manager. getMap can return null before
	 * the map is ready; googleMap then stays null, and renderMarker retries this method.
	 */
	public void initGoogleMap() {
		Log.d("UBike", "start init google map");
		SupportMapFragment sp = (SupportMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.map2);

		Log.d("UBike", "start init google map sp result = " + sp);

		if (sp != null) {
			googleMap = sp.getMap();
			Log.d("UBike", "start init google map result = " + googleMap);

			if (googleMap != null) {

				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				if (location == null) {
					location = LocationHelper
							.getCurrentLocation(getActivity());
				}
				// A fresh fix is saved as floats so the next launch can start near it without a
				// location.
				if (location != null) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					String provider = location.getProvider();
					SharedPreferences settings = getActivity()
							.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("provider", provider);
					editor.putFloat("lat", (float) lat);
					editor.putFloat("lng", (float) lng);
					// Commit the edits!
					editor.commit();
					Log.d("UBike", "save the last location " + lat + " "
							+ lng);

				}
				
				if (location == null) {
					SharedPreferences settings = getActivity()
							.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					float lat = settings.getFloat("lat", (float) 0.0);
					float lng = settings.getFloat("lng", (float) 0.0);
					String provider = settings.getString("provider", "");
					// The getFloat defaults are 0, so zero in both coordinates is read as "nothing
					// saved".
					if (lat != 0.0 && lng != 0.0) {
						location = new Location(provider);
						location.setLatitude(lat);
						location.setLongitude(lng);
					}

				}

				// The camera first jumps to zoom 16 on the location, or on the fixed fallback
				// coordinates when there is none, then is recentred and animated to zoom 13. The
				// zoom the user sees is 13.
				CameraUpdate cu = null;
				if (location == null) {
					cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
							25.028281, 121.548781), 16);
					googleMap.moveCamera(cu);
				} else {
					cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
							location.getLatitude(), location.getLongitude()), 16);
					googleMap.moveCamera(cu);
				}
				LatLng latLng = null;
				if (location == null) {
					latLng = new LatLng(25.028281, 121.548781);
				} else {
					latLng = new LatLng(location.getLatitude(),
							location.getLongitude());
				}
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

				Log.d("YouBike", "zoom to 13");
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(13));

			}
		}
	}

	/**
	 * Online, ServerPull runs asynchronously and its results are applied in onPostExecute.
	 * Offline, every station is read from the database synchronously and the refresh label shows
	 * the current time.
	 */
	public void reloadAll() {
		HLLog.d();
		if (NetworkHelper.isNetworkEnable(getActivity())) {
			new ServerPull().execute(new String[] { "https://stations.example/get_gwjs2.php" });
		} else {
			Toast.makeText(getActivity(),
					v.getResources().getString(R.string.bad_network_fail),
					Toast.LENGTH_SHORT).show();
			DBHelper dh = new DBHelper(getActivity());
			stationList.clear();
			stationList.addAll(dh.getAllStation(""));
			stationListBackup.clear();
			stationListBackup.addAll(stationList);
			dh.closeDatabase();
			changeRefreshTime("");
			onlyFavourite();
			Log.d("YouBike", "Network not enabled");
			renderMarker(false);
		}
	}

	/**
	 * Clears the map and adds one marker per entry in stationList. When bound is true it also
	 * collects their positions so the camera can fit them all.
	 */
	protected void renderMarker(boolean bound) {
		Log.d("YouBike", "renderMarker " + bound);
		HLLog.v();
		if (googleMap == null) {
			initGoogleMap();
		}
		if (googleMap != null) {
			googleMap.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for (int i = 0; i < stationList.size(); i++) {
				int canrent = 0;
				int canpay = 0;
				int lockstatus = 0;
				int icon = 0;
				StationM sm = stationList.get(i);
				// The three values are parsed in turn, and a failure leaves that one and any not
				// yet parsed at 0. A bad getSbi therefore yields lockstatus 0 and the fail icon.
				try {
					canrent = Integer.parseInt(sm.getSbi());
					canpay = Integer.parseInt(sm.getBemp());
					lockstatus = Integer.parseInt(sm.getSv());
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Icon priority: a zero sv gives the fail icon, then zero free docks (bemp) gives
				// full, then zero bikes (sbi) gives empty. For example, sbi "5", bemp "0" and sv
				// "1" give the full icon.
				if (lockstatus == 0) {
					icon = R.drawable.bike_fail_s;
				} else {
					if (canpay == 0) {
						icon = R.drawable.bike_full_s;
					} else if (canrent == 0) {
						icon = R.drawable.bike_empty_s;
					} else {
						icon = R.drawable.bike_regular_s;
					}
				}

				// The snippet field order is area, bemp, sbi, mday, iid. render reads indexes 0 to
				// 3 and the click listener reads index 4, so all three must change together.
				StringBuffer sb = new StringBuffer();
				try {
					sb.append(sm.getAr()).append("__").append(sm.getBemp())
							.append("__").append(sm.getSbi()).append("__")
							.append(sm.getMday()).append("__")
							.append(sm.getIid());
					// An unparsable latitude or longitude throws here, and that station gets no
					// marker.
					MarkerOptions mo = new MarkerOptions()
							.position(
									new LatLng(Double.parseDouble(sm.getLat()),
											Double.parseDouble(sm.getLng())))
							.title(sm.getSna())
							.snippet(sb.toString())
							.icon(BitmapDescriptorFactory.fromResource(icon));
					googleMap.addMarker(mo);
					if (bound) {
						builder.include(new LatLng(Double.parseDouble(sm
								.getLat()), Double.parseDouble(sm.getLng())));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng arg0) {
					// Reruns the search filter once after an edit. Unlike the text watcher, it
					// toasts on no match whatever found_flag says.
					if (afterTextChanged) {
						afterTextChanged = false;
						final EditText searchBox = (EditText) v
								.findViewById(R.id.search_box);
						if (stationListBackup.size() < 1) {
							return;
						}
						stationList.clear();
						int size = stationListBackup.size();
						String cs = searchBox.getText().toString().trim();
						if (Strings.isNullEmpty(cs)) {
							stationList.addAll(stationListBackup);
							searchMap();
							return;
						}
						for (int i = 0; i < size; i++) {
							if (stationListBackup.get(i).getSna()
									.contains(cs)
									|| stationListBackup.get(i).getAr()
											.contains(cs)) {
								stationList.add(stationListBackup.get(i));
							}
						}
						if (stationList.size() == 0) {
							String msg = v.getResources()
									.getString(R.string.no_search_item);
							Toast.makeText(getActivity(),
									"(" + cs + ")" + msg, Toast.LENGTH_SHORT)
									.show();

						}
						searchMap();
					}

				}
			});

			googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

			googleMap
					.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker marker) {
							// The station id sits at snippet index 4. Any entry in stationList
							// with that getIid opens the detail screen with the station as an
							// extra.
							String stationId = marker.getSnippet().split("__")[4];
							int size = stationList.size();
							for (int i = 0; i < size; i++) {
								if (stationList.get(i).getIid()
										.equals(stationId)) {
									Intent intent = new Intent(getActivity(),
											StationDetailActivity.class);
									intent.putExtra("station", stationList
											.get(i));
									startActivity(intent);
								}
							}
						}
					});

			// Bounds are fitted with 50 pixels of padding. With no markers, the camera falls back
			// to the location zoom below.
			if (bound && stationList.size() > 0) {
				LatLngBounds bounds = builder.build();
				final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
						bounds, 50);
				try {
					googleMap.moveCamera(cu);
					googleMap.animateCamera(cu);
				} catch (IllegalStateException ise) {
					try {
						final View mapView = getFragmentManager()
								.findFragmentById(R.id.map2).getView();
						if (mapView.getViewTreeObserver().isAlive()) {
							mapView.getViewTreeObserver()
									.addOnGlobalLayoutListener(
											new ViewTreeObserver.OnGlobalLayoutListener() {
												@SuppressWarnings("deprecation")
												@SuppressLint("NewApi")
												@Override
												public void onGlobalLayout() {
													// We check which build
													// version we are using.
													if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
														// removeGlobalOnLayoutListener is the only removal
														// call below Jelly Bean; the newer name is used from
														// then on.
														mapView.getViewTreeObserver()
																.removeGlobalOnLayoutListener(
																		this);
													} else {
														mapView.getViewTreeObserver()
																.removeOnGlobalLayoutListener(
																		this);
													}
													googleMap.moveCamera(cu);
													googleMap
															.animateCamera(cu);
												}
											});
						}
					} catch (Exception f) {
						f.printStackTrace();
					}
				}
			} else {
				if (location != null) {
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());

					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(ll, 16);

					googleMap.moveCamera(cu);
				}
			}
		}

	}

	/**
	 * Shows and wires the two title-bar buttons on the host activity. The list button swaps the
	 * content frame to StationListActivity, and the favourite button toggles the favourites-only
	 * mode stored in SessionManager.
	 */
	public void renderTitleButton() {
		LinearLayout ly = (LinearLayout) getActivity().findViewById(
				R.id.listmap_btn);
		ly.setVisibility(View.VISIBLE);
		ImageView img = (ImageView) ly.findViewById(R.id.listmap_img);
		img.setImageResource(R.drawable.bicycle);
		ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					FrameLayout fl = (FrameLayout) getActivity().findViewById(
							R.id.menu_frame);
					// switchIcon is given the ListView nested two levels inside menu_frame.
					FrameLayout next = (FrameLayout) fl.getChildAt(0);
					ListView lc = (ListView) next.getChildAt(0);

					((BaseActivity) getActivity()).switchIcon(2, lc);
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame,
									new StationListActivity()).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		LinearLayout ly1 = (LinearLayout) getActivity().findViewById(
				R.id.favo_btn);
		ly1.setVisibility(View.VISIBLE);
		final ImageView favoImg = (ImageView) ly1.findViewById(R.id.favo_img);
		if (sm.isSetFavo()) {
			favoImg.setImageResource(R.drawable.favourite_on);
		} else {
			favoImg.setImageResource(R.drawable.favourite_off);
		}

		ly1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning favourites off restores the full list before onlyFavourite runs, which
				// then leaves it as is. Turning it on leaves onlyFavourite to cut the current list
				// down.
				if (sm.isSetFavo()) {
					favoImg.setImageResource(R.drawable.favourite_off);
					sm.setFavo(false);
					stationList.clear();
					stationList.addAll(stationListBackup);
				} else {
					Toast.makeText(getActivity(), R.string.only_favo,
							Toast.LENGTH_SHORT).show();
					favoImg.setImageResource(R.drawable.favourite_on);
					sm.setFavo(true);

					// With no favourites saved, favourites-only mode leaves the map empty, so the
					// user is told why.
					if (fh.getFavoStationCount("") < 1) {

						Toast.makeText(getActivity(), R.string.no_favo,
								Toast.LENGTH_SHORT).show();
						
					}
				}
				onlyFavourite();
				renderMarker(true);
			}
		});
	}

	List<String> favoList;

	/**
	 * Reloads the cached favourites when the cache is empty or its size differs from the helper's
	 * current count. In favourites mode it keeps only stations whose getSno is in that list;
	 * otherwise stationList is left as it is.
	 */
	private void onlyFavourite() {

		if (favoList == null || favoList.size() == 0
				|| favoList.size() != fh.getFavoStationCount("")) {
			favoList = fh.getFavoStation();
		}

		if (sm.isSetFavo()) {
			if (stationList.size() >= 0) {
				ArrayList<StationM> tempList = new ArrayList<StationM>();
				tempList.addAll(stationList);
				stationList.clear();
				for (int i = 0; i < tempList.size(); i++) {
					if (favoList.contains(tempList.get(i).getSno())) {
						stationList.add(tempList.get(i));
					}
				}
			}

		}
	}

	// 更新時間
	private void changeRefreshTime(String time) {
		// Does nothing once the fragment is detached.
		if (getActivity() == null)
			;
		else {
			TextView ref = (TextView) v.findViewById(R.id.refresh_time);
			// A non-empty time is shown as given. Otherwise the label shows today's HH:mm, and
			// both callers pass "", so in practice it shows the current time.
			if (Strings.isNotNullEmpty(time) && ref != null) {
				ref.setText(time + " "
						+ getActivity().getResources().getString(R.string.update));
			} else {
				try {
					SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
					Date date = new Date();
					String strDate = sdFormat.format(date);
					ref.setText(getActivity().getResources().getString(R.string.today) + " " + strDate + " " + getActivity().getResources().getString(R.string.update));
				} catch (Exception e) {
					ref.setText(getActivity().getResources().getString(R.string.update));
				}
			}
		}
	}

	/**
	 * Reuses one inflated view for every marker. Because getInfoWindow returns a view, it replaces
	 * the whole window, so getInfoContents is not consulted.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private View mWindow;

		CustomInfoWindowAdapter() {
			mWindow = getActivity().getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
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
			String[] tmp = marker.getSnippet().split("__");
			String address = tmp[0];
			String canpay = tmp[1];
			String canrent = tmp[2];
			String updatetime = tmp[3];
			// mday must be at least 12 characters long, with characters 4 to 11 giving month, day,
			// hour and minute. For example, "123456789012" is shown as "56/78 90:12".
			String time = updatetime.substring(4, 6) + "/"
					+ updatetime.substring(6, 8) + " "
					+ updatetime.substring(8, 10) + ":"
					+ updatetime.substring(10, 12);

			TextView addressUi = ((TextView) view.findViewById(R.id.address));

			addressUi.setText(address);

			TextView canrentUi = ((TextView) view.findViewById(R.id.canrent));
			canrentUi.setText(getActivity().getResources().getString(
					R.string.rentable_bike)
					+ canrent);

			TextView canpayUi = ((TextView) view.findViewById(R.id.canpay));
			canpayUi.setText(getActivity().getResources().getString(
					R.string.parkable_bike)
					+ canpay);

			TextView updatetimeUi = ((TextView) view
					.findViewById(R.id.updatetime));
			updatetimeUi.setText(getActivity().getResources().getString(
					R.string.update_time)
					+ time);
		}
	}

	/**
	 * Posts a signed request for each entry in city_arr and parses the "retVal" array into
	 * fetched. The lists are only replaced in onPostExecute, on the UI thread.
	 */
	private class ServerPull extends AsyncTask<String, Void, String> {
		// the stations fetched; they become the backup on the UI thread once the pull has succeeded
		ArrayList<StationM> fetched = new ArrayList<StationM>();

		@Override
		protected String doInBackground(String... url) {
			try {
				
				SharedPreferences settingr =  getActivity().getSharedPreferences("news_city", Context.MODE_PRIVATE);
				settingr.getString("list", "taipei,taichung,chcg");
				String[] city_arr = new String[]{"taipei"};
				int cc = 0;
				for (String c : city_arr) {
					cc++;
					// Each city is substituted for "taipei" in the URL; with the one entry in
					// city_arr, the URL is left unchanged.
					String u = url[0].replace("taipei", c);

					
					ServerRequest sq = new ServerRequest(u);
					BasicNameValuePair[] postdata = new BasicNameValuePair[5];
					postdata[0] = new BasicNameValuePair("local", c);
					postdata[1] = new BasicNameValuePair("type", "all");
					// Each request carries a random code, the Unix time in seconds, and the
					// lower-case hex of TWGCcrypto's digest of the two concatenated. If the digest
					// throws, s_k is sent as "".
					String s_r = Util.getRandomCode20();
					String s_t = (new Date().getTime() / 1000) + "";
					String s_k = "";
					try {
						byte[] bb = TWGCcrypto.getWSDigest(s_r + s_t,
								getActivity());
						s_k = Util.bytesToHex(bb);
						s_k = s_k.toLowerCase();
						Log.d("UBike", "yes got sha1 digest");
					} catch (Exception ewe) {
						ewe.printStackTrace();
					}
					postdata[2] = new BasicNameValuePair("s_r", s_r);
					postdata[3] = new BasicNameValuePair("s_t", s_t);
					postdata[4] = new BasicNameValuePair("s_k", s_k);
					String listJson = sq.postSSLJson(postdata);
	
					// An empty response or an empty retVal array ends the whole pull as a failure,
					// which keeps the backup list as it was.
					if (Strings.isNullEmpty(listJson)) {
						return null;
					}
					JSONObject jsonObj = new JSONObject(listJson);
					JSONArray jsonArray = (JSONArray) jsonObj.get("retVal");
					Gson gson = new Gson();
					int len = jsonArray.length();
	
					if (len == 0)
						return null;
					else {
	
						for (int i = 0; i < len; i++) {
							StationM s = new StationM();
							s = gson.fromJson(jsonArray.get(i).toString(),
									StationM.class);
							// Entries with an empty station name are dropped.
							if (!s.getSna().equals("")) {
	
								fetched.add(s);
							}
						}
	
					}
				}
				// Reached only when every city returned a non-empty array. Any exception falls
				// through to null, which counts as a failure.
				return "sync_ok";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String params) {

			// Ignores the result if the fragment has been detached while the task ran.
			if (getActivity() == null)
				;
			else {
				if (Strings.isNullEmpty(params)) {
					Toast.makeText(getActivity(), R.string.update_fail,
							Toast.LENGTH_SHORT).show();
					
				} else {
					// The text watcher and the map-click handler read the field each time, so they
					// filter against the new list.
					stationListBackup = fetched;
					stationList.clear();
					stationList.addAll(stationListBackup);
					onlyFavourite();
					// renderMarker(false) keeps the camera on the user's location instead of
					// fitting it to every station.
					renderMarker(false);
					changeRefreshTime("");
					Toast.makeText(getActivity(), R.string.auto_update_success,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}


}
