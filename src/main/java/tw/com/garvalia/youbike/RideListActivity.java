package tw.com.garvalia.youbike;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.InitDatabaseInformation;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.RideM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

/**
 * Lists the ride items saved in the database, refreshed from the server when online; a row opens
 * RideDetailActivity with the item as extra "ride".
 */
public class RideListActivity extends DetailActivity implements YouBikeConstantM {

	/** The adapter is built over this list, so it is refilled in place. */
	ArrayList<RideM> rideList = new ArrayList<RideM>();
	ArrayList<String> titles = new ArrayList<String>();
	ArrayAdapter<String> adapter;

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

		DBHelper dh = new DBHelper(this);
		showRides(dh.getAllRide());
		dh.closeDatabase();

		if (NetworkHelper.isNetworkEnable(this)) {
			startLoading();
			new ServerPull().execute(RideListUrl);
		}
	}

	private void showRides(ArrayList<RideM> list) {
		rideList.clear();
		rideList.addAll(list);
		titles.clear();
		for (int i = 0; i < rideList.size(); i++) {
			titles.add(rideList.get(i).getTitle());
		}
		adapter.notifyDataSetChanged();
	}

	/** Items with eng "1" are left out, as when the database is filled. */
	private class ServerPull extends AsyncTask<String, Void, ArrayList<RideM>> {
		@Override
		protected ArrayList<RideM> doInBackground(String... url) {
			ArrayList<RideM> list = new ArrayList<RideM>();
			try {
				ServerRequest sq = new ServerRequest(url[0]);
				String listJson = sq.readSSLJson();
				if (Strings.isNullEmpty(listJson)) {
					return list;
				}
				JSONArray jsonArray = (JSONArray) new JSONObject(listJson).get("data");
				Gson gson = new Gson();
				for (int i = 0; i < jsonArray.length(); i++) {
					RideM r = gson.fromJson(jsonArray.get(i).toString(), RideM.class);
					if (!"1".equals(r.getEng())) {
						r.updateCharset();
						list.add(r);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<RideM> list) {
			try {
				stopLoading();
			} catch (Exception e) {
			}
			HLLog.v("rides " + list.size());
			// An empty answer keeps what the database held.
			if (list.size() > 0) {
				showRides(list);
				new InitDatabaseInformation(RideListActivity.this, "").InitRideDatabase(list);
			} else {
				Toast.makeText(RideListActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
