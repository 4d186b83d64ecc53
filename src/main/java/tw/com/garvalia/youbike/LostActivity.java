/*
 * Shows a lost-and-found list filtered by a city spinner and a category spinner, with
 * pull-to-refresh. Each refresh runs three chained tasks. LostCityPull fetches the city list when
 * the first city is selected, LostClassPull fetches categories and rebuilds the category spinner,
 * and LostItemPull fetches the selected city's items and installs a new MyArrayAdapter. The tasks
 * pass data through the shared fields city, cla, city_list, class_list and item_list rather than
 * through task results. data_available blocks spinner use until the first item fetch succeeds.
 */
package tw.com.garvalia.youbike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class LostActivity extends ListFragment implements YouBikeConstantM{
    public int textSize = 13;
    ArrayAdapter<String> city_adapter;
    ArrayAdapter<String> lostclass_adapter;
    JSONArray city_list;
    JSONArray class_list;
    JSONArray item_list;
    /**
     * Set to true only after items load successfully. Until then, a touch on either spinner shows
     * a toast instead of opening it.
     */
    boolean data_available=false;
    /**
     * Index into both the city spinner and city_list.
     */
    int city = 0;
    /**
     * Category spinner position, where 0 means all categories and position n maps to class_list
     * entry n-1.
     */
    int cla = 0;
    MyArrayAdapter na;
    SessionManager sm;
    PullToRefreshListView pullToRefreshView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	((YouBikeMainActivity)getActivity()).customTitle(R.string.lost);
		sm = new SessionManager(getActivity());        
    	View v = inflater.inflate(R.layout.lost_find, container, false);
        
    	Spinner region = (Spinner) v.findViewById(R.id.button1);
	        
        // A single placeholder entry, replaced once LostCityPull succeeds.
        String[] cities = {"台北市"};
        ArrayList<String> cityNames =  new ArrayList<String>();
        cityNames.addAll(Arrays.asList(cities));
    	city_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cityNames);
    	city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	region.setAdapter(city_adapter);
    	region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    // Spinner reports an initial selection when it is first laid out. Skipping that first
    	    // callback leaves the one load at the end of onCreateView, so the data is not loaded
    	    // twice.
    	    boolean first = true;
    	    @Override
    	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	    	city = position;
    	    	if(!first){
	    	    	Log.d("YouBike","call render all 1");
	    	    	renderAll();
    	    	}
                first = false;
           }

           @Override
           public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
           }
    	});
    	
    	region.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				// Returning true consumes the press, so the dropdown does not open while the data
				// is still loading.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
	        	    if(!data_available){
	        	    	Toast.makeText(getActivity(), R.string.please_wait_download, Toast.LENGTH_SHORT).show();
	        	    	ret = true;
	        	    }
				}
				return ret;
			}});
        


        String[] classArray = {getActivity().getResources().getString(R.string.lost_find_all)};
        ArrayList<String> classNameList =  new ArrayList<String>();
        classNameList.addAll(Arrays.asList(classArray));
        Spinner lostclass = (Spinner) v.findViewById(R.id.button2);
    	lostclass_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classNameList);
    	lostclass_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	lostclass.setAdapter(lostclass_adapter);
    	
    	lostclass.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
	        	    if(!data_available){
	        	    	Toast.makeText(getActivity(), R.string.please_wait_download, Toast.LENGTH_SHORT).show();
	        	    	ret = true;
	        	    }
				}
				return ret;
			}});
    	
    	lostclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    boolean first = true;
    	    @Override
    	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	    	cla = position;
    	    	if(!first){
    	    		Log.d("YouBike","call render all 2");
    	    		renderAll();
    	    	}
                    first = false;
           }

           @Override
           public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
           }
    	});
    	
        pullToRefreshView = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
        	@Override 
        	public void onRefresh(PullToRefreshBase<ListView> refreshView) { 
        		Log.d("YouBike","call render all 3");
        		renderAll();
        	} 
        }); 
        Log.d("YouBike","call render all 4");
        renderAll();
        
        return v;
    }
    
    /**
     * Offline, only the refresh spinner is stopped and the label updated. The current list and
     * spinners stay as they are.
     */
    public void renderAll(){
    	HLLog.v();
    	if(NetworkHelper.isNetworkEnable(getActivity())){
    		new LostCityPull().execute("https://app.transit.example/json_new/location.json");
    	}
    	else{
    		Toast.makeText(getActivity(), getResources().getString(R.string.bad_network_fail), Toast.LENGTH_SHORT).show();     		    		
    		pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sm.getNewsTime());
    		pullToRefreshView.onRefreshComplete();
    	}
    	
    }
    
    /**
     * Expects na to be set. It is called only from LostItemPull after a new adapter is installed.
     */
    public void completeRefresh(){
    	if(pullToRefreshView.isRefreshing()){
    		pullToRefreshView.onRefreshComplete();
    	}
    	na.notifyDataSetChanged();
    }
    
    /**
     * Keeps the items whose "classid" equals the selected category's. For example, cla = 2 reads
     * class_list[1].classid. With cla = 0, or if that lookup throws, cid stays null and every item
     * is kept without reading its classid. When filtering, an item lacking "classid" is dropped.
     */
    private ArrayList toarr(JSONArray arr){
    	if(arr==null) return null;    		
    	String cid = null;
    	if(cla != 0){
       		try {
       			cid = class_list.getJSONObject(cla-1).getString("classid");
   			} catch (JSONException e) {
   				e.printStackTrace();
   			}
    	}

    	ArrayList ret = new ArrayList();
    	for(int z=0;z<arr.length();z++){
    		try {
    			if(cid == null || arr.getJSONObject(z).getString("classid").equals(cid))
    				ret.add(arr.getJSONObject(z));	
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	return ret;
    }

	private class LostCityPull extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... url){
			// For other city indexes no request is made, and city_list keeps what the last fetch
			// stored.
			class_list = null;
			if(city == 0){
				try {
					 ServerRequest sq = new ServerRequest(url[0]);
					 String listJson = sq.readSSLJson();                    		                        
					 if(!Strings.isNullEmpty(listJson)){
						 city_list = new JSONArray(listJson);
					 }                        		                                                                    
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}                      
			}                
			return null;                
		}

		@Override
		protected void onPostExecute(Void parms) { 
			if(getActivity()==null) return;
			Log.d("YOUBike","city_list = " + city_list);
			// Both branches go on to fetch categories, so a failed city fetch still leads to an
			// item list.
			if(city_list != null){
				
				city_adapter.clear();
				for(int z=0;z<city_list.length();z++){
					try {
						// A row without "city" throws, is skipped, and adds nothing to the
						// spinner.
						city_adapter.add(city_list.getJSONObject(z).getString("city"));
						Log.d("YOUBike","add city = " + city_list.getJSONObject(z).getString("city"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				city_adapter.notifyDataSetChanged();			
				
				new LostClassPull().execute("https://app.transit.example/json_new/taipei/lostclass.json");
			}
			else{
				new LostClassPull().execute("https://app.transit.example/json_new/taipei/lostclass.json");
			}
		}
	}
	
	private class LostClassPull extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... url){
			Log.d("Youbike","try url = " + url[0]);
			class_list = null;
			try {
				ServerRequest sq = new ServerRequest(url[0]);
				String listJson = sq.readSSLJson();                    		                        
				if(!Strings.isNullEmpty(listJson)){
					JSONObject jsonObj = new JSONObject(listJson);                        		                        
					// The reply must be an object holding a "data" array. Otherwise the exception
					// is caught and class_list stays null, which selects the fallback branch in
					// onPostExecute.
					class_list = (JSONArray) jsonObj.get("data");                                        		                        
				}                        		                                                                    
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}                      
			return null;                
		}

		@Override
		protected void onPostExecute(Void parms) { 
			if(getActivity()==null) return;
			if(class_list != null){
				lostclass_adapter.clear();
				// The "all" entry goes first so that spinner position n lines up with
				// class_list[n-1], as toarr expects.
				lostclass_adapter.add(getActivity().getResources().getString(R.string.lost_find_all));
				for(int z=0;z<class_list.length();z++){
					try {
						lostclass_adapter.add(class_list.getJSONObject(z).getString("class_name"));
						Log.d("Youbike","add class = " + class_list.getJSONObject(z).getString("class_name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				lostclass_adapter.notifyDataSetChanged();
				
				// The selected city's "loc" replaces "taipei" in the item URL. A loc of "xyz"
				// gives .../json_new/xyz/lostdata.json, and without city_list or loc the default
				// URL is used.
				String tobereplaced = "taipei";
				if(city_list != null){
					String loc = null;
					try {
						loc = city_list.getJSONObject(city).getString("loc");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d("YOUBike","loc = " + loc);
					if(loc!=null) tobereplaced = loc;
				}
				new LostItemPull().execute("https://app.transit.example/json_new/taipei/lostdata.json".replace("taipei", tobereplaced));
			}
			else{
				// Without categories the spinner offers only "all", but items are still fetched.
				lostclass_adapter.clear();
				lostclass_adapter.add(getActivity().getResources().getString(R.string.lost_find_all));
				lostclass_adapter.notifyDataSetChanged();

				String tobereplaced = "taipei";
				if(city_list != null){
					String loc = null;
					try {
						loc = city_list.getJSONObject(city).getString("loc");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d("YOUBike","loc = " + loc);
					if(loc!=null) tobereplaced = loc;
				}
				new LostItemPull().execute("https://app.transit.example/json_new/taipei/lostdata.json".replace("taipei", tobereplaced));
			}
		}
	}

	private class LostItemPull extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... url){
			Log.d("Youbike","try url = " + url[0]);
			item_list = null;
			try {
				ServerRequest sq = new ServerRequest(url[0]);
				String listJson = sq.readSSLJson();                    		                        
				if(!Strings.isNullEmpty(listJson)){
					JSONObject jsonObj = new JSONObject(listJson);                        		                        
					// As with categories, a reply without a "data" array leaves item_list null.
					item_list = (JSONArray) jsonObj.get("data");                                        		                        
				}                        		                                                                    
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}                      
			return null;                
		}

		@Override
		protected void onPostExecute(Void parms) { 
			if(getActivity()==null) return;
			if(item_list != null){
	    	    // The adapter filters by the current cla when it is built, so each refresh creates
	    	    // a new one instead of changing the old one.
	    	    na = new MyArrayAdapter(getActivity());
	    	    setListAdapter(na);
	    	    data_available = true;    		
	    	    Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
	       		pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sm.getNewsTime());
	    	    completeRefresh();
			}	
			else{
				// An empty array gives an empty list with the refresh stopped. data_available is
				// left as it was.
				item_list = new JSONArray();
    	    	na = new MyArrayAdapter(getActivity());
    	    	setListAdapter(na);
    	    	na.notifyDataSetChanged();
		   		pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sm.getNewsTime());
    			completeRefresh();        	    	
			}
		}
	}
	
	  public class MyArrayAdapter extends ArrayAdapter {
		  ArrayList item_list;
		    private final Context context;
		    public MyArrayAdapter(Context context) {
		      // toarr runs twice, once for the superclass and once for the field, and both calls
		      // produce the same filtered rows. So the row count and the objects read in getView
		      // agree.
		      super(context, R.layout.news_list_item, toarr(LostActivity.this.item_list));
		      this.context = context;
		      item_list = toarr(LostActivity.this.item_list);
		    }

	       @SuppressLint("NewApi")
		@Override
	       public View getView(int position, View convertView, ViewGroup parent) {
	    	   HLLog.v();
	            LayoutInflater inflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Each row is inflated new on every call, and convertView goes unused.
	            View rowView = inflater.inflate(R.layout.news_list_item, parent, false);
	            TextView textView = (TextView) rowView.findViewById(R.id.news_title);
	            TextView textView2 = (TextView) rowView.findViewById(R.id.news_cate);
	            TextView textView3 = (TextView) rowView.findViewById(R.id.news_date);
	            try {
					// This item_list is the adapter's filtered list, which shadows the fragment's
					// field. If a key is missing, the exception is caught and the remaining texts
					// keep their layout defaults.
					JSONObject obj = (JSONObject)item_list.get(position);
					textView.setText(getActivity().getResources().getString(R.string.lost_item_detail)+
							obj.getString("lostitem"));
					textView2.setText(getActivity().getResources().getString(R.string.lost_place_detail)+
							obj.getString("pickplace"));
					textView3.setText(getActivity().getResources().getString(R.string.lost_time_detail)+
							obj.getString("pickdate"));
				} catch (Exception e) {
					e.printStackTrace();
				}
	       return rowView;
	    }
	    }
}
