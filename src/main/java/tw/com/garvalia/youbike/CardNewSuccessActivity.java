/*
 * Screen shown after a card is registered, offering to add another card or to finish.
 * AddAnotherCard posts the phone extra, or the account when that extra is empty, together with the
 * session id and an auth2 token, to count the user's cards. ServerPull then opens
 * CardSelectActivity unless five or more cards are registered, in which case it shows the max-card
 * error. FinishCard and the back key both go to YouBikeMainActivity through the intent built in
 * onCreate, clearing the activities above it.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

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

public class CardNewSuccessActivity extends DetailActivity implements YouBikeConstantM {
	/**
	 * Set when the launching intent carries a non-empty from_reg; FinishCard then passes from_reg
	 * "1" on to the main screen.
	 */
	public boolean from_reg;
	Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customTitle(R.string.register);
		setContentView(R.layout.card_new_success);
		
		if(Strings.isNotNullEmpty(getIntent().getStringExtra("from_reg"))){
			from_reg = true;
		}
		
		// Built once so that FinishCard can add from_reg to it before onBack starts it.
		intent = new Intent(CardNewSuccessActivity.this.getBaseContext(), YouBikeMainActivity.class);	   
	}

	public void AddAnotherCard(View v){
		HLLog.v();
		startLoading();
		if(Strings.isNotNullEmpty(getIntent().getStringExtra("phone"))){
			new ServerPull().execute("https://app.example/getcard2.php", getIntent().getStringExtra("phone"),sm.getSID());
		}else{
			new ServerPull().execute("https://app.example/getcard2.php", sm.getAccount(),sm.getSID());
		}
	}
	
	public void FinishCard(View v){
		HLLog.v();
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.msg_title);
		MyAlertDialog.setMessage(R.string.reg_card_success);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(from_reg){
					intent.putExtra("from_reg", "1");
				}
				onBack();
			}
		};
		MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		onBack();	   
	}
	
	/**
	 * CLEAR_TOP removes the activities stacked above an existing main screen instead of adding
	 * another copy.
	 */
	public void onBack(){
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private class ServerPull extends AsyncTask<String, Void, Void> {
		/**
		 * Starts true, so a failed request, an unreadable reply, a retCode other than "1" or a
		 * missing token all still lead to the card selection screen. Only a count of five or more
		 * clears it.
		 */
		boolean overFlag = true;
			
		
		@Override
		protected Void doInBackground(String... url) {
			String yb_token = sm.auth2();
			if (yb_token == null) {
				try {
	            	stopLoading();
	            } catch (Exception e) {
	            	HLLog.v("");
	            }
				alert.showAlertDialogActivity(CardNewSuccessActivity.this, R.string.error_title, R.string.auth2_error, false);
			}else{
				ServerRequest sq = new ServerRequest(url[0]);
				try {	
					BasicNameValuePair phone = new BasicNameValuePair(
							"phone", url[1]);
					BasicNameValuePair sid = new BasicNameValuePair(
							"sid", url[2]);
					BasicNameValuePair tok = new BasicNameValuePair(
							"yb_token", yb_token);
		
					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		
					nameValuePairList.add(phone);
					nameValuePairList.add(sid);
					nameValuePairList.add(tok);
		
					String listJson = sq.postRequest(nameValuePairList);
					JSONObject jsonObj = new JSONObject(listJson);
					int len=0;
					if (((String)jsonObj.get("retCode")).equals("1")) {
						JSONArray jsonArray = (JSONArray) jsonObj.get("retVal");
						len = jsonArray.length();
					}
					
					// With 4 cards the user may add a fifth; with 5 the limit is reached.
					if(len >=5){
						overFlag = false;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			try {
				stopLoading();
			} catch (Exception e) {
				HLLog.v("");
			}						
			if(overFlag){
				Intent intent = new Intent(CardNewSuccessActivity.this.getBaseContext(), CardSelectActivity.class);
				if(Strings.isNotNullEmpty(getIntent().getStringExtra("from_reg"))){
					from_reg = true;
				}
				if(Strings.isNotNullEmpty(getIntent().getStringExtra("phone"))){
					intent.putExtra("phone", getIntent().getStringExtra("phone"));
				}
				startActivity(intent);
			}else{
				alert.showAlertDialog(CardNewSuccessActivity.this, R.string.error_title, R.string.max_card, false);
			}

		}
	}
	
}
