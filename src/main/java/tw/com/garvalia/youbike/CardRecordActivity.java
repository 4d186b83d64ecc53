/*
 * Shows the logged-in user's registered cards as a list and refreshes it from the server each time
 * the fragment resumes. onCreateView builds an empty cardList and an adapter backed by that same
 * list. onResume either swaps in the login fragment or calls renderData, which stamps the refresh
 * time and runs ServerPull. ServerPull fetches the cards on a worker thread, then on the UI thread
 * replaces cardList's contents and notifies the adapter. Tapping a row opens the card's log
 * screen, and DelServerPull posts a card hash and reloads the list once its success dialog is
 * confirmed.
 */
package tw.com.garvalia.youbike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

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
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.CardM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class CardRecordActivity extends ListFragment implements
		YouBikeConstantM {
	/**
	 * The root view is kept so that renderData can update the refresh-time label after creation.
	 */
	View v;
	/**
	 * Shared with the adapter. ServerPull edits this list in place, so notifyDataSetChanged makes
	 * the adapter show new cards; assigning a new list here would leave the adapter on the old
	 * one.
	 */
	private ArrayList<CardM> cardList;
	MyArrayAdapter na;
	SessionManager sm = null;
	/**
	 * Context of the inflated view. The tasks use it for toasts and alerts and cast it to the
	 * hosting activity.
	 */
	Context _context;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HLLog.v();

		v = inflater.inflate(R.layout.card_record_main, null);
		_context = v.getContext();

		((YouBikeMainActivity) getActivity()).customTitle(R.string.record);
		sm = new SessionManager(inflater.getContext());

		cardList = new ArrayList<CardM>();
		na = new MyArrayAdapter(getActivity(), cardList);

		setListAdapter(na);

		return v;
	}

	@Override
	public void onResume() {
		HLLog.v();

		super.onResume();
		// Check user is logged in

		if (sm.isLoggedIn() == false) {

			// Stores "card" in the shared BaseActivity.backFragment, then replaces this fragment
			// in content_frame with the login fragment. In this branch renderData does not run.
			BaseActivity.backFragment = "card";
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			LoginActivity newfragment = new LoginActivity();
			ft.replace(R.id.content_frame, newfragment).commit();

		} else {
			renderData();
		}

	}

	public void renderData() {
		HLLog.v();

		// With no network connection nothing happens: no request is sent, no loading indicator
		// appears and the old time label stays.
		if (NetworkHelper.isNetworkEnable(getActivity())) {
			// The label uses 24-hour HH:mm, so a refresh at 2:05 pm shows "14:05" after the
			// update_time text.
			SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
			Date date = new Date();
			String strDate = sdFormat.format(date);
			TextView ref = (TextView) v.findViewById(R.id.refresh_time);
			ref.setText(getResources().getString(R.string.update_time)
					+ strDate);

			((BaseActivity) getActivity()).startLoading();
			// ServerPull reads these by position: [0] URL, [1] account (sent as "phone"), [2]
			// session ID. ServerPull's onPostExecute stops the loading indicator started just
			// before.
			new ServerPull().execute(new String[] { "https://app01.bikeshare.example/getcard2.php", sm.getAccount(), sm.getSID() });
		}
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		HLLog.v();
		super.onActivityCreated(savedState);

		if (getListView() == null) {
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		HLLog.v();

		// The adapter wraps cardList, so the item from getListAdapter and cardList.get(position)
		// are the same card. Its id, number and type go to CardLogActivity.
		CardM cm = (CardM) getListAdapter().getItem(position);

		String ct = cardList.get(position).getCtyp();
		Intent intent = new Intent(getActivity(), CardLogActivity.class);

		intent.putExtra("cid", cm.getCid());
		intent.putExtra("cno", cm.getCno());
		intent.putExtra("ctyp", ct);

		startActivity(intent);
	}
	
	/**
	 * Posts the card hash, phone and session ID from url[1..3] to the endpoint in url[0]. Unlike
	 * the fetch, it sends no yb_token.
	 */
	public class DelServerPull extends AsyncTask<String, Void, Void> {
		/**
		 * Stays false unless the first reply object has retCode "1". msg stays empty unless retVal
		 * was read, for example when the reply is empty or parsing throws.
		 */
		private boolean flag  = false;
		private String  msg   = "";

		@Override
		protected Void doInBackground(String... url) {
			ServerRequest sq = new ServerRequest(url[0]);

			try {

				BasicNameValuePair cardnohash = new BasicNameValuePair(
						"cardnohash", url[1]);
				BasicNameValuePair phone = new BasicNameValuePair("phone",
						url[2]);
				BasicNameValuePair sid = new BasicNameValuePair("sid",
						url[3]);

				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(cardnohash);
				nameValuePairList.add(phone);
				nameValuePairList.add(sid);

				String listJson = sq.postRequest(nameValuePairList);

				if ( !Strings.isNullEmpty( listJson ) ) {

					JSONArray jsonArray = new JSONArray(listJson);

					// Only the first object of the reply array is read. toString lets retCode
					// match "1" and lets retVal be shown whether the server sends them as numbers
					// or strings.
					JSONObject jsonObj = (JSONObject) jsonArray.get(0);
					// retCode: 1 = 成功
					
					if (jsonObj.get("retCode").toString().equals("1")) {
						flag = true;
					}

					msg = jsonObj.get("retVal").toString();

				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		protected void onPostExecute(Void params) {

			try {
				((YouBikeMainActivity) getActivity()).stopLoading();
			} catch (Exception e) {
				HLLog.v("");
			}

			// The success dialog cannot be cancelled, and its OK reloads the list through
			// renderData. A failure shows msg in an error alert instead.
			if (flag) {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
				MyAlertDialog.setTitle(R.string.msg_title);
				MyAlertDialog.setMessage(msg);
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						renderData();
					}
				};
				MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			} else {
				alert.showAlertDialog(_context, getResources().getString(R.string.error_title), msg, false );
			}

		}
	}	


	/**
	 * Fetches the card list. The result is null on any failure, or a list (possibly empty) when
	 * the server answers retCode "1".
	 */
	private class ServerPull extends AsyncTask<String, Void, ArrayList<CardM>> {

		@Override
		protected ArrayList<CardM> doInBackground(String... url) {

			// Without a token no request is made. The indicator is stopped and an auth error toast
			// is queued before null is returned.
			String yb_token = sm.auth2();

			if (yb_token == null) {
				try {
					((YouBikeMainActivity) getActivity()).stopLoading();
				} catch (Exception e) {
					
				}
				// Toasts must be shown from the UI thread; the view's context is used, as the
				// screen may have been left (turned or replaced) meanwhile
				((Activity) _context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(_context,
								_context.getResources().getString(R.string.auth2_error),
								Toast.LENGTH_SHORT).show();
					}
				});
				
			} else {
			
				ServerRequest sq = new ServerRequest(url[0]);
	
				ArrayList<CardM> listBackup = new ArrayList<CardM>();
	
				try {
	
					BasicNameValuePair phone = new BasicNameValuePair("phone",
							url[1]);
					BasicNameValuePair sid = new BasicNameValuePair("sid", url[2]);
					BasicNameValuePair tok = new BasicNameValuePair("yb_token", yb_token);
	
					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
					nameValuePairList.add(phone);
					nameValuePairList.add(sid);
					nameValuePairList.add(tok);
	
					String listJson = sq.postRequest(nameValuePairList);
	
					CardM cm = new CardM();
	
					if ( !Strings.isNullEmpty( listJson ) ) {
	
						// This endpoint answers with a single JSON object rather than an array.
						// retCode is cast to String, so a numeric code throws and ends in null;
						// retVal is read as an array of card objects.
						JSONObject jsonObj = new JSONObject(listJson);
						// retCode: 1 = 成功
						String retCode = (String) jsonObj.get("retCode");
						if (retCode.equals("1")) {
							JSONArray jsonArray = (JSONArray) jsonObj.get("retVal");
		
							Gson gson = new Gson();
		
							int len = jsonArray.length();
		
							// Each element is turned back into JSON text and mapped by Gson onto
							// CardM fields by name. Three cards in the reply give a three-item
							// list in reply order.
							for (int i = 0; i < len; i++) {
		
								cm = new CardM();
								cm = gson.fromJson(jsonArray.get(i).toString(), CardM.class);
		
								listBackup.add(cm);
							}
							return listBackup;
						}
					}
	
					// An empty reply or a retCode other than "1" returns null, as an exception or a
					// missing token does; a server that has no cards returns an empty list.
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onPostExecute(ArrayList<CardM> params) {

			// The indicator is stopped through the view's context cast to the main activity. The
			// catch absorbs a failed cast or a failed stop.
			try {
				((YouBikeMainActivity) _context).stopLoading();
			} catch (Exception e) {

			}

			// A null result (the fetch failed) leaves the old cards on screen and only shows a
			// toast; an empty one clears them, as after the last card was removed.
			if( params == null ){
				// getActivity() is null once the fragment is detached, so the toast is skipped in
				// that case.
				if ( getActivity() != null ){
					Toast.makeText(CardRecordActivity.this.getActivity(),
							getResources().getString(R.string.update_fail),
							Toast.LENGTH_SHORT).show();
				}
			}else{
				cardList.clear();
				cardList.addAll(params);
				na.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Row adapter over the same cardList the fragment fills. getView reads cards from cardList by
	 * position instead of through getItem, which returns the same object.
	 */
	public class MyArrayAdapter extends ArrayAdapter<CardM> {
		private final Context context;

		public MyArrayAdapter(Context context, ArrayList<CardM> cardList) {
			super(context, R.layout.card_record, cardList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row, as convertView is not reused. The position checks
			// below give rows 0 to 5 a background, with rows 0 and 5 both using
			// shape_background_e; row 6 onward keeps the layout's own background.
			View rowView = inflater.inflate(R.layout.card_record, parent,
					false);

			// set row background based on position
			if (position == 0) {
				rowView.setBackgroundResource(R.drawable.shape_background_e);
			} else if (position == 1) {
				rowView.setBackgroundResource(R.drawable.shape_background_u);
			} else if (position == 2) {
				rowView.setBackgroundResource(R.drawable.shape_background_b);
			} else if (position == 3) {
				rowView.setBackgroundResource(R.drawable.shape_background_i);
			} else if (position == 4) {
				rowView.setBackgroundResource(R.drawable.shape_background_k);
			} else if (position == 5) {
				rowView.setBackgroundResource(R.drawable.shape_background_e);
			}

			TextView cardNo = (TextView) rowView.findViewById(R.id.card_no);
			ImageView cardImage = (ImageView) rowView.findViewById(R.id.card_image);

			cardNo.setText(cardList.get(position).getCno());

			// Card types "4" and "5" get their own picture, and a null or any other type keeps the
			// layout's default image.
			String ct = cardList.get(position).getCtyp();
			if (ct != null && ct.equals("4")) {
				cardImage.setImageDrawable( getResources().getDrawable(R.drawable.card_d));
			}

			if (ct != null && ct.equals("5")) {
				cardImage.setImageDrawable( getResources().getDrawable(R.drawable.card_e));
			}

			return rowView;
		}
	}
}
