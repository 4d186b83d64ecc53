/*
 * Second registration step: checks the code the user entered against the phone number passed in by
 * RegisterTelActivity, posting both with the session id on a background AsyncTask. On retCode 1 it
 * opens RegisterMemberActivity with the phone number. Otherwise it shows the server's retVal, or a
 * network-failure message when the reply cannot be read. Back and cancel share one confirmation
 * dialog that returns to YouBikeMainActivity.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class RegisterTelComfirmActivity extends InputDetailActivity implements YouBikeConstantM{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_tel_cfm);
		customTitle(R.string.register);		
	}

	public void CancelRegister(View v){
		back();
	}
	
	public void NextStep(View v){
		HLLog.v();
		EditText codeNum 	= (EditText) findViewById(R.id.code_number);
		// Only emptiness is checked before the request, and the code is sent as typed, without
		// trimming.
		if(Strings.isNullEmpty(codeNum.getText().toString())){
			alert.showAlertDialogActivity(this, R.string.error_title, R.string.fill_all, false);
		} else {
			startLoading();
			// The phone comes from the extra that RegisterTelActivity sets on its success path.
			String phone = getIntent().getStringExtra("phone");
			new ServerPush().execute(new String[]{"https://register.bikeshare.example/regist1.php",phone,codeNum.getText().toString(),sm.getSID()});
		}
	}
	
	/**
	 * Unlike the other registration screens, this dialog keeps the default cancelable setting, so
	 * it can also be dismissed without choosing, and it uses the backfrom_tel_cmf message. OK
	 * clears the activities above YouBikeMainActivity and brings it forward; Cancel only
	 * dismisses.
	 */
	public void back(){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.msg_title); //設定訊息視窗的標題
		MyAlertDialog.setMessage(R.string.backfrom_tel_cmf); //設定顯示的訊息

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
		MyAlertDialog.show();
	}
	
    @Override
    public void onBackPressed() {
    	back();
    }	
	
    /**
     * Handles the request and reply the same way as RegisterTelActivity, but posts phone, hashno
     * and sid with no ctype field. A fresh instance per tap resets flag and message.
     */
    private class ServerPush extends AsyncTask<String, Void, String> {
    	
    	private boolean flag = true;
    	private String message = "";
    	
		@Override
		protected String doInBackground(String... url) {
			ServerRequest sq = new ServerRequest(url[0]);
	    	try {
	    		BasicNameValuePair phone = new BasicNameValuePair("phone", url[1]);
	    		BasicNameValuePair hashno = new BasicNameValuePair("hashno", url[2]);
	    		BasicNameValuePair sid = new BasicNameValuePair("sid", url[3]);
	    		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
	    		nameValuePairList.add(phone);
	    		nameValuePairList.add(hashno);
	    		nameValuePairList.add(sid);
	    		String listJson = sq.postRequest(nameValuePairList);
	    		
	    		// The reply must be a JSON array whose first object has an integer retCode and a
	    		// string retVal. A missing key, another type or an unreadable body lands in a
	    		// catch and shows the network-failure text.
	    		JSONArray jsonRecords = new JSONArray(listJson);
	    		JSONObject jsonObj = (JSONObject) jsonRecords.get(0);
	    		Integer retCode = (Integer) jsonObj.get("retCode");
	    		String retValue = (String) jsonObj.get("retVal");
	    		// Success returns the phone so onPostExecute can forward it; failure sets flag
	    		// false with retVal as the message.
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
				stopLoading();
			}catch(Exception e){
			}
			// Only one branch runs per result, since a returned phone means flag is still true and
			// every failure returns null.
			if(Strings.isNotNullEmpty(params)){
				Intent intent = new Intent(getBaseContext(), RegisterMemberActivity.class);
				intent.putExtra("phone", params);
				startActivity(intent);
			}
			if(!this.flag){
				alert.showAlertDialogActivity(RegisterTelComfirmActivity.this, getResources().getString(R.string.error_title), this.message, false);
			}
		}
    }
}
