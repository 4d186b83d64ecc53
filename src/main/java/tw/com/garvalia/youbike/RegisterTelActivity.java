/*
 * First registration step: takes a phone number and posts it to the registration server on a
 * background AsyncTask, then on success opens RegisterTelComfirmActivity with that number.
 * NextStep validates the field, shows the loading indicator and starts ServerPush with the
 * endpoint, the trimmed phone, an smstype of "0" and the session id, in that array order.
 * ServerPush records any failure in its flag and message fields during doInBackground. It acts on
 * them in onPostExecute, which first hides the loading indicator. Back and cancel share one
 * confirmation dialog that returns to YouBikeMainActivity.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class RegisterTelActivity extends InputDetailActivity implements YouBikeConstantM {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_tel);
		customTitle(R.string.register);		
	}

	public void CancelRegister(View v){
		back();
	}
	
	public void NextStep(View v){
		HLLog.v();
		EditText phoneNum = (EditText) findViewById(R.id.tel_number);
		// The emptiness test uses the untrimmed text. An all-space entry therefore passes it and
		// is then rejected by the length test, whose trimmed length is 0.
		if(Strings.isNullEmpty(phoneNum.getText().toString())){

			alert.showAlertDialogActivity(this, R.string.error_title, R.string.need_phone, false);

		} else if(phoneNum.getText().toString().trim().length() != 10) {
			// Only the trimmed length is tested and must be exactly 10 characters; what those
			// characters are is not examined here.
			alert.showAlertDialogActivity(this, R.string.error_title, R.string.bad_phone, false);

		} else {
			
			startLoading();			
			// Array positions are fixed: doInBackground reads url[0] as the endpoint, url[1] as
			// phone, url[2] as smstype and url[3] as sid.
			new ServerPush().execute(new String[]{ "https://register.bikeshare.example/regist0.php",phoneNum.getText().toString().trim(),"0",sm.getSID()});
		  
		}
	}
	
    @Override
    public void onBackPressed() {
    	back();
    }
    
	/**
	 * Non-cancelable confirmation. OK clears the activities above YouBikeMainActivity and brings
	 * it forward; Cancel only dismisses.
	 */
	public void back(){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.msg_title); //設定訊息視窗的標題
		MyAlertDialog.setMessage(R.string.unregister); //設定顯示的訊息

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent(getBaseContext(), YouBikeMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
				startActivity(intent);
			}
		};
		MyAlertDialog.setNegativeButton(R.string.cancel, null);
		MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
    
    /**
     * A new instance is made per request, so flag starts true and message empty each time.
     * AsyncTask makes values written in doInBackground visible to onPostExecute on the main
     * thread.
     */
    private class ServerPush extends AsyncTask<String, Void, String> {
    	
    	private boolean flag = true;
    	private String message = "";
    	
		@Override
		protected String doInBackground(String... url) {
	    	Log.d("Youbike", "do request "+url[0]);
			ServerRequest sq = new ServerRequest(url[0]);
	    	try {
	    		BasicNameValuePair phone = new BasicNameValuePair("phone", url[1]);
	    		BasicNameValuePair smstype = new BasicNameValuePair("smstype", url[2]);
	    		BasicNameValuePair sid = new BasicNameValuePair("sid", url[3]);
	    		// ctype is always sent as "A"; unlike the other three fields, it does not come
	    		// from the argument array.
	    		BasicNameValuePair ctype = new BasicNameValuePair("ctype", "A");
	    		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
	    		nameValuePairList.add(phone);
	    		nameValuePairList.add(smstype);
	    		nameValuePairList.add(sid);
	    		nameValuePairList.add(ctype);
	    		String listJson = sq.postRequest(nameValuePairList);
	    		Log.d("Youbike", "response "+listJson);
	    		// The reply must be a JSON array whose first object holds an integer "retCode" and
	    		// a string "retVal"; any other shape throws and is shown as a network failure.
	    		JSONArray jsonRecords = new JSONArray(listJson);
	    		JSONObject jsonObj = (JSONObject) jsonRecords.get(0);
	    		Integer retCode = (Integer) jsonObj.get("retCode");
	    		String retValue = (String) jsonObj.get("retVal");
	    		// Only retCode 1 counts as success; it returns the phone number and leaves flag
	    		// true. Any other code keeps the server's retVal as the text to show.
	    		if(retCode == 1){
	    			return url[1];
	    		}else{
	    			this.flag = false;
	    			this.message = retValue;
	    		}
	    		
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    		this.flag = false;
	    		this.message = getResources().getString(R.string.bad_network_fail);
	    	} catch (Exception e) {
				e.printStackTrace();
				this.flag = false;
				this.message = getResources().getString(R.string.bad_network_fail);
			}
			return null;
		}
		 
		@Override
		protected void onPostExecute(String params) {
			try{
			// Errors from stopLoading are swallowed so that the navigation or error dialog below
			// still happens.
			stopLoading();}catch(Exception e){}
			// A non-empty result and a false flag never occur together: success returns before
			// flag is touched, and every failure path returns null.
			if(Strings.isNotNullEmpty(params)){
				Intent intent = new Intent(getBaseContext(), RegisterTelComfirmActivity.class);
				intent.putExtra("phone", params);
				startActivity(intent);
			}
			if(!this.flag){
				alert.showAlertDialogActivity(RegisterTelActivity.this, getResources().getString(R.string.error_title), this.message, false);
			}
		}
    }
}
