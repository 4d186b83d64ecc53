/*
 * First step of password recovery. NextStep checks the phone field; if it passes, it shows the
 * loading state and runs ServerPull with the endpoint, the phone, an smstype of "0" and the value
 * of sm.getSID(). ServerPull posts these with a fixed ctype of "B" and reads retCode and retVal
 * from the first object of the returned JSON array. On retCode 1 it opens ForgetPasswdCmfActivity
 * with the phone as the "phone" extra. Otherwise onPostExecute clears the loading state and shows
 * an error dialog.
 */
package tw.com.garvalia.youbike;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class ForgetPasswdActivity extends InputDetailActivity implements YouBikeConstantM {

	public void NextStep(){
		HLLog.v();
		EditText et_phone = (EditText)this.findViewById(R.id.code_number);

		// An empty field gets need_phone, and anything not exactly 10 characters gets bad_phone.
		// Only the length is tested, so a 9-character entry is rejected and any 10 characters
		// reach the server.
		if(et_phone.getText().toString().equals("")){
			alert.showAlertDialogActivity(this, R.string.error_title, R.string.need_phone, false);
		}else if(et_phone.getText().toString().length() != 10){
			alert.showAlertDialogActivity(this, R.string.error_title, R.string.bad_phone, false);
		}else{
			startLoading();
			// The argument order matters: doInBackground reads url[0] as the endpoint, url[1] as
			// the phone, url[2] as smstype and url[3] as sid.
			new ServerPull().execute("https://api.rental.example/forgot0.php", et_phone.getText().toString() , "0", sm.getSID());
		}
	}

	public void CancelForget(){
		HLLog.v();
		this.onBackPressed();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		HLLog.v();
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.forget_passwd);
		this.customTitle(R.string.forget_passwd);
		
		TextView cancel_btn = (TextView)findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    		CancelForget();
		    }
		});
		
		TextView next_btn = (TextView)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    		NextStep();
		    }
		});

	}

	/**
	 * Runs the first reset request off the UI thread; flag stays true unless the server answers
	 * with a code other than 1, or the request or its reply fails.
	 */
	private class ServerPull extends AsyncTask<String, Void, Void> {
		private boolean flag = true;
		private String message = "";
		@Override
		protected Void doInBackground(String... url) {
			ServerRequest sq = new ServerRequest(url[0]);
			try {
				BasicNameValuePair phone = new BasicNameValuePair("phone", url[1]);
				BasicNameValuePair smstype = new BasicNameValuePair("smstype", url[2]);
				BasicNameValuePair sid = new BasicNameValuePair("sid", url[3]);
				BasicNameValuePair ctype = new BasicNameValuePair("ctype", "B");
				
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(phone);
				nameValuePairList.add(smstype);
				nameValuePairList.add(sid);
				nameValuePairList.add(ctype);
				
				String listJson = sq.postRequest(nameValuePairList);	
				
				JSONArray jsonArray  = new JSONArray(listJson);
				JSONObject jsonObj = (JSONObject)jsonArray.get(0);
				// retCode must arrive as a JSON integer; any other type makes the cast throw, and
				// the final catch turns that into the bad_network_fail message.
				Integer retCode = (Integer)jsonObj.get("retCode");
				String retValue = (String)jsonObj.get("retVal");
				
				// retVal is kept even on success, but onPostExecute shows it only when flag is
				// false.
				message = retValue;
				if(retCode == 1){
					// The next screen is started here, from doInBackground, and this screen stays
					// on the back stack beneath it.
					Intent intent = new Intent(getBaseContext(),ForgetPasswdCmfActivity.class);
					intent.putExtra("phone", url[1]);
					startActivity(intent);
				}else{
					flag = false;
				}
				
			} catch(JSONException e){
				e.printStackTrace();
				flag = false;
				message = getResources().getString(R.string.bad_network_fail);
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
				message = getResources().getString(R.string.bad_network_fail);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			try{
				// Any exception from stopLoading is ignored, so the error dialog below still
				// appears.
				stopLoading();			
			}catch(Exception e){
				
			}
			if(!flag) alert.showAlertDialogActivity(ForgetPasswdActivity.this, 
					ForgetPasswdActivity.this.getResources().getString(R.string.error_title), message, false);
		}
	}

}
