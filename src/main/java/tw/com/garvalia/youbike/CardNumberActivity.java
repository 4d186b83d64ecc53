/*
 * Collects a card number for one of five card kinds and binds it to an account on the server. The
 * kind arrives as the "cardType" extra and decides which of two number fields is shown and which
 * card picture appears. NextStep checks the typed number, starts the loading indicator and runs
 * ServerPull with the endpoint, the number, a phone or account and the session ID. ServerPull's
 * onPostExecute stops the indicator. It then shows either an error alert or a success dialog whose
 * OK button opens CardNewSuccessActivity.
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
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class CardNumberActivity  extends InputDetailActivity implements
YouBikeConstantM {
	/**
	 * Card kind "1" to "5" from the launching intent. NextStep reads it again to pick the input
	 * field, and ServerPull reads it to pick the kind code sent to the server.
	 */
	String cardType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customTitle(R.string.card_manage);
		setContentView(R.layout.card_number);


		cardType = getIntent().getStringExtra("cardType");
		ImageView cardImage = (ImageView) findViewById(R.id.imageView2);
		EditText cardNumberA = (EditText) findViewById(R.id.new_card_number_a);
		EditText cardNumber = (EditText) findViewById(R.id.new_card_number);
		
		// Kind "1" uses its own input field, new_card_number_a, and every other kind uses
		// new_card_number. NextStep picks the field to read with the same test, so the two must
		// stay in step.
		if( cardType.equals("1") ){
			cardNumberA.setVisibility(View.VISIBLE);
			cardNumber.setVisibility(View.GONE);
		}else{
			cardNumber.setVisibility(View.VISIBLE);
			cardNumberA.setVisibility(View.GONE);
		}

		// Kinds 2 to 5 swap in their own card picture, while kind 1 keeps the image set in the
		// layout.
		if (cardType.equals("2")) {
			cardImage.setImageResource(R.drawable.cardb);
		}

		if (cardType.equals("3")) {
			cardImage.setImageResource(R.drawable.cardc);
		}

		if (cardType.equals("4")) {
			cardImage.setImageResource(R.drawable.cardd);
		}

		if (cardType.equals("5")) {
			cardImage.setImageResource(R.drawable.carde);
		}
	}

	public void CancelRegister(View v) {
		onBackPressed();
	}

	public void NextStep(View v) {
		HLLog.v();
		
		EditText cardNum = (EditText) findViewById(cardType.equals("1") ? R.id.new_card_number_a
				: R.id.new_card_number);

		if (Strings.isNullEmpty(cardNum.getText().toString())) {
			alert.showAlertDialogActivity(this, getResources().getString(
					R.string.error_title), getResources().getString(
							R.string.fill_all), false);
			return;
		}

		// At least ten characters are needed, so "123456789" (nine) is refused and "1234567890"
		// passes. The check counts characters, not digits.
		if (cardNum.getText().toString().length() < 10) {
			alert.showAlertDialogActivity(this, getResources().getString(
					R.string.error_title), getResources().getString(
							R.string.min_length_ten), false);
			return;
		}

		// The indicator is started only once a request will surely follow, since only ServerPull's
		// onPostExecute stops it.
		startLoading();
		// A non-empty "phone" extra binds the card to that number, and without it the logged-in
		// account goes in the same slot. ServerPull reads the array by position: [0] URL, [1] card
		// number, [2] phone, [3] session ID.
		if ( getIntent().getStringExtra("phone") != null
				&& !getIntent().getStringExtra("phone").equals("")) {

				new ServerPull()
				.execute(new String[] { "https://app01.bikeshare.example/binding2.php",
						cardNum.getText().toString(),
						getIntent().getStringExtra("phone"),
						sm.getSID() });
		} else {
				new ServerPull()
				.execute(new String[] { "https://app01.bikeshare.example/binding2.php",
						cardNum.getText().toString(), sm.getAccount(), sm.getSID() });
		}
	}
	
	/**
	 * Posts the binding request off the UI thread. The flag and message fields carry the outcome
	 * from doInBackground to onPostExecute.
	 */
	private class ServerPull extends AsyncTask<String, Void, Void> {
		/**
		 * Starts true and is cleared by each failure branch.
		 */
		private boolean flag = true;
		private String  message = "";

		@Override
		protected Void doInBackground(String... url) {
			// A token from auth2 is needed before posting. A null token ends the task with a fixed
			// network-or-authentication error text and no request.
			String yb_token = sm.auth2();
			if(yb_token == null ){
				flag    = false;
				message = "網路錯誤或認證錯誤";
			}
			else {
				ServerRequest sq = new ServerRequest(url[0]);

				try {
					BasicNameValuePair phone = new BasicNameValuePair(
							"phone", url[2]);
					// Server kind code: kinds 1, 2 and 3 are all sent as "1", and kinds 4 and 5
					// both as "4".
					String s_ct = "1";
					if (cardType.equals("4")) {
						s_ct = "4";
					}
					if (cardType.equals("5")) {
						s_ct = "4";
					}
					BasicNameValuePair ct = new BasicNameValuePair("ct",
							s_ct);
					BasicNameValuePair ctn = new BasicNameValuePair("ctn",
							url[1]);
					BasicNameValuePair sid = new BasicNameValuePair("sid",
							url[3]);
					BasicNameValuePair tok = new BasicNameValuePair(
							"yb_token", yb_token);

					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
					nameValuePairList.add(phone);
					nameValuePairList.add(ct);
					nameValuePairList.add(ctn);
					nameValuePairList.add(sid);
					nameValuePairList.add(tok);

					try {
						String listJson = sq.postRequest(nameValuePairList);
	
						// The reply is a JSON array whose first object holds an integer retCode
						// and a string retVal. retCode 1 means success, and retVal becomes the
						// dialog text in both cases.
						JSONArray jsonArr = new JSONArray(listJson);
						JSONObject jsonObj = (JSONObject) jsonArr.get(0);
						Integer retCode = (Integer) jsonObj.get("retCode");
						String retValue = (String) jsonObj.get("retVal");
	
						Log.d("YouBike", "retCode = " + retCode);
						Log.d("YouBike", "retValue = " + retValue);
	
						if (retCode == 1) {
							message = retValue;
						} else {
							flag = false;
							message = retValue;
						}
					} catch (Exception e) {
						// Any failure to post or parse, including a missing key or a retCode that
						// is not an Integer, shows the bad-network text instead of the server's
						// message.
						flag = false;
						message = getResources().getString(R.string.add_card_bad_network);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(Void params) {
			try {
				stopLoading();
			} catch (Exception e) {
				HLLog.v("");
			}

			// A server message starting with "card already registered" is replaced by a longer
			// notice: two NFC card kinds share the same internal code, so only one of them can be
			// registered.
			if( message.startsWith("卡片已註冊") ){
				message = "卡片已註冊" + "\n" + "提醒您：" + "\n" + "因NFC悠遊卡與NFC一卡通內碼相同，" + "\n" + "故僅可擇一註冊。";
			}
			if (flag == false) {
				alert.showAlertDialogActivity(CardNumberActivity.this,
						getResources().getString(R.string.error_title), message,
						false);
			} else {
				// The success dialog cannot be cancelled, so it is left only through OK. OK opens
				// the success screen and passes on the phone extra when one was given.
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
						CardNumberActivity.this);
				MyAlertDialog.setTitle(R.string.msg_title);
				MyAlertDialog.setMessage(message);
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(getBaseContext(),
								CardNewSuccessActivity.class);
						if (Strings.isNotNullEmpty(getIntent().getStringExtra(
								"phone"))) {
							intent.putExtra("phone",
									getIntent().getStringExtra("phone"));
						}
						startActivity(intent);
					}
				};
				MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}
		}
	}
}
