/*
 * Downloads station, store, ride and news listings from the app server on background tasks and
 * parses them with Gson into four list fields. It then writes those lists to the local database
 * through DBHelper and records each sync time in SessionManager. The constructor picks the first
 * task by pull type when the network is up. In "all" mode each task's onPostExecute starts the
 * next in the order station, store, ride, news, and the last one writes every list. For a single
 * type the pull hands off to UpdateDatabase, which writes just that list off the main thread.
 */
package tw.com.garvalia.youbike.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.alsaro.TWGCcrypto.TWGCcrypto;
import com.alsaro.Utility.Util;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.model.NewsM;
import tw.com.garvalia.youbike.model.RideM;
import tw.com.garvalia.youbike.model.StationM;
import tw.com.garvalia.youbike.model.StoreM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class InitDatabaseInformation implements YouBikeConstantM{	
	/**
	 * The pull tasks fill these lists and the database writes read them; the InitXDatabase methods
	 * can replace them. Each pull appends, so running the same pull twice on one instance adds its
	 * entries again.
	 */
	private ArrayList<StationM> stationList = new ArrayList<StationM>();
	private ArrayList<StoreM> storeList = new ArrayList<StoreM>();
	private ArrayList<RideM> rideList = new ArrayList<RideM>();
	private ArrayList<NewsM> newsList = new ArrayList<NewsM>();
	
	Context _context;
	SessionManager sm;
    DBHelper dh;
    /**
     * One of "all", "station", "store", "news" or "ride"; any other value starts no task. It is
     * read again in every onPostExecute to choose between chaining to the next pull and writing a
     * single list.
     */
    String _pullType;
	
	public InitDatabaseInformation(Context context, String pullType) {		
		_context = context;
		sm = new SessionManager(_context);
		dh = new DBHelper(_context);
		_pullType = pullType;
		
		// When offline nothing is fetched or written, so the existing database and sync times stay
		// as they were.
		if(NetworkHelper.isNetworkEnable(context)){
			// "all" and "station" both begin with the station pull; they only diverge in
			// StationPull.onPostExecute.
			if(_pullType.equals("all")){
				new StationPull().execute("https://app-server.example/get_gwjs2.php");
			}else if(_pullType.equals("station")){
				new StationPull().execute("https://app-server.example/get_gwjs2.php");
			}else if(_pullType.equals("store")){
				new StorePull().execute("https://app-server.example/json_new/taipei/center.json");
			}else if(_pullType.equals("news")){
				new NewsPull().execute("https://app-server.example/json_new/taipei/getnewslist.json");				
			}else if(_pullType.equals("ride")){
				new RidePull().execute("https://app-server.example/json_new/taipei/ride.json");				
			}
		}
	}
	
	/**
	 * Takes the caller's list reference in place of the field and writes it with its sync time on
	 * a background task; a null list is ignored.
	 */
	public void InitStationDatabase(ArrayList<StationM> stationList){		
		if(stationList != null){
			this.stationList = stationList;		    	             	           
			new UpdateDatabase().execute("station");
        }
	}
	
	public void InitStoreDatabase(ArrayList<StoreM> storeList){		
		if(storeList != null){
			this.storeList = storeList;		    	             	           
			new UpdateDatabase().execute("store");
        }
	}
	
	public void InitRideDatabase(ArrayList<RideM> rideList){		
		if(rideList != null){
			this.rideList = rideList;		    	             	           
			new UpdateDatabase().execute("ride");
        }
	}

	public void InitNewsDatabase(ArrayList<NewsM> newsList){		
		if(newsList != null){
			this.newsList = newsList;
			new UpdateDatabase().execute("news");
        }
	}
	
	/**
	 * Third step of the "all" chain, or the whole job for "ride". It reads the "data" array of the
	 * reply.
	 */
	private class RidePull extends AsyncTask<String, Void, String> {	
		
		@Override
		protected String doInBackground(String... url) {
			HLLog.d();
			
			try{				        			
				ServerRequest sq = new ServerRequest(url[0]);
				String listJson = sq.readSSLJson();
				
				if(!Strings.isNullEmpty(listJson)){
					JSONObject jsonObj = new JSONObject(listJson);
					JSONArray jsonArray = (JSONArray)jsonObj.get("data");
						
					Gson gson = new Gson();
					
					int len = jsonArray.length();
					
					RideM t = new RideM();
				    for(int i = 0; i < len; i++){
				    	t = new RideM();				    	
				    	t = gson.fromJson(jsonArray.get(i).toString(), RideM.class);
				    	
				    	// Entries whose eng is "1" are dropped, and the kept ones go through
				    	// updateCharset first. A null eng throws, and the catch below turns that
				    	// into a null result, so the whole pull counts as failed.
				    	if(!t.getEng().equals("1")){
					    	t.updateCharset();
					    	rideList.add(t);
				    	}
				    	
				    }
				    
				    // A non-null result means success. An empty body or a parse error falls
				    // through to null, which sends onPostExecute to its fallback branch.
				    return "sync_ok";
				}				
			}catch(JSONException e){
				e.printStackTrace();				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;	
		}				
		
		@Override
		protected void onPostExecute(String params) {
			HLLog.d();
			
			if(Strings.isNotNullEmpty(params)){
				if(_pullType.equals("all")){
					new NewsPull().execute("https://app-server.example/json_new/taipei/getnewslist.json");
				}else{
					new UpdateDatabase().execute("ride");				
				}
			}					
			else{				
				// When the ride step fails in "all" mode, the stations and stores already pulled
				// are still written and time-stamped, while ride and news keep their old data. In
				// single mode nothing is written.
				if(_pullType.equals("all")){
					dh.initStation(stationList);
			        sm.setStationDBTime();
			        
			        dh.initStore(storeList);
			        sm.setStoreDBTime();
				}
			}
		}
	}
	
	
	/**
	 * Last step of the "all" chain, or the whole job for "news". Unlike the other pulls it keeps
	 * every entry, with no eng filter.
	 */
	private class NewsPull extends AsyncTask<String, Void, String> {	
		
		@Override
		protected String doInBackground(String... url) {
			HLLog.d();
			
			try{				        			
				ServerRequest sq = new ServerRequest(url[0]);
				String listJson = sq.readSSLJson();												
				
				if(!Strings.isNullEmpty(listJson)){
					JSONObject jsonObj = new JSONObject(listJson);
					JSONArray jsonArray = (JSONArray)jsonObj.get("data");
						
					Gson gson = new Gson();
					
					int len = jsonArray.length();
					
					NewsM t = new NewsM();
				    for(int i = 0; i < len; i++){
				    	t = new NewsM();				    	
				    	t = gson.fromJson(jsonArray.get(i).toString(), NewsM.class);				    	
				    	t.updateCharset();				    	
				    	newsList.add(t);
				    }

				    return "sync_ok";
				}
			}catch(JSONException e){
				e.printStackTrace();				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;			
		}				
		
		@Override
		protected void onPostExecute(String params) {
			HLLog.d();
			
			if(Strings.isNotNullEmpty(params)){
				// A successful "all" run ends here. All four lists are written with their sync
				// times directly in onPostExecute, not through UpdateDatabase.
				if(_pullType.equals("all")){
					dh.initStation(stationList);
			        sm.setStationDBTime();
			        
			        dh.initNews(newsList);
			        sm.setNewsDBTime();
			        
			        dh.initStore(storeList);
			        sm.setStoreDBTime();
			        
			        dh.initRide(rideList);
			        sm.setRideDBTime();
			        
			        
				}else
					new UpdateDatabase().execute("news");
			}					
			else{
				// When news fails in "all" mode the other three lists are still written, and news
				// keeps its previous data and time.
				if(_pullType.equals("all")){
					dh.initStation(stationList);
			        sm.setStationDBTime();
			        
			        dh.initStore(storeList);
			        sm.setStoreDBTime();
			        
			        dh.initRide(rideList);
			        sm.setRideDBTime();
				}
			}
		}
	}
	
	/**
	 * First step for both "all" and "station". It posts a signed form request for each city and
	 * reads the "retVal" array of each reply.
	 */
	private class StationPull extends AsyncTask<String, Void, String> {		
		
		@Override
		protected String doInBackground(String... url) {			
			try{
				
				SharedPreferences settingr2 = _context.getSharedPreferences("news_city", Context.MODE_PRIVATE);
				settingr2.getString("list", "taipei,taichung,chcg");
			
				String[] city = "taipei".split(",");
				int cc = 0;
			    for (String c : city ){
			    	cc++;
			    	// Each city's URL comes from replacing "taipei" in the base URL, so for
			    	// "taipei" itself the URL is unchanged.
			    	String u = url[0].replace("taipei", c);
					
					ServerRequest sq = new ServerRequest(u);
		
					BasicNameValuePair id = new BasicNameValuePair("local", c);
					BasicNameValuePair type = new BasicNameValuePair("type", "all");
					
					String s_r = Util.getRandomCode20();
		            // Seconds since the epoch, from milliseconds divided by 1000 and truncated.
		            String s_t = ""+(new Date().getTime()/1000);
		  
		            // Request signature over the random code and the timestamp
		            String s_k = "";
		            try{
		           		// If getWSDigest throws, s_k stays the empty string and the post is still
		           		// sent with it.
		           		byte[] bb = TWGCcrypto.getWSDigest(s_r+s_t, _context);
		           		s_k = Util.bytesToHex(bb);
		           		s_k = s_k.toLowerCase();		           		
		           		Log.d("UBike","yes got sha1 digest "+s_k);
		            }catch(Exception ex){
		            	ex.printStackTrace();
		            }
			
					BasicNameValuePair s_rand = new BasicNameValuePair("s_r", s_r);
					BasicNameValuePair s_time = new BasicNameValuePair("s_t", s_t);
					BasicNameValuePair s_key = new BasicNameValuePair("s_k", s_k);
					
					String listJson = sq.postSSLJson(new BasicNameValuePair[]{id, type, s_rand, s_time, s_key});
			
					// One empty reply returns null for the whole pull. onPostExecute then writes
					// nothing, even for stations already added to the list.
					if(Strings.isNullEmpty(listJson)){
						return null;
					}
					
					JSONObject jsonObj = new JSONObject(listJson);
					JSONArray jsonArray = (JSONArray)jsonObj.get("retVal");				    
						
					Gson gson = new Gson();
					
					int len = jsonArray.length();
					
					StationM s = new StationM();
				    for(int i = 0; i < len; i++){
				    	s = new StationM();
				    	s = gson.fromJson(jsonArray.get(i).toString(), StationM.class);
				    	// Stations with an empty name are skipped; a null name throws and fails
				    	// the pull.
				    	if(!s.getSna().equals(""))
				    		stationList.add(s);
				    }
				    
			    }			    
				return "sync_ok";
				
			}catch(JSONException e){
				e.printStackTrace();				
			}catch(Exception e){
				e.printStackTrace();
			}

			return null;
		}				
		
		@Override
		protected void onPostExecute(String params) {
			HLLog.v();
			
			// On failure the chain stops here and nothing is written, in either mode.
			if(Strings.isNotNullEmpty(params)){	
				if(_pullType.equals("all")){					
					new StorePull().execute("https://app-server.example/json_new/taipei/center.json");
				}
				else
					new UpdateDatabase().execute("station");				
			}
		}
	}
	
	
	/**
	 * Second step of "all", or the whole job for "store". It loops over every URL passed in, and
	 * one empty reply returns null for the whole run.
	 */
	private class StorePull extends AsyncTask<String, Void, String> {	
		
		@Override
		protected String doInBackground(String... url) {
			HLLog.d();
			try{				        			
				for (int z = 0; z < url.length; z++) {  
					ServerRequest sq = new ServerRequest(url[z]);
					String listJson = sq.readSSLJson();
											
					if(Strings.isNullEmpty(listJson)){
						return null;
					}
					
					JSONObject jsonObj = new JSONObject(listJson);
					JSONArray jsonArray = (JSONArray)jsonObj.get("data");
						
					Gson gson = new Gson();					
					
					int len = jsonArray.length();
					
					// This local sm shadows the SessionManager field only inside this method;
					// onPostExecute below still uses the field.
					StoreM sm = new StoreM();
				    for(int i = 0; i < len; i++){
				    	sm = new StoreM();
				    	sm = gson.fromJson(jsonArray.get(i).toString(), StoreM.class);				    	
				    	
				    	// Entries whose numeric eng is 1 are dropped. The kept ones take their
				    	// hours from the remark text.
				    	if(sm.getEng() != 1){
						    sm.updateCharset();
						    sm.setHour(sm.getRemark());
						    storeList.add(sm);
				    	}
				    }
				}

			    return "sync_ok";
				
			}catch(JSONException e){
				e.printStackTrace();				
			}catch (Exception e) {
				e.printStackTrace();				
			}				
			
			return null;
		}				
		
		@Override
		protected void onPostExecute(String params) {
			HLLog.d();
			
			if(Strings.isNotNullEmpty(params)){
				if(_pullType.equals("all")){					
					new RidePull().execute("https://app-server.example/json_new/taipei/ride.json");
				}else				
					new UpdateDatabase().execute("store");
				
			}
			else{
				// When the store step fails in "all" mode, only the stations are written.
				if(_pullType.equals("all")){
					dh.initStation(stationList);
			        sm.setStationDBTime();
				}
			}
		}
	}
	
	/**
	 * Writes the one list named by params[0] and records its sync time, on the background thread.
	 * Each sync time is set only after its init call returns, so a throw inside the init call
	 * leaves that list's previous time in place.
	 */
	private class UpdateDatabase extends AsyncTask<String, Void, Void> {
		 
        @Override
        protected Void doInBackground(String... params) {
        	try{
        		
	        	if(params[0].equals("station")){
	        		dh.initStation(stationList);
	   	        	sm.setStationDBTime();
	        	}
	        	
	        	if(params[0].equals("news")){
	        		dh.initNews(newsList);
		   	        sm.setNewsDBTime();
	        	}
	        	
	        	if(params[0].equals("store")){
	        		dh.initStore(storeList);
		   	        sm.setStoreDBTime();
	        	}
	        	
	        	if(params[0].equals("ride")){
	        		dh.initRide(rideList);
	   	        sm.setRideDBTime();
		        }
        		
        	}catch(Exception e){
        		
        	}
	        
            return null;
        }
 
        protected void onPostExecute(Void... result) {
        }        
	}	
}
