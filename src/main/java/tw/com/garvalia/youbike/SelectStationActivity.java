package tw.com.garvalia.youbike;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.model.StationM;

/**
 * Station picker for the repair form (request 5566). With extra "location" "1" the stations are
 * listed nearest first, otherwise by area. A pick returns result 3344 with checkStationNo and
 * checkStationName.
 */
public class SelectStationActivity extends DetailActivity {

	ArrayList<StationM> stationList = new ArrayList<StationM>();
	boolean byDistance = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		customTitle(R.string.select_station);

		Location location = null;
		if ("1".equals(getIntent().getStringExtra("location"))) {
			location = LocationHelper.getCurrentLocation(this);
		}
		byDistance = location != null;

		DBHelper dh = new DBHelper(this);
		stationList.addAll(dh.getAllStation(byDistance ? "" : "sarea"));
		dh.closeDatabase();

		if (byDistance) {
			for (int i = 0; i < stationList.size(); i++) {
				StationM s = stationList.get(i);
				Location ld = new Location("des");
				try {
					ld.setLatitude(Double.parseDouble(s.getLat()));
					ld.setLongitude(Double.parseDouble(s.getLng()));
					s.setDistance(location.distanceTo(ld));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Collections.sort(stationList, new Comparator<StationM>() {
				@Override
				public int compare(StationM s1, StationM s2) {
					return Double.compare(s1.getDistance(), s2.getDistance());
				}
			});
		}
		HLLog.v("stations " + stationList.size() + ", by distance " + byDistance);

		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(new StationAdapter(this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StationM s = stationList.get(position);
				Intent intent = new Intent();
				intent.putExtra("checkStationNo", s.getSno());
				intent.putExtra("checkStationName", s.getSna());
				setResult(3344, intent);
				finish();
			}
		});
	}

	/** Two-line rows: the name, then the distance (nearest-first list) or the area. */
	class StationAdapter extends ArrayAdapter<StationM> {
		public StationAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2, stationList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			StationM s = getItem(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(s.getSna());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					byDistance ? s.getDistanceDes(SelectStationActivity.this) : s.getSarea());
			return convertView;
		}
	}
}
