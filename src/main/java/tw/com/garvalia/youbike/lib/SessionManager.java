/*
 * Stores login details, the favourite flag, guide completion and per-list database sync times in
 * the app's preferences file, and formats those times for display. The constructor wraps the
 * preferences in ObscuredSharedPreferences and falls back to the plain file if that throws. Every
 * setter commits through one shared editor. auth2 reads the stored account, password and session
 * id and posts them to the server to obtain a token.
 */
package tw.com.garvalia.youbike.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.R;

public class SessionManager {

	public static final String KEY_NAME = "account";
	public static final String KEY_PASSWD = "passwd";
	public static final String SETFAVO = "setFavourite";
	public static final String TOTALF = "totalFavo";
	public static final String SID = "sid";
	// Sharedpref file name
	private static final String PREF_NAME = "YoubikePrefs";
	private static final String IS_LOGIN = "IsLoggedIn";
	/**
	 * 0 is the value of Context.MODE_PRIVATE.
	 */
	int PRIVATE_MODE = 0;
	Context _context;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	public SessionManager(Context context) {
		this._context = context;
	
		try{
			// If the wrapper constructor throws, the plain file of the same name is used instead,
			// and all reads and writes go to whichever one was set up.
			pref = new ObscuredSharedPreferences(_context, _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE));
		}catch(Exception e){
			pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		}
		
		editor = pref.edit();
	}

	public void saveExtra(String email, String name){
		editor.putString("email", email);
		editor.putString("name", name);
		
		// commit changes
		editor.commit();
	}
	
	public String getEmail(){
		return pref.getString("email", "");
	}
	
	public String getName(){
		return pref.getString("name","");
	}
	
	/**
	 * Marks the guide as seen for versionCode and removes flags v1 up to v(versionCode-2). For
	 * example, 5 removes v1, v2 and v3, keeps v4 and sets v5 to 1. A code of 0 changes nothing.
	 */
	public void setGuideFinish(int versionCode) {
		if(versionCode!=0){
			for(int i=1; i<versionCode-1;i++){
				editor.remove("v"+i);
			}		
			editor.putInt("v"+versionCode, 1);
			editor.commit();
		}
	}

	public boolean isGuideFinish(int versionCode) {
		int flag =0;
		flag = pref.getInt("v"+versionCode,0);	
		return flag!=0;
	}
	
	public void setFavo(boolean flag) {
		int value=0;
		if(flag){value=1;}
		editor.putInt(SETFAVO, value);
		editor.commit();
	}

	public boolean isSetFavo() {
		int flag = pref.getInt(SETFAVO,0);		
		return flag!=0;
	}
	
	/**
	 * SharedPreferences.getInt throws if the key holds another type; the catch then leaves the
	 * result at 0.
	 */
	public int getTotalFavo() {
		int totalFavo = 0;
		try{
			totalFavo = pref.getInt(TOTALF,0);
		}catch(Exception e){
			
		}
		return totalFavo;
	}

	public void createLoginSession(String account, String passwd) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_NAME, account);
		editor.putString(KEY_PASSWD, passwd);
		// commit changes
		editor.commit();
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		// Missing keys become null values in the map rather than absent entries.
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		user.put(KEY_PASSWD, pref.getString(KEY_PASSWD, null));
		user.put(SID, pref.getString(SID, null));	
		return user;
	}

	/**
	 * Clears the account and password and the login flag, but keeps the session id.
	 */
	public void logoutUser() {
		editor.remove(KEY_NAME);
		editor.remove(KEY_PASSWD);
		editor.putBoolean(IS_LOGIN, false);
		editor.commit();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}
	
	public String getSID() {		
		return pref.getString(SID, null);
	}
	
	public void setSID(String sid) {
		editor.putString(SID, sid);
		editor.commit();
	}
	
	public String getAccount() {		
		return pref.getString(KEY_NAME, null);
	}
	
	public String getPasswd() {		
		return pref.getString(KEY_PASSWD, null);
	}
	
	public void setPasswd(String passwd) {
		editor.putString(KEY_PASSWD, passwd);
		editor.commit();
	}
	
	
	/**
	 * Counts whole days since syncEpoch, plus one, so a sync earlier today gives 1. For example,
	 * 90000 seconds ago gives 90000/86400 = 1 and returns 2. An unset time (0) returns 0.
	 */
	private int getDaysBefore(long syncEpoch){
		if(syncEpoch < 1)
			return 0;
		
		long curEpoch = System.currentTimeMillis() / 1000;
		int dif = (int)((curEpoch - syncEpoch) / 86400);
		return dif + 1;
	}
	
	public int getStationDaysBefore(){
		return getDaysBefore(pref.getLong(STATIONDBTIME, 0));
	}
	
	public int getNewsDaysBefore(){
		return getDaysBefore(pref.getLong(NEWSDBTIME, 0));
	}
	
	public int getStoreDaysBefore(){
		return getDaysBefore(pref.getLong(STOREDBTIME, 0));
	}
	
	public int getRideDaysBefore(){
		return getDaysBefore(pref.getLong(RIDEDBTIME, 0));
	}

	/**
	 * Sync times are stored in seconds since the epoch; 0 means never synced.
	 */
	public static final String STATIONDBTIME = "stationDbTime";
	public Long getStationEpoch(){
		return pref.getLong(STATIONDBTIME, 0);
	}
	public String getStationTime(){
		return getTime(pref.getLong(STATIONDBTIME, 0));
	}	
	public void setStationDBTime() {
		editor.putLong(STATIONDBTIME, System.currentTimeMillis() / 1000);
		editor.commit();
	}
	
	public static final String STOREDBTIME = "storeDbTime";
	public String getStoreTime(){
		return getTime(pref.getLong(STOREDBTIME, 0));
	}	
	public void setStoreDBTime() {
		editor.putLong(STOREDBTIME, System.currentTimeMillis() / 1000); 
		editor.commit();
	}
	
	public static final String RIDEDBTIME = "rideDbTime";
	public String getRideTime(){
		return getTime(pref.getLong(RIDEDBTIME, 0));
	}
	public void setRideDBTime() {
		editor.putLong(RIDEDBTIME, System.currentTimeMillis() / 1000); 
		editor.commit();
	}
	
	public static final String NEWSDBTIME = "newsDbTime";
	public String getNewsTime(){
		return getTime(pref.getLong(NEWSDBTIME, 0));
	}
	public void setNewsDBTime() {
		editor.putLong(NEWSDBTIME, System.currentTimeMillis() / 1000); 
		editor.commit();
	}
	
	/**
	 * Returns "" for 0. A time strictly after today's local midnight gets the localized "today"
	 * prefix with HH:mm, one after yesterday's midnight gets the "yesterday" prefix, and anything
	 * older is shown as M/d HH:mm. A time exactly at midnight falls into the older bucket because
	 * after() is strict.
	 */
	private String getTime(long epoch){
		if(epoch == 0){
			return "";
		}
		
		Date date = new Date(epoch * 1000);
		Date now = new Date();
		
		String todySDF = _context.getString(R.string.today) + " HH:mm";
		String yesterDaySDF = _context.getString(R.string.yesterday) + " HH:mm";
		String otherSDF = "M/d HH:mm";		
		
		Calendar dateCalendar = Calendar.getInstance();	    
	    Calendar targetCalendar = Calendar.getInstance();
	    dateCalendar.setTime(date);	    
	    
	    targetCalendar.setTime(now);
	    targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    targetCalendar.set(Calendar.MINUTE, 0);
	    targetCalendar.set(Calendar.SECOND, 0);
	    targetCalendar.set(Calendar.MILLISECOND, 0);

	    SimpleDateFormat sfd;
	    
	    if(dateCalendar.after(targetCalendar)) {
	    	sfd = new SimpleDateFormat(todySDF);
	    	return sfd.format(date);	 	
	    }
	       	    
	    // Moves the cutoff back one day, to yesterday's midnight.
	    targetCalendar.add(Calendar.DATE, -1);
	    if (dateCalendar.after(targetCalendar)) {
	    	sfd = new SimpleDateFormat(yesterDaySDF);			
	    	return sfd.format(date);
	    }else{
	    	sfd = new SimpleDateFormat(otherSDF);	
	    	return sfd.format(date);
	    }	    
	}	
	
	/**
	 * Returns retVal.yb_token when the first element of the reply array has retCode 1. Any other
	 * code, a reply that is not an array, or any exception gives null.
	 */
	public String auth2(){	
		 String yb_token=null;
		 
       	 try {   
       	 	String acc = getAccount();
       	 	String pas = getPasswd();
       	 	String Sid = getSID();      		
       		ServerRequest sq = new ServerRequest("https://app-server.example/auth2.php");
							
			BasicNameValuePair phone = new BasicNameValuePair("phone", acc);
			BasicNameValuePair passwd = new BasicNameValuePair("passwd", pas);
			BasicNameValuePair sid = new BasicNameValuePair("sid", Sid);	
		
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(phone);
			nameValuePairList.add(passwd);
			nameValuePairList.add(sid);
		
			String listJson = sq.postRequest(nameValuePairList);	
			JSONArray jsonArr = new JSONArray(listJson);       			
			JSONObject jsonObj = (JSONObject)jsonArr.get(0);  
			
			if ((Integer)jsonObj.get("retCode") == 1) { // 登入成功
                JSONObject retValue = jsonObj.getJSONObject("retVal"); 
                yb_token = retValue.getString("yb_token");                
                Log.d("UBIke", "gen yb_token");               
            }
		} catch (JSONException e) {
	  		e.printStackTrace();				
	  		Log.e("UBike", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("UBike", e.toString());				
		}
       	
       	return yb_token;
	}
}
