/*
 * Shows the recent ride records of one card and lets the user delete that card. onCreate reads the
 * card number, cid and ctyp from the launching intent, shows the current time and, when the
 * network is up, starts ServerPull. ServerPull posts cid, the session id and ctyp, fills
 * cardTranList from the reply, and its onPostExecute binds that list to the ListView through
 * MyArrayAdapter. The delete button asks for confirmation and then runs DelServerPull, which
 * fetches an auth2 token before posting. Both tasks show the loading indicator before they start,
 * hide it when they finish and ignore any error from hiding it.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.AlertDialogManager;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.CardTranM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class CardLogActivity extends DetailActivity implements YouBikeConstantM {
	/**
	 * Replaced by ServerPull only when the reply holds at least one record. MyArrayAdapter reads
	 * its rows from this field rather than from its constructor argument, so both must refer to
	 * the same list.
	 */
	private ArrayList<CardTranM> cardTranList = new ArrayList<CardTranM>();
	private String cno = "";
	/**
	 * Sent as cid when listing records and as cardnohash when deleting the card.
	 */
	private String cid = "";
	private String ctyp = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.card_log);
		customTitle(R.string.record);		
		
		cno = getIntent().getStringExtra("cno");
		cid = getIntent().getStringExtra("cid");
		ctyp = getIntent().getStringExtra("ctyp");
		
		TextView cn = (TextView) findViewById(R.id.card_cno);
		cn.setText(cno);
		
		// The header shows the local time at which this screen was created, not a time taken from
		// the server reply.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date date = new Date();
		String strDate = sdFormat.format(date);
		TextView uptime = (TextView) findViewById(R.id.uptime);		
		uptime.setText(strDate);
		
		TextView deleteBtn = (TextView) findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(CardLogActivity.this);
				MyAlertDialog.setTitle(R.string.msg_title);
				MyAlertDialog.setMessage(R.string.delete_comfirm);
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startLoading();
						// Arguments are positional: url[1] is cid, url[2] is the account (sent as
						// phone) and url[3] is the session id.
						new DelServerPull().execute("https://app.example/delcard2.php",cid, sm.getAccount(), sm.getSID());
					}
				};
				MyAlertDialog.setNegativeButton(R.string.cancel, null);
				MyAlertDialog.setPositiveButton(R.string.delete, OkClick);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}
		});
			
		// Displays progress bar if internet is enabled.
		if (NetworkHelper.isNetworkEnable(this)) {
			startLoading();
			// url[1] is cid and url[2] is the session id; ctyp is read from the field inside the
			// task. When offline nothing is requested and no adapter is ever set, so the list
			// stays blank.
			new ServerPull().execute("https://app.example/utran.php",cid, sm.getSID());
		}

	
	}
	
	/**
	 * Deletes the card on the server and reports the outcome. Success shows the server's message
	 * with an OK button that leaves this screen; any other outcome shows an error dialog.
	 */
	public class DelServerPull extends AsyncTask<String, Void, Void> {
		private boolean flag = false;
		// a request that fails or whose reply cannot be read keeps this message
		private String msg = getString(R.string.bad_network_fail);
		
		@Override
		protected Void doInBackground(String... url) {
			// Deletion needs a token from auth2 first; without it no request is sent and
			// onPostExecute shows the error dialog.
			String yb_token = sm.auth2();
			if (yb_token == null) {
				try {
	            	stopLoading();
	            } catch (Exception e) {}
				msg = CardLogActivity.this.getResources().getString(R.string.auth2_error);
			}else{
				ServerRequest sq = new ServerRequest(url[0]);
				try {
					BasicNameValuePair cardnohash = new BasicNameValuePair(
							"cardnohash", url[1]);
					BasicNameValuePair phone = new BasicNameValuePair("phone", url[2]);
					BasicNameValuePair sid = new BasicNameValuePair("sid", url[3]);
					BasicNameValuePair tok = new BasicNameValuePair("yb_token", yb_token);
					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
					nameValuePairList.add(cardnohash);
					nameValuePairList.add(phone);
					nameValuePairList.add(sid);
					nameValuePairList.add(tok);

					String listJson = sq.postRequest(nameValuePairList);

					if (!Strings.isNullEmpty(listJson)) {
						JSONArray jsonArray = new JSONArray(listJson);
						// The delete reply is a JSON array whose first object carries retCode and
						// retVal, unlike the listing reply, which is a single object.
						JSONObject jsonObj = (JSONObject) jsonArray.get(0);
						// Only retCode "1" marks success, and retVal is shown either way as the
						// dialog message. An empty reply keeps flag false.
						if(jsonObj.get("retCode").toString().equals("1")){
							flag = true;
						}
						msg =jsonObj.get("retVal").toString();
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
            } catch (Exception e) {}
			
			AlertDialogManager alert = new AlertDialogManager();
			if(flag){
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
						CardLogActivity.this);
				MyAlertDialog.setTitle(R.string.msg_title);
				MyAlertDialog.setMessage(msg);
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Returns to the previous screen once the card has been deleted.
						onBackPressed();
					}
				};
				MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}else{
				alert.showAlertDialog(CardLogActivity.this,
						CardLogActivity.this.getResources().getString(R.string.error_title),
						msg, false);
			}

		}
	}
	
	/**
	 * Builds one row per CardTranM. Rows whose mtyp is "2" also get the return station, bike
	 * number, duration, fare and payment result; other rows show only the rent station and time.
	 */
	public class MyArrayAdapter extends ArrayAdapter {
		private final Context context;
		
		public MyArrayAdapter(Context context, ArrayList<CardTranM> cardTranList) {
			super(context, R.layout.card_log_list, cardTranList);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call instead of reusing convertView, so the red
			// colour set for a failed payment never carries over to another row.
			View rowView = inflater.inflate(R.layout.card_log_list, parent, false);
			
			TextView rentStation = (TextView) rowView.findViewById(R.id.rent_station);
			TextView returnStation = (TextView) rowView.findViewById(R.id.return_station);
			TextView bycNo = (TextView) rowView.findViewById(R.id.byc_no);
			TextView useTime = (TextView) rowView.findViewById(R.id.use_time);
			TextView totalPay = (TextView) rowView.findViewById(R.id.total_pay);
			TextView payCode = (TextView) rowView.findViewById(R.id.pay_code);
			Date date = null;
			Date tdate = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String rdateStr = "";
			String tdateStr = "";
			
			// Stamps arrive as yyyyMMddHHmmss and are shown as yyyy/MM/dd HH:mm:ss. A stamp that
			// fails to parse leaves its string empty, and if the rent stamp fails the return stamp
			// is not tried at all.
			try {
				date = sdf.parse(cardTranList.get(position).getRdat());
				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				rdateStr = sdFormat.format(date);
				tdate = sdf.parse(cardTranList.get(position).getTdat());
				tdateStr = sdFormat.format(tdate);
			} catch (ParseException e) {
				HLLog.v("ParseException");
			}catch (Exception e) {
				HLLog.v("Exception");
			}
			
			rentStation.setText(cardTranList.get(position).getRsna()+"  "+rdateStr);
			
			
			if(cardTranList.get(position).getMtyp() != null && cardTranList.get(position).getMtyp().equals("2")){
				if(cardTranList.get(position).getPcode().equals("1")){
					payCode.setText(CardLogActivity.this.getResources().getString(R.string.suc));
				}else{
					payCode.setTextColor(Color.RED);
					payCode.setText(CardLogActivity.this.getResources().getString(R.string.failed));
				}
				returnStation.setText(cardTranList.get(position).getSna()+"  "+tdateStr);
				bycNo.setText(cardTranList.get(position).getBno());
				
				// rsec is the ride length in seconds, split into hours, minutes and seconds, and
				// parts that are zero are dropped. For example, 3725 gives 1 plus the hour string,
				// 2 plus the minute string and 5 plus the second string; 60 gives only 1 plus the
				// minute string, and 0 gives an empty text.
				int hour = Integer.parseInt(cardTranList.get(position).getRsec())/3600;
				int min = (Integer.parseInt(cardTranList.get(position).getRsec())%3600)/60;
				int sec = Integer.parseInt(cardTranList.get(position).getRsec())%60;
				String timeStr="";
				if(hour != 0){
					timeStr += hour + CardLogActivity.this.getResources().getString(R.string.hour);
				}
				if(min != 0){
					timeStr += min + CardLogActivity.this.getResources().getString(R.string.minute);
				}
				if(sec != 0){
					timeStr += sec + CardLogActivity.this.getResources().getString(R.string.second);
				}
				useTime.setText(timeStr);
				totalPay.setText(cardTranList.get(position).getRamt()+CardLogActivity.this.getResources().getString(R.string.currency));
			}
			return rowView;

		}

	}
	
	
	/**
	 * Loads the card's transactions. The reply is one JSON object, and its retVal array is read
	 * only when retCode is "1".
	 */
	private class ServerPull extends AsyncTask<String, Void, Void> {


		@Override
		protected Void doInBackground(String... url) {

			ServerRequest sq = new ServerRequest(url[0]);
			try {
				
				
				BasicNameValuePair cid = new BasicNameValuePair(
						"cid", url[1]);
				BasicNameValuePair sid = new BasicNameValuePair(
						"sid", url[2]);
				BasicNameValuePair cty = new BasicNameValuePair(
						"ctyp", ctyp);
				
	
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

				nameValuePairList.add(cid);
				nameValuePairList.add(sid);
				nameValuePairList.add(cty);


				String listJson = sq.postRequest(nameValuePairList);

				if (!Strings.isNullEmpty(listJson))
				{
					JSONObject jsonObj = new JSONObject(listJson);
					if(((String)jsonObj.get("retCode")).equals("1")){
						JSONArray jsonArray = (JSONArray) jsonObj.get("retVal");
						Gson gson = new Gson();
						int len = jsonArray.length();
						int rec = 0;
						if (len > 0) {
							// A fresh list is built only when records exist, so an empty retVal
							// keeps the previous list.
							cardTranList = new ArrayList<CardTranM>();
						}
						for (int i = 0; i < len; i++) {
							// rec counts the records kept, and the loop breaks once rec reaches 6,
							// so at most six entries are listed.
							if (rec > 5) {
								break;
							}

							CardTranM s = new CardTranM();
							s = gson.fromJson(jsonArray.get(i).toString(),
									CardTranM.class);
	
							// Records of type "1" after the first entry are skipped
							if(i>0&&"1".equals(s.getMtyp())){ 

							}else{
								// A type "1" record is kept only in first place, with its station
								// name and amount blanked before it is added.
								if(i==0&&"1".equals(s.getMtyp())){
									s.setSna("");
									s.setRamt("");
								}
								rec++;
								
								cardTranList.add(s);
							}
						}
						
					}

				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			

			return null;

		}


		@Override
		protected void onPostExecute(Void params) {
			
			ListView lv = (ListView) findViewById(R.id.listView1);
			
			// getBaseContext is used only for inflating rows; string lookups inside the adapter go
			// through the activity.
			lv.setAdapter(new MyArrayAdapter(getBaseContext(), cardTranList));			
			
			try {
	        	stopLoading();
	        } catch (Exception e) {}
		}
	}

}
