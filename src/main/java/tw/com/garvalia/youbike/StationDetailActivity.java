/*
 * Shows one station passed in the intent under "station": its name, address, rentable and parkable
 * counts, walking time, update time, distance from the user, and a favourite toggle. It also loads
 * an ad banner. The distance uses the Play services last location when one is held, and otherwise
 * LocationHelper's current location. A LocationClient is created only when Play services is
 * available. When it connects, onConnected requests updates, stores the last location and
 * recomputes the distance. onPause disconnects the client.
 */
package tw.com.garvalia.youbike;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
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

import tw.com.garvalia.youbike.lib.FavoStationHelper;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.model.StationM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class StationDetailActivity extends DetailActivity implements
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Updates are limited to moves of at least 100 m and to at most one every 60 s, at high
	 * accuracy.
	 */
	private final static LocationRequest REQUEST = LocationRequest.create()
			.setSmallestDisplacement(100)
			.setFastestInterval(60000)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	AdView ad;
	FavoStationHelper fh;
	private LocationClient mLocationClient = null;
	/**
	 * Holds the last location from the LocationClient. While it is null, setDistinct falls back to
	 * LocationHelper.
	 */
	private Location location2 = null;
	StationM station = new StationM();

	@Override
	public void onPause() {
		HLLog.v();
		super.onPause();
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	/**
	 * If Play services is unavailable or creating the client throws, mLocationClient stays null
	 * and getGSMConnectLocation returns false.
	 */
	private void initLocationClient() {
		HLLog.v();
		if (mLocationClient == null) {
			try {
				if (GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(StationDetailActivity.this) == ConnectionResult.SUCCESS) {
					mLocationClient = new LocationClient(this, this, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getGSMConnectLocation();
	}

	/**
	 * Toggles favourite state using the station's sno as the key, then flips the button label to
	 * match and shows a toast.
	 */
	public void AddFavourite(View v) {
		HLLog.v();
		int count = fh.getFavoStationCount(station.getSno());
		if (count > 0) {
			HLLog.v("remove from detail " + station.getIid());
			fh.removeFavoStation(station.getSno());
			TextView tv = (TextView) findViewById(R.id.add_favourite);
			tv.setText(R.string.add_favourite);
			Toast.makeText(this, R.string.removed_favo, Toast.LENGTH_SHORT)
					.show();
		} else {
			HLLog.v("add from detail " + station.getIid());
			fh.addFavoStation(station.getSno(), station.getIid());
			TextView tv = (TextView) findViewById(R.id.add_favourite);
			tv.setText(R.string.remove_favourite);
			Toast.makeText(this, R.string.added_favo, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void DirectMap(View v) {
		HLLog.v();
		Intent intent = new Intent(v.getContext(),
				StationMapDirectionActivity.class);
		intent.putExtra("station", station);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		HLLog.v();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_detail);
		fh = new FavoStationHelper(this);
		// The station must be in the intent. Every step after this dereferences it.
		station = (StationM) getIntent().getSerializableExtra("station");
		
		customTitle(station.getSna());

		initLocationClient();

		TextView name = (TextView) findViewById(R.id.station_name);
		name.setText(station.getSna());

		TextView address = (TextView) findViewById(R.id.sadr);
		address.setText(station.getAr());

		TextView rent = (TextView) findViewById(R.id.rentable);
		rent.setText(station.getSbi());

		TextView park = (TextView) findViewById(R.id.parkable);
		park.setText(station.getBemp());
		// Both checks share one try, so if sbi is not a number, bemp is never checked. For
		// example, sbi "3" turns the rentable count red.
		try {
			if (Integer.parseInt(station.getSbi()) <= 5) {
				rent.setTextColor(Color.parseColor("#FF0000"));
			}
			if (Integer.parseInt(station.getBemp()) <= 5) {
				park.setTextColor(Color.parseColor("#FF0000"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView addFavo = (TextView) findViewById(R.id.add_favourite);

		// The remove label is set only when the station is already a favourite. Otherwise the
		// label from the layout stays.
		if (fh.getFavoStationCount(station.getSno()) > 0) {
			addFavo.setText(R.string.remove_favourite);
		}

		// Runs before the client connects, so the first distance normally comes from
		// LocationHelper.
		setDistinct();

		TextView walkTime = (TextView) findViewById(R.id.walk_time);
		walkTime.setText(station.getWalkingTime(this));

		TextView updateTime = (TextView) findViewById(R.id.update_time);
		updateTime.setText(station.getMdayDateTime(this));

		ad = (AdView) findViewById(R.id.ad);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		/* 設定廣告回復後的動作 */
		ad.setOnAdViewLoaded(new AdViewLinstener() {

			@Override
			public void setOnAdViewLoadedResult(String result) {
				Log.d("Ad Response Result", result);

			}

		});
		ad.getAd(YouBikeConstantM.ADID2, dm.widthPixels, dpToPx(100), 300, 100, 5000);
	}

	public int dpToPx(final int DpSize) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// DENSITY_DEFAULT is 160, so on a screen with an xdpi of 320, 100 dp becomes 200 px. The
		// physical horizontal dpi is used, not the density bucket.
		int pixels = Math.round(DpSize * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return pixels;
	}
	public int pxToDp(int px) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dp = Math.round(px/(metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Coordinates that cannot be parsed make ld null. A null from either source shows a failure
	 * toast and leaves the station's stored distance unchanged, but the label is still set from
	 * getDistanceDes.
	 */
	public void setDistinct() {
		TextView distance = (TextView) findViewById(R.id.distance);
		Location ls, ld = new Location("des");
		if (location2 == null) {
			ls = LocationHelper.getCurrentLocation(this);
		} else {
			ls = location2;
		}
		try {
			ld.setLatitude(Double.parseDouble(station.getLat()));
			ld.setLongitude(Double.parseDouble(station.getLng()));
		} catch (Exception e1) {
			e1.printStackTrace();
			ld = null;
		}
		Float dist = 0f;
		if (ls == null || ld == null) {
			Toast.makeText(this, R.string.location_get_fail,
					Toast.LENGTH_LONG).show();
		} else {
			try {
				// distanceTo returns metres, and that value is stored on the station for
				// getDistanceDes.
				dist = ls.distanceTo(ld);
				station.setDistance(dist);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		distance.setText(station.getDistanceDes(this));

	}

	/**
	 * LocationClient.connect completes asynchronously, so right after it isConnected is usually
	 * false and this returns false. The location then arrives through onConnected.
	 */
	public boolean getGSMConnectLocation() {

		if (mLocationClient == null || this == null) {
			return false;
		}

		if (!mLocationClient.isConnected()) {
			mLocationClient.connect();
		}

		if (mLocationClient.isConnected()) {
			location2 = mLocationClient.getLastLocation();

			return true;
		}

		return false;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (mLocationClient != null) {
			// The activity itself is registered as the listener for updates that follow REQUEST.
			mLocationClient.requestLocationUpdates(REQUEST, this);
			location2 = mLocationClient.getLastLocation();
			setDistinct();
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
}
