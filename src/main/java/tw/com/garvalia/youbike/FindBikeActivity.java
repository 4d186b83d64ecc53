/*
 * Shows a searchable list of lost bikes fetched as JSON, each pairing a bike number with a phone
 * to report it to. renderAll starts a FindBikePull task when the view is created and on each
 * pull-to-refresh. The task's result replaces items (the raw bike-to-phone map) and item_list (the
 * {bike, phone} rows), and a new MyArrayAdapter is installed. The search box rebuilds item_list
 * from items; because the adapter reads the item_list field on every call, reassigning it before
 * notifyDataSetChanged is enough. Tapping a row asks for confirmation and then places the call.
 */
package tw.com.garvalia.youbike;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class FindBikeActivity extends ListFragment implements YouBikeConstantM{

	/**
	 * Raw "data" object from the last successful fetch: keys are bike numbers, values are phone
	 * strings; null before that.
	 */
	JSONObject items;
	/**
	 * Reassigned, not mutated, by both the fetch and the search; this works because MyArrayAdapter
	 * reads this field on each call.
	 */
	ArrayList item_list = new ArrayList();
	MyArrayAdapter na;
	SessionManager sm;
	public int textSize = 13;
	boolean data_available = false;
	PullToRefreshListView pullToRefreshView = null;
	
	ArrayAdapter<String> city_adapter;
	ArrayAdapter<String> lostclass_adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		((YouBikeMainActivity) getActivity()).customTitle(R.string.find);

		sm = new SessionManager(getActivity());

		View v = inflater.inflate(R.layout.bike_find, container, false);

		final EditText search = (EditText)v.findViewById(R.id.lost_search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable ss) {
				// The filter is a case-insensitive substring match on the bike number: "ab" keeps
				// a key "XAB1", and an empty query keeps every key because indexOf("") is 0.
				String s = search.getText().toString();
				Log.d("Youbike", "search : " + s);

				try {
					// Nothing is filtered until the first fetch has finished and installed an
					// adapter.
					if (na != null) {
						// Each keystroke rebuilds the rows from the full items map, so shortening
						// or clearing the query brings rows back.
						item_list = new ArrayList();
						Iterator<String> iter = items.keys();
						while (iter.hasNext()) {
							String bike = iter.next();
							String phone = (String) items.get(bike);
							if (bike.toUpperCase().indexOf(s.toUpperCase()) >= 0) {
								JSONObject obj = new JSONObject();
								obj.put("bike", bike);
								obj.put("phone", phone);
								item_list.add(obj);
							}
						}
						
						na.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("Youbike", e.toString());
				}
			}
		});


        pullToRefreshView = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_listview);
        // Set a listener to be invoked when the list should be refreshed.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.d("YouBike", "call render all 3");
            renderAll();
        }
        });
        Log.d("YouBike", "call render all 4");
		// A fetch starts each time the view is created, not only on pull.
		renderAll();

		return v;
	}
	
	public void renderAll() {
        ((YouBikeMainActivity) getActivity()).startLoading();
        HLLog.v();
        if ( NetworkHelper.isNetworkEnable(getActivity()) ) {
            // The list is fetched from this fixed URL.
            new FindBikePull().execute("https://api.example/json_new/lostbike.json");
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_network_fail), Toast.LENGTH_SHORT).show();
            // With no network, the current rows stay as they are; only the refresh label and
            // loading state are reset.
            pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sm.getNewsTime());
            ((YouBikeMainActivity) getActivity()).stopLoading();
            pullToRefreshView.onRefreshComplete();
        }
	}

    public void completeRefresh() {
        // completeRefresh also runs after the initial load, which was not started by a pull, so
        // the refreshing state is checked first.
        if ( pullToRefreshView.isRefreshing() ) {
            pullToRefreshView.onRefreshComplete();
        }
        
        na.notifyDataSetChanged();
    }

    /**
     * Runs on a background thread. It reads the "data" object and builds the {bike, phone} pairs;
     * they become items and item_list on the UI thread (the search and the adapter read those fields).
     * On an empty response or an error, both keep their earlier values.
     */
    private class FindBikePull extends AsyncTask<String, Void, Void>{
        /**
         * Stays null unless the response is non-empty and has a "data" object; onPostExecute uses
         * that to keep the old rows and pick the fail toast.
         */
        ArrayList fetched;
        JSONObject fetchedItems;
		@Override protected Void doInBackground(String... url) {
			try{
                ServerRequest sq = new ServerRequest(url[0]);
                String listJson = sq.readSSLJson();
                if (!Strings.isNullEmpty(listJson)) {
                	
					fetchedItems = new JSONObject(listJson);
					// A response without a "data" member throws JSONException here, before fetched
					// is created.
					fetchedItems = fetchedItems.getJSONObject("data");
	                
                    fetched = new ArrayList();
                    Iterator<String> iter = fetchedItems.keys();
                    while (iter.hasNext()) {
                        String bike = iter.next();
                    	String phone = (String)fetchedItems.get(bike);
                    	
                        JSONObject obj = new JSONObject();
                        obj.put("bike", bike);
                        obj.put("phone", phone);
                        
                        fetched.add(obj);
                    }
                }
			}catch(JSONException e1){
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}
    	
		@Override protected void onPostExecute(Void parms){
			// A null activity means the fragment is detached; the result is then dropped and no
			// view is touched.
			if (getActivity() != null) {
                ((YouBikeMainActivity) getActivity()).stopLoading();
                if (fetched != null) {
                    item_list = fetched;
                    items = fetchedItems;
                }
                Log.d("YOUBike", "item_list = " + item_list);
                // A new adapter is installed even after a failed fetch, which lets the search box
                // start filtering.
                na = new MyArrayAdapter(getActivity());

                setListAdapter(na);
                data_available = true;
                Toast.makeText(getActivity(), fetched != null ? R.string.update_success : R.string.update_fail,Toast.LENGTH_SHORT).show();

                pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sm.getNewsTime());
                completeRefresh();
			}
		}
    }

    public class MyArrayAdapter extends ArrayAdapter {
		private final Context context;

		public MyArrayAdapter(Context context) {
			// The list given to super is only the one current at construction; getCount and
			// getView read the field directly, so later reassignments are shown.
			super(context, R.layout.news_list_item, item_list);
			this.context = context;
		}

		@Override
		public int getCount() {
			return item_list.size();
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HLLog.v();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for every position; convertView is not reused.
			View rowView = inflater.inflate(R.layout.news_list_item, parent,
					false);

			TextView textView = (TextView) rowView
					.findViewById(R.id.news_title);
			TextView textView2 = (TextView) rowView
					.findViewById(R.id.news_cate);
			TextView textView3 = (TextView) rowView
					.findViewById(R.id.news_date);

			try {
				final JSONObject obj = (JSONObject) item_list.get(position);

				// The title line shows the bike number, the category line the phone, and the date
				// line is blanked.
				textView.setText("車號:"+obj.getString("bike"));
				textView2.setText("回報電話:" + obj.getString("phone"));
				textView3.setText("");

				rowView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							
							// Read once here, so the OK handler dials the number this row showed.
							final String phone = obj.getString("phone");

		            		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());

		            		MyAlertDialog.setTitle(R.string.msg_title);
		            		MyAlertDialog.setMessage("是否撥打電話通報找到Youbike "+ obj.getString("bike"));

		            		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
		            			public void onClick(DialogInterface dialog, int which) {
									// ACTION_CALL places the call at once instead of opening the
									// dialer, which is why the dialog above asks first; with
									// setCancelable(false), only Cancel or OK closes it.
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									callIntent.setData(Uri.parse("tel:" + phone));
									startActivity(callIntent);
								}};
		            		
		            		MyAlertDialog.setNegativeButton(R.string.cancel, null);
		            		MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
		            		MyAlertDialog.setCancelable(false);
		                    MyAlertDialog.show();
									
						} catch (Exception e) {
							Log.e("helloandroid dialing example",
									"Call failed", e);
						}
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return rowView;
		}
	}

}
