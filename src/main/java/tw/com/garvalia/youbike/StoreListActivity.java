/*
 * Shows a list of rental stores in a fragment. When a network is present the stores come from one
 * JSON feed per city; otherwise they come from the copy saved in the local database. The fragment
 * owns storeList, which the adapter reads row by row. ServerPull fills a separate list in the
 * background, and only on the UI thread does it replace storeList's contents, notify the adapter,
 * stamp the refresh time and save the list to the database. Tapping a row opens StoreMapActivity
 * for that store, and tapping the phone text places a call.
 */
package tw.com.garvalia.youbike;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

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
import tw.com.garvalia.youbike.model.StoreM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class StoreListActivity extends ListFragment implements YouBikeConstantM {

	/**
	 * The adapter is built over this same list object. Change it in place with clear/addAll and
	 * then call notifyDataSetChanged; reassigning it would leave the adapter showing the old list.
	 */
	private ArrayList<StoreM> storeList = new ArrayList<StoreM>();
	View v;
	Context _context;
	SessionManager sm;
	MyArrayAdapter na;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HLLog.v();
		// changeRefreshTime and onPostExecute read v, so it must be set before either of them
		// runs.
		v = inflater.inflate(R.layout.store_list_main, container, false);
		_context = v.getContext();
		((BaseActivity) this.getActivity()).customTitle(R.string.store_list);
		sm = new SessionManager(this.getActivity());
		// The adapter must exist before either branch below fills storeList and calls
		// notifyDataSetChanged on it.
		na = new MyArrayAdapter(this.getActivity());
		setListAdapter(na);

		if (NetworkHelper.isNetworkEnable(this.getActivity())) {

			// Builds one URL per entry of YouBikeMainActivity.city_list, in the same order, so
			// index z later becomes that city's offset for store ids.
			String[] citys =new String[YouBikeMainActivity.city_list.length()];
			for(int z=0;z<YouBikeMainActivity.city_list.length();z++)
			{
				// Preset to the unmodified template so that a city whose "loc" can't be read still
				// gets a usable URL instead of null.
				citys[z] = "https://stores.bikerental.example/json_new/taipei/center.json";
				try
				{
					// Swaps the "taipei" path segment for the city's "loc" value, so a loc of
					// "abc" gives json_new/abc/center.json.
					citys[z] = "https://stores.bikerental.example/json_new/taipei/center.json".replace("taipei", YouBikeMainActivity.city_list.getJSONObject(z).getString("loc"));
					Log.e("Youbike","got service city " + citys[z]);
				}catch(Exception eee)
				{
					eee.printStackTrace();
				}
			}
			new ServerPull().execute(citys);
		} else {
			Toast.makeText(this.getActivity(), this.getResources().getString(R.string.bad_network_fail), Toast.LENGTH_SHORT).show();
			// Offline: shows the last saved list and, as the refresh label, the time stored with
			// it in the session.
			storeList.clear();
			DBHelper dh = new DBHelper(this.getActivity());
			storeList.addAll(dh.getAllStore());
			dh.closeDatabase();
			changeRefreshTime(sm.getStoreTime());
			na.notifyDataSetChanged();
		}
		return v;

	}

	/**
	 * A non-empty time is shown as given; an empty one shows the current clock as HH:mm, e.g.
	 * "14:05" followed by the update label. Any exception, such as a missing view, is printed and
	 * ignored.
	 */
	private void changeRefreshTime(String time) {
		try {
			TextView ref = (TextView) v.findViewById(R.id.refresh_time);
			if (Strings.isNotNullEmpty(time)) {
				ref.setText(time + " " + getString(R.string.update));
			} else {
				SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
				java.util.Date date = new java.util.Date();
				String strDate = sdFormat.format(date);
				ref.setText(strDate + " " + getString(R.string.update));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	public class MyArrayAdapter extends ArrayAdapter {
		private final Context context;

		public MyArrayAdapter(Context context) {
			super(context, R.layout.store_list, storeList);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, and convertView is not reused.
			View rowView = inflater.inflate(R.layout.store_list, parent, false);
			TextView storeName = (TextView) rowView.findViewById(R.id.store_title);
			TextView storeAddress = (TextView) rowView.findViewById(R.id.store_address);
			TextView storeHour = (TextView) rowView.findViewById(R.id.store_hour);
			TextView storeTel = (TextView) rowView.findViewById(R.id.store_tel);

			storeName.setText(storeList.get(position).getTitle());
			storeAddress.setText(storeList.get(position).getAddress());
			storeHour.setText(storeList.get(position).getHour());
			SpannableString content = new SpannableString(storeList.get(position).getTel());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			storeTel.setText(content);
			storeTel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// a tap brings down, move and up events; the call is made once, on the first
					if (event.getAction() != MotionEvent.ACTION_DOWN) return true;
					Log.e("UBike", "click phone");
					String phone = storeList.get(position).getTel();
					// drop any trailing note in parentheses before dialing
					if (phone.indexOf("(") >0)
					{
						// Keeps the text before the first "(", e.g. "02-1234(ext)" becomes
						// "02-1234". Because the check is > 0, a "(" at index 0 is left in place.
						phone = phone.substring(0, phone.indexOf("("));
					}
					try {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + phone));
						// ACTION_CALL places the call directly. Only ActivityNotFoundException is
						// caught here.
						startActivity(callIntent);
					} catch (ActivityNotFoundException e) {
						Log.e("helloandroid dialing example", "Call failed", e);
					}

					return true;
				}
			});

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured as final, so the click opens the store this row was
					// built for.
					StoreM sv = (StoreM) getListAdapter().getItem(position);
					Intent intent = new Intent(getActivity(), StoreMapActivity.class);
					intent.putExtra("storeId", sv);
					startActivity(intent);
				}
			});

			return rowView;
		}

	}

	private class ServerPull extends AsyncTask<String, Void, Void> {
		/**
		 * Results collect here rather than in storeList, so the list the adapter reads is not
		 * changed from the background thread.
		 */
		ArrayList<StoreM> storeListBackup = new ArrayList<StoreM>();

		@Override
		protected Void doInBackground(String... url) {

			try {
				storeListBackup.clear();
				for(int z=0;z<url.length;z++)
				{
					// making request
					ServerRequest sq = new ServerRequest(url[z]);

					// A null or empty response skips that city, and the other cities are still
					// read.
					String listJson = sq.readSSLJson();
					if (!Strings.isNullEmpty(listJson)) {
	
						// Expects a top-level object with a "data" array. A JSONException here
						// ends the loop for all remaining cities, but the stores already gathered
						// are kept.
						JSONArray jsonArray = (JSONArray) new JSONObject(listJson).get("data");
						Log.d("YouBike","store info raw = " + jsonArray.toString());
						Gson gson = new Gson();
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							StoreM sm = new StoreM();
							// Ids are offset by 1000 per city index, so the same id from two feeds
							// stays distinct: id 7 from the third city (z = 2) becomes 2007.
							sm = gson.fromJson(jsonArray.get(i).toString(), StoreM.class);
							//ID is duplicate
							sm.setId(sm.getId() + z * 1000);
							// Entries with eng equal to 1 are dropped. The rest get updateCharset,
							// and their remark is copied into the hour field that the row shows.
							if (sm.getEng() != 1) {
								
								sm.updateCharset();
								sm.setHour(sm.getRemark());
								storeListBackup.add(sm);
							}
						}
					}
				}
				Log.d("UBike","yes got store list count " + storeListBackup.size());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			/** Updating parsed JSON data into ListView **/
			if (v != null) {
				// With no stores fetched, the list on screen keeps its previous contents and only
				// the failure toast appears.
				if (storeListBackup != null && storeListBackup.size() > 0) {
					storeList.clear();
					storeList.addAll(storeListBackup);
					na.notifyDataSetChanged();
					Toast.makeText(v.getContext(), R.string.update_success, Toast.LENGTH_SHORT).show();
					// An empty string makes the label show the current time.
					changeRefreshTime("");
					//update local db ==  list
					InitDatabaseInformation idb = new InitDatabaseInformation(v.getContext(), "");
					// Overwrites the saved store data, so the offline path shows this list next
					// time.
					idb.InitStoreDatabase(storeListBackup);
					Log.d("UBike","yes store list refreshed ");
				} else {
					Toast.makeText(v.getContext(), R.string.update_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
