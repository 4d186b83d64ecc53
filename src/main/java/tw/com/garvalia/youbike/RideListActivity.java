package tw.com.garvalia.youbike;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.InitDatabaseInformation;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.model.RideM;

/**
 * Lists the rides of the ride table. Online, InitDatabaseInformation refills the table from
 * ride.json and writes the ride sync time after it, and the list is read again then. A row opens
 * RideDetailActivity with the item as extra "ride".
 */
public class RideListActivity extends DetailActivity {

	/** The adapter is built over these lists, so they are refilled in place. */
	ArrayList<RideM> rideList = new ArrayList<RideM>();
	ArrayList<String> titles = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	SharedPreferences prefs;

	// kept in a field: preferences hold their listeners weakly
	SharedPreferences.OnSharedPreferenceChangeListener synced = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences p, String key) {
			if (SessionManager.RIDEDBTIME.equals(key)) {
				showRides();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		customTitle(R.string.ride_list);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RideListActivity.this, RideDetailActivity.class);
				intent.putExtra("ride", rideList.get(position));
				startActivity(intent);
			}
		});

		showRides();
		// SessionManager's preference file
		prefs = getSharedPreferences("YoubikePrefs", MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(synced);
		new InitDatabaseInformation(this, "ride");
	}

	@Override
	protected void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(synced);
		super.onDestroy();
	}

	private void showRides() {
		DBHelper dh = new DBHelper(this);
		rideList.clear();
		rideList.addAll(dh.getAllRide());
		dh.closeDatabase();
		titles.clear();
		for (int i = 0; i < rideList.size(); i++) {
			titles.add(rideList.get(i).getTitle());
		}
		adapter.notifyDataSetChanged();
	}
}
