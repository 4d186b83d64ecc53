package tw.com.garvalia.youbike;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.model.StationM;

/**
 * Map from the current position to the station of extra "station": the station's marker, the
 * user's position and a line between them, framed together. No directions service is asked, so
 * the line is straight.
 */
public class StationMapDirectionActivity extends MapDirectionActivity {
	GoogleMap googleMap;
	StationM station;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_map);
		station = (StationM) getIntent().getSerializableExtra("station");
		customTitle(station.getSna());
		findViewById(R.id.search_layout).setVisibility(View.GONE);
		findViewById(R.id.news_title_marq_map).setVisibility(View.INVISIBLE);

		final SupportMapFragment mf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
		googleMap = mf.getMap();
		if (googleMap == null) {
			return;
		}
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);

		final LatLng dest;
		try {
			dest = new LatLng(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLng()));
		} catch (Exception e) {
			HLLog.e("bad station position");
			return;
		}
		googleMap.addMarker(new MarkerOptions().position(dest).title(station.getSna())
				.snippet(station.getAr()).icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_regular_s)));

		Location here = LocationHelper.getCurrentLocation(this);
		if (here == null) {
			Toast.makeText(this, R.string.location_get_fail, Toast.LENGTH_LONG).show();
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dest, 16));
			return;
		}
		LatLng start = new LatLng(here.getLatitude(), here.getLongitude());
		googleMap.addPolyline(new PolylineOptions().add(start, dest).width(8).color(Color.BLUE));

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(start);
		builder.include(dest);
		final LatLngBounds bounds = builder.build();
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dest, 15));
		// Framing both ends needs the map's size, so it waits for the map view's layout.
		mf.getView().post(new Runnable() {
			@Override
			public void run() {
				try {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
