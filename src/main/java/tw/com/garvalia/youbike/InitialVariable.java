/*
 * Obtains a session id at construction. If NetworkHelper reports a network, the constructor starts
 * ServerPull, which posts YouBikeMainActivity.account2 and passwd2 as account and passwd to the
 * login endpoint. When the first object of the JSON array reply has retCode 1, its retVal is
 * stored through a new SessionManager's setSID. Any other code or any failure is only logged, and
 * callers get no result or callback.
 */
package tw.com.garvalia.youbike;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class InitialVariable implements YouBikeConstantM{
	/**
	 * Kept for the background task, which builds its SessionManager from it once the reply
	 * arrives.
	 */
	private Context _context = null;
	public InitialVariable(Context context){				
		HLLog.v();
		this._context = context;
		
		// With no network, nothing is requested and the stored sid is left as it was.
		if(NetworkHelper.isNetworkEnable(context))		
			(new ServerPull()).execute("https://api.rental.example/login.php");	
	
	}
	
	private class ServerPull extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... url) {
			ServerRequest sq = new ServerRequest(url[0]);
			try {								
				// Get login value string
				BasicNameValuePair usernameBasicNameValuePair = new BasicNameValuePair("account",  YouBikeMainActivity.account2);
				BasicNameValuePair passwordBasicNameValuePAir = new BasicNameValuePair("passwd",  YouBikeMainActivity.passwd2);
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(usernameBasicNameValuePair);
				nameValuePairList.add(passwordBasicNameValuePAir);
				String listJson = sq.postRequest(nameValuePairList);	
				
				JSONArray jsonArray  = new JSONArray(listJson);
				JSONObject jsonObj = (JSONObject)jsonArray.get(0);
				Integer retCode = (Integer)jsonObj.get("retCode");
				String retValue = (String)jsonObj.get("retVal");

				if(retCode == 1){		
					SessionManager sm = new SessionManager(_context);
					sm.setSID(retValue);
					
					HLLog.e("sid initialized");
				}else {
					HLLog.e("cannot initialize sid");
				}

			} catch(JSONException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {			
		}
	}
}
