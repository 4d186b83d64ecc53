/*
 * Collects the card-number step of registration and posts it with the registration data carried in
 * the launching intent. The cardType extra chooses which of two input fields and which card image
 * are shown. NextStep picks the same field again before validating it. After the background POST,
 * a retCode of 1 shows the server message in a dialog whose OK opens CardNewSuccessActivity; any
 * other code or error shows the message in an error alert.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

public class RegisterCardNumberActivity extends InputDetailActivity implements YouBikeConstantM{

	/**
	 * Card type from the intent, compared against the strings "1" to "5"; onCreate sets it, and
	 * NextStep and the task both read it.
	 */
	String cardType="";
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		customTitle(R.string.register);
		setContentView(R.layout.card_number);

		ImageView cardImage =(ImageView) findViewById(R.id.imageView2);

		Intent intent = getIntent();
		cardType =  intent.getStringExtra("cardType");
		EditText cardNumberA = (EditText) findViewById(R.id.new_card_number_a);
		EditText cardNumber =(EditText)  findViewById(R.id.new_card_number);
		// Type "1" uses the new_card_number_a field and every other type uses new_card_number;
		// NextStep selects the field by the same test.
		if(cardType.equals("1")){
			cardNumberA.setVisibility(View.VISIBLE);
			cardNumber.setVisibility(View.GONE);

		}else{
			//其餘卡別：隱藏另一欄位，並依卡別切換圖片
			cardNumber.setVisibility(View.VISIBLE);
			cardNumberA.setVisibility(View.GONE);
		}

		// Types 2 to 5 switch the image; type 1 or any other value keeps the layout's image.
		if(cardType.equals("2"))
			cardImage.setImageResource(R.drawable.cardb);

		if(cardType.equals("3"))
			cardImage.setImageResource(R.drawable.cardc);

		if(cardType.equals("4"))
			cardImage.setImageResource(R.drawable.cardd);

		if(cardType.equals("5"))
			cardImage.setImageResource(R.drawable.carde);
	}

	/**
	 * Leaves through the back action; nothing is sent.
	 */
	public void CancelRegister(View v) {
		onBackPressed();

	}

	public void NextStep(View v) {
		HLLog.v();
		EditText cardNum = null;

		if(cardType.equals("1")){
			cardNum = (EditText) findViewById(R.id.new_card_number_a);
		}else{
			cardNum = (EditText) findViewById(R.id.new_card_number);
		}
		
		// Checks run in order, empty input first, then a length under 10 characters; for example a
		// 9-character number shows the min_length_ten alert and nothing is sent.
		if(Strings.isNullEmpty(cardNum.getText().toString()) ){
			alert.showAlertDialogActivity(RegisterCardNumberActivity.this, getResources().getString(R.string.error_title), getResources().getString(R.string.fill_all), false);
			
		}else{
			if(cardNum.getText().toString().length()<10){
				alert.showAlertDialogActivity(RegisterCardNumberActivity.this, getResources().getString(R.string.error_title), getResources().getString(R.string.min_length_ten), false);
			}else{
				startLoading();
				// Task arguments by position are endpoint, card number, account and session id;
				// the task reads indexes 0, 1 and 3.
				new ServerPull().execute("https://ybapp.example/regist3.php",cardNum.getText().toString(),sm.getAccount(),sm.getSID());
			}
		}
	}
	
	//submit data to server
	private class ServerPull extends AsyncTask<String, Void, Void> { 
		/**
		 * Starts true and becomes false on a retCode other than 1 or on any exception; message
		 * then holds the text for whichever dialog onPostExecute shows.
		 */
		private boolean flag =true;
		private String message="";

		@Override
		protected Void doInBackground(String... url) {
			ServerRequest sq = new ServerRequest(url[0]);
			String listJson;
			try {
				BasicNameValuePair phone =new BasicNameValuePair("phone",getIntent().getStringExtra("phone"));
				// The ct parameter is "4" for card types 4 and 5 and "1" for every other type,
				// e.g. type 3 sends ct=1.
				String sct="1";
				if (cardType.equals("4")){
					sct="4";
				}
				if (cardType.equals("5")){
					sct="4";
				}
				BasicNameValuePair ct = new BasicNameValuePair("ct",sct);
				BasicNameValuePair ctn = new BasicNameValuePair("ctn",url[1]);
				BasicNameValuePair sid = new BasicNameValuePair("sid",url[3]);
				// cn, like phone, passwd, mail and moption, is passed through unchanged from the
				// intent that opened this screen.
				BasicNameValuePair cn = new BasicNameValuePair("cn",getIntent().getStringExtra("cn"));
				BasicNameValuePair passwd = new BasicNameValuePair("passwd",getIntent().getStringExtra("passwd"));
				BasicNameValuePair mail = new BasicNameValuePair("mail",getIntent().getStringExtra("mail"));
				BasicNameValuePair moption = new BasicNameValuePair("moption",getIntent().getStringExtra("moption"));
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(phone);
				nameValuePairList.add(cn);
				nameValuePairList.add(ct);
				nameValuePairList.add(ctn);
				nameValuePairList.add(sid);
				nameValuePairList.add(passwd);
				nameValuePairList.add(mail);
				nameValuePairList.add(moption);



				// The reply must be a JSON array whose first object holds retCode and retVal. Any
				// parse or cast error sets flag to false with the network failure message.
				listJson = sq.postRequest(nameValuePairList);

				JSONArray jsonArr = new JSONArray(listJson);
				JSONObject jsonObj = (JSONObject) jsonArr.get(0);

				Integer retCode = (Integer) jsonObj.get("retCode");
				String retValue = (String) jsonObj.get("retVal");
				// Only retCode 1 counts as success; for any other code the server's retVal becomes
				// the error text.
				if (retCode == 1){
					message = retValue;
				}else{
					flag=false;
					message = retValue;
				}
			} catch (JSONException e) {
				flag=false;
				message = getResources().getString(R.string.bad_network_fail);
				HLLog.e("JSONException");
			} catch (Exception e) {
				flag=false;
				message = getResources().getString(R.string.bad_network_fail);
				HLLog.e("Exception");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// stopLoading is wrapped so a failure there cannot stop the result dialog from
			// showing.
			try{
				stopLoading();
			}catch(Exception e){
				HLLog.v("");
			}

			if(!flag){
				alert.showAlertDialogActivity(RegisterCardNumberActivity.this, getResources().getString(R.string.error_title), message, false);
			}else{
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(RegisterCardNumberActivity.this);
				MyAlertDialog.setTitle(R.string.msg_title);
				MyAlertDialog.setMessage(message);	
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						String phone =getIntent().getStringExtra("phone");
						Intent intent = new Intent(getBaseContext(),CardNewSuccessActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("from_reg", "1");
						startActivity(intent);
					}
				};
				MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
				// Back cannot close the dialog, so OK is the only way out, and it leads to the
				// success screen.
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}
		}
	}
	

}
