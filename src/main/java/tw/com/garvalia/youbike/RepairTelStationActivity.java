/*
 * Fragment for the first step of a repair report: it collects a contact phone and a station, then
 * opens RepairTypeSelectActivity with both. onCreateView sends users without a session to
 * LoginActivity; otherwise it starts a Play services location client, fills the phone from the
 * session account, fixes the region, restores a saved station and wires the listeners. The station
 * field launches SelectStationActivity, and onActivityResult writes the pick into stationNo and
 * stationName, which the next-step button later reads. The city and data_available fields decide
 * whether the station field and the region spinner accept touches.
 */
package tw.com.garvalia.youbike;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

import tw.com.garvalia.youbike.lib.AlertDialogManager;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class RepairTelStationActivity extends Fragment implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, YouBikeConstantM{

	View v ;
	AlertDialogManager alert = new AlertDialogManager();
	TextView repairTel;
	TextView selectStation;
	
    private LocationClient mLocationClient;

	/**
	 * Selected spinner position; 0 is the "select region" prompt, and the station field refuses
	 * touches while it is 0.
	 */
	int city = 0;
	/**
	 * Station number from the picker or from saved preferences; empty means none is chosen, which
	 * blocks the next step.
	 */
	String stationNo = "";
	String stationName = "";
	
	SessionManager sm;
    /**
     * Last known device location, filled by the location client or by LocationHelper on a station
     * click; null while none is known.
     */
    private Location	location = null;
	ArrayAdapter<String> city_adapter;
	/**
	 * Region list parsed by LostCityPull; stays null until a download succeeds.
	 */
	JSONArray city_list;

	/**
	 * While false, the region spinner swallows touches and shows a wait message.
	 */
	boolean data_available = false;
	
    @Override
    public void onDestroy() {
    	// The client is released here because onCreateView connected it; it is null when Play
    	// services were unavailable or login was required.
    	super.onDestroy();
		if(mLocationClient != null){
			mLocationClient.disconnect();
		}
    }
	/**
	 * Returns the session's login state; when logged out it also records "repair" in
	 * BaseActivity.backFragment and replaces the content frame with LoginActivity, so a caller
	 * must stop building the UI on false.
	 */
	public boolean checkLogin(){
		if(sm == null){
			sm = new SessionManager(getActivity());
		}
		
		boolean islogin = sm.isLoggedIn();
		if(!islogin){
			BaseActivity.backFragment = "repair";
		    // update the main content by replacing fragments
		    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		    FragmentTransaction ft = fragmentManager.beginTransaction();
		    Fragment loginFragment = new LoginActivity();
		    ft.replace(R.id.content_frame, loginFragment).commit();
			
		}
		return islogin;
	}
	@Override
	public void onResume() {
		
		HLLog.v();
		super.onResume();
	}

	public void initLocationClient()
	{
		// The client is created at most once and only when Play services report SUCCESS; an
		// exception leaves it null, so a station click falls back to LocationHelper.
		if(mLocationClient == null){
			try{
				if(GooglePlayServicesUtil.class != null  && GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS)
				{
					mLocationClient = new LocationClient(getActivity(), this, this);
				}

			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		getGSMConnectLocation();

	}
	
	/**
	 * Returns true only if the client is already connected, and then reads the last location at
	 * once; connect() is asynchronous, so a first call usually returns false and onConnected fills
	 * location later.
	 */
	public boolean getGSMConnectLocation(){
		if(mLocationClient != null && getActivity()!=null){
			if(!mLocationClient.isConnected()){
				mLocationClient.connect();
			}
			if(mLocationClient.isConnected()){
				location = mLocationClient.getLastLocation();
				return true;
			}
		}
		return false;		
	}
	
	@Override
	public void onConnected(Bundle arg0) {
		// Guards against the fragment having been detached before the connection completed.
		if(mLocationClient != null && getActivity()!=null){
			location = mLocationClient.getLastLocation();
		}
	}
	
	@Override
	public void onDisconnected() {
		
	}
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HLLog.v();
		((BaseActivity)getActivity()).customTitle(R.string.repair);
		v = inflater.inflate(R.layout.repair_tel_station, container, false);
		sm=new SessionManager(v.getContext());
		// A logged-out user gets the bare inflated view, since checkLogin has already swapped in
		// the login fragment.
		if(!checkLogin()){
			return v;
		}

		initLocationClient();
		
		repairTel = (TextView) v.findViewById(R.id.repair_tel);
		// The session account serves as the default contact phone.
		if(Strings.isNotNullEmpty(sm.getAccount())){
			repairTel.setText(sm.getAccount());
		}
		selectStation = (TextView) v.findViewById(R.id.repair_station);
		selectStation.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_DOWN while no region is picked keeps the click listener below
				// from firing.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(city == 0){
						Toast.makeText(getActivity(), R.string.select_region_first, Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				return false;
			}
		});
		selectStation.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {

				if(location == null)
				{
					location = LocationHelper.getCurrentLocation(getActivity());
				}
				// The picker gets "1" or "0" in its location extra depending on whether a location
				// is known; 5566 is the request code onActivityResult checks.
				if(location != null)
				{
					Intent i = new Intent(getActivity(),SelectStationActivity.class);
					i.putExtra("location", "1");
					startActivityForResult(i, 5566);
				} else {
					Intent i = new Intent(getActivity(),SelectStationActivity.class);
					i.putExtra("location", "0");
					startActivityForResult(i, 5566);
				}

			}
		});
		
		
		LinearLayout next_step = (LinearLayout) v.findViewById(R.id.next_step);
		next_step.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// Requires a chosen station and a phone of exactly 10 characters; for example a
				// 9-character entry or an unset station shows the fill-all alert instead.
				if(!(Strings.isNullEmpty(repairTel.getText().toString())) && !Strings.isNullEmpty(stationNo) && (repairTel.getText().toString().length() == 10)){
					Intent i = new Intent(getActivity(),RepairTypeSelectActivity.class);
					i.putExtra("phone", repairTel.getText().toString());
					i.putExtra("sno", stationNo);
					startActivity(i);
				}else {
					alert.showAlertDialog(getActivity(), R.string.msg_title, R.string.fill_all, false);			
				}
			}
		});

		Spinner repair_region = (Spinner) v.findViewById(R.id.repair_region);
		
		// The adapter starts with only the prompt at position 0, so city stays 0 until a real
		// entry is chosen.
		String[] city_array = { getActivity().getResources().getString(R.string.select_region)};
		ArrayList<String> city_arr = new ArrayList<String>();
		city_arr.addAll(Arrays.asList(city_array));
		city_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, city_arr);
        city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repair_region.setAdapter(city_adapter);
        repair_region.setSelection(0, false); // selected now, so no first automatic selection resets city below
        
        repair_region.setOnItemSelectedListener(
    			new AdapterView.OnItemSelectedListener(){

    				@Override
    				public void onItemSelected(AdapterView<?> parent, View view,
    						int position, long id) {
    					// Position 0 is the prompt, so picking it sets city back to 0.
    					city = position;
    				}

    				@Override
    				public void onNothingSelected(AdapterView<?> parent) {
    					
    				}
        		
        		});

        repair_region.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_DOWN keeps the spinner from opening before the region list is
				// marked available.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(!data_available){
						Toast.makeText(getActivity(), R.string.please_wait_download, Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				return false;
			}
		});
        
        // the region list is not downloaded; treat it as ready with a fixed region
		data_available = true;
		city = 1;
		
		// Restore preferences
		SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String nearestStationName_ = settings.getString("nearestStationName", "");
		String nearestStationNo_ = settings.getString("nearestStationNo", "");
		// Both the saved name and number must be non-empty; a half-saved pair is ignored and the
		// field keeps its default text.
		if(!nearestStationName_.equals("") && !nearestStationNo_.equals("")){
			selectStation.setText(nearestStationName_);
			stationNo = nearestStationNo_;
			stationName = nearestStationName_;
		}
		
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request 5566 with result 3344 is handled; any other result leaves the station
			// unchanged, while a result without checkStationNo clears the selection.
			if (resultCode == 3344 && requestCode == 5566) {
				if(data.hasExtra("checkStationNo")){
					selectStation.setText(data.getExtras().getString("checkStationName"));
		        	stationNo = data.getExtras().getString("checkStationNo");
		        	stationName = data.getExtras().getString("checkStationName");
				}else {
					selectStation.setText(R.string.select_station);
		        	stationNo = "";
		        	stationName = "";					
				}
			}
	}	
	
	/**
	 * Downloads the region list from the URL given as first argument, only while city is 0;
	 * network or parse failures are printed and leave city_list as it was.
	 */
	private class LostCityPull extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... url) {
			if(city == 0){
				try {
	            	ServerRequest sq = new ServerRequest(url[0]);
					String listJson = sq.readSSLJson();
					if(!Strings.isNullEmpty(listJson)){
		                city_list = new JSONArray(listJson);
		                
					}				
	            } catch (JSONException e) {
	                e.printStackTrace();
	            } catch (Exception e) {
	                e.printStackTrace();
				}				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void parms) {
			// Once the fragment is detached there is no activity for resources, so nothing is
			// updated.
			if(getActivity() == null){
				return;
			}
			
			Log.d("YOUBike", "city_list = "+city_list);
			if(city_list == null){
				return;
			}
			
			// Rebuilds the adapter with the prompt at index 0 and one entry per JSON object's city
			// field, so spinner position n maps to city_list index n-1; an object without city is
			// skipped and shifts later entries.
			city_adapter.clear();
			city_adapter.add(getActivity().getResources().getString(R.string.select_region));
			for(int z=0;z<city_list.length();z++){
				try {
					city_adapter.add(city_list.getJSONObject(z).getString("city"));
					Log.d("YOUBike", "add city = "+city_list.getJSONObject(z).getString("city"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			city_adapter.notifyDataSetChanged();
			data_available = true;
		}
	}	
	
}
