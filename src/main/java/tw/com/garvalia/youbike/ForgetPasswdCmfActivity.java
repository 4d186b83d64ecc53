/*
 * Second step of password recovery: the user enters a code, a new password and its repeat, and
 * FinishUpdate validates them before ServerPull posts phone, hashno (the code field), passwd and
 * sid. The phone comes from the "phone" extra set by ForgetPasswdActivity. The three EditText
 * fields are bound in onCreate, so FinishUpdate relies on onCreate having run. ServerPull's
 * onPostExecute either confirms the change in a non-cancelable dialog that returns to
 * YouBikeMainActivity, or shows the server's retVal or update_fail as an error.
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

public class ForgetPasswdCmfActivity extends InputDetailActivity implements YouBikeConstantM {

	/**
	 * Bound in onCreate to code_number, passwd and passwd_cfm; each is null before that.
	 */
	EditText passwd , passwdCfm , codeNum;
	
	public void FinishUpdate(View v) {
		HLLog.v();
		String phone = getIntent().getStringExtra("phone");
		String passwdStr = passwd.getText().toString();
		// The checks run in order: any empty field gives fill_all, then a mismatch gives
		// passwords_dismatch, then the character and length rule applies.
		if(Strings.isNullEmpty(codeNum.getText().toString()) || Strings.isNullEmpty(passwdStr) || Strings.isNullEmpty(passwdCfm.getText().toString())){
			alert.showAlertDialogActivity(this, R.string.error_title, R.string.fill_all, false); 
		
		}else if(!passwdStr.equals(passwdCfm.getText().toString())){
			alert.showAlertDialogActivity(this, R.string.error_title, R.string.passwords_dismatch, false);
		
		}else{
			boolean flag = true;
			// Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII. A
			// space or punctuation mark clears flag, but a non-Latin letter does not.
			for (int i = 0; i < passwdStr.length(); i++) {  
	            if (!Character.isLetterOrDigit(passwdStr.charAt(i))) {  
	                flag = false;
	            }
	        }

			// The allowed length is 8 to 12 characters inclusive: "abcd1234" (8) passes, while
			// "abc1234" (7) and any 13-character string fail, all with the password_length
			// message.
			if(!flag || passwd.getText().toString().length() < 8 || passwdStr.length() > 12){
				alert.showAlertDialogActivity(this, R.string.error_title, R.string.password_length, false);
			}else{
				startLoading();
				// In doInBackground these map to url[0] endpoint, url[1] phone, url[2] code,
				// url[3] password and url[4] sid.
				new ServerPull().execute("https://api.rental.example/forgot1.php", phone , codeNum.getText().toString() , passwd.getText().toString() , sm.getSID());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.customTitle(R.string.forget_passwd);
		this.setContentView(R.layout.forget_passwd_cmf);
		
		codeNum = ((EditText) findViewById(R.id.code_number));
		passwd = ((EditText) findViewById(R.id.passwd));
		passwdCfm = ((EditText) findViewById(R.id.passwd_cfm));
	}

	private class ServerPull extends AsyncTask<String, Void, Void> {
		private boolean flag = true;
		private String message = "";
		@Override
		protected Void doInBackground(String... url) {
			ServerRequest sq = new ServerRequest(url[0]);
			try {
				BasicNameValuePair phone = new BasicNameValuePair("phone", url[1]);
				BasicNameValuePair hashno = new BasicNameValuePair("hashno", url[2]);
				BasicNameValuePair passwd = new BasicNameValuePair("passwd", url[3]);
				BasicNameValuePair sid = new BasicNameValuePair("sid", url[4]);
				
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(phone);
				nameValuePairList.add(hashno);
				nameValuePairList.add(passwd);
				nameValuePairList.add(sid);
				
				String listJson = sq.postRequest(nameValuePairList);	
				
				JSONArray jsonArray  = new JSONArray(listJson);
				JSONObject jsonObj = (JSONObject)jsonArray.get(0);
				// A non-integer retCode makes the cast throw, which is caught and clears flag.
				Integer retCode = (Integer)jsonObj.get("retCode");
				String retValue = (String)jsonObj.get("retVal");

				// message is set only on refusal; on success it stays empty, so the confirmation
				// text starts clean.
				if(retCode != 1){
					flag = false;
					message = retValue;
				}
			} catch(JSONException e){
				e.printStackTrace();
				flag = false;
				message = getResources().getString(R.string.update_fail);
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
				message = getResources().getString(R.string.update_fail);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			try{
				stopLoading();			
			}catch(Exception e){
				
			}
			// flag is false when the server refused, or the request or parsing failed.
			if(flag){	
				// On success the dialog text is password_update. and_logout is appended when
				// sm.isLoggedIn() was true and sm.logoutUser() has been called.
				message += getResources().getString(R.string.password_update);
				
				if(sm.isLoggedIn()){
					sm.logoutUser();
					message += getResources().getString(R.string.and_logout);
					
				}				
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ForgetPasswdCmfActivity.this); 
				MyAlertDialog.setTitle(R.string.msg_title);
				MyAlertDialog.setMessage(message); 	                      
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 	    	           
					@Override
					public void onClick(DialogInterface dialog, int which) {		                
						// CLEAR_TOP with NEW_TASK brings YouBikeMainActivity forward and removes
						// the screens above it if it is already in the task.
						Intent intent = new Intent(getBaseContext(),YouBikeMainActivity.class);
	            			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            			startActivity(intent);
					} 
				}; 
				MyAlertDialog.setPositiveButton(R.string.ok, OkClick); 
				// Not cancelable, so the only way out of the dialog is OK, which always leads back
				// to the main screen.
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}else{
				alert.showAlertDialogActivity(ForgetPasswdCmfActivity.this, 
					ForgetPasswdCmfActivity.this.getResources().getString(R.string.error_title), message, false);
			}
		}
	}
}
