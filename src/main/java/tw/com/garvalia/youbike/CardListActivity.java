/*
 * Shows the signed-in user's cards in a list, opens the add-card screen and deletes a card after
 * the user confirms. onResume sends a signed-out user to LoginActivity; otherwise renderData
 * starts ServerPull. ServerPull's result is copied into cardList, the list the adapter was built
 * on, and the rows are refreshed. In every loaded list, row 0 is a locally made add-card entry, so
 * card rows start at position 1. Both click paths run DelServerPull, whose success dialog calls
 * renderData to reload the list. Each request first gets a token from SessionManager.auth2 and
 * posts it with the session account and SID.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class CardListActivity extends ListFragment implements
YouBikeConstantM {
	/**
	 * Root view inflated in onCreateView; renderData looks up the refresh-time label in it.
	 */
	View v;
	MyArrayAdapter na;
	/**
	 * Created in onCreateView, so onResume and both requests rely on that having run first; it
	 * supplies login state, account, SID and the auth2 token.
	 */
	SessionManager sm = null;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Backs the adapter; ServerPull's result is copied into this same list object instead of
	 * replacing the reference, so the adapter keeps seeing it.
	 */
	private ArrayList<CardM> cardList;
	/**
	 * Context of the inflated view; both onPostExecute methods cast it to YouBikeMainActivity, and
	 * their try blocks swallow a failed cast.
	 */
	Context _context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		HLLog.v();
		v = inflater.inflate(R.layout.card_list_main, null);
		_context = v.getContext();
		((YouBikeMainActivity)getActivity()).customTitle(R.string.card_manage);
		sm = new SessionManager(inflater.getContext());
        // The list starts empty and is filled only when ServerPull returns.
        cardList = new ArrayList<CardM>();
        na = new MyArrayAdapter(getActivity(), cardList);
        setListAdapter(na);
		return v;
	}
	
	@Override
    public void onResume() {
		HLLog.v();
        super.onResume();
        if(!sm.isLoggedIn()){
			// Records which screen to return to after login; backFragment is a static field of
			// BaseActivity, shared across screens.
			BaseActivity.backFragment="card";
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, new LoginActivity()).commit();
		}else{
			renderData();
		}
	}
	
	public void renderData()
	{
		HLLog.v();
		// Without a network nothing is requested, and the list keeps its previous rows with no
		// message shown.
		if (NetworkHelper.isNetworkEnable(getActivity())) 
		{
			// The time stamp holds hours and minutes only, such as 14:05, and is appended to the
			// update_time label.
			SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
			Date date = new Date();
			String strDate = sdFormat.format(date);
			TextView ref = (TextView) v.findViewById(R.id.refresh_time);
			ref.setText(getResources().getString(R.string.update_time)+strDate);
			((BaseActivity)getActivity()).startLoading();
			// Arguments are positional: url[0] is the endpoint, url[1] the account sent as phone,
			// url[2] the SID.
			new ServerPull().execute("https://api.cityride.example/getcard2.php",sm.getAccount(),sm.getSID());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		HLLog.v();
	    super.onActivityCreated(savedState);
	    if (getListView() != null){
			getListView().setOnItemLongClickListener(
				    new AdapterView.OnItemLongClickListener() {
	
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0, View v,
								final int position, long id) {
							// Row 0 is the add-card entry, so a long click there never offers
							// deletion.
							if (position!=0){
							final CardM cm=(CardM) getListAdapter().getItem(position);
							AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(_context);
		    				MyAlertDialog.setTitle(R.string.msg_title);
		    				MyAlertDialog.setMessage(R.string.delete_comfirm);
		    				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		    				      public void onClick(DialogInterface dialog, int which){
		    				    	  	((YouBikeMainActivity)getActivity()).startLoading(); 
			    				       	new DelServerPull().execute("https://api.cityride.example/delcard2.php",cm.getCid(),sm.getAccount(),sm.getSID());
		    				      }
		    				};
		    				MyAlertDialog.setNegativeButton(R.string.cancel, null);
		    				MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
		    				MyAlertDialog.setCancelable(false);
		    				MyAlertDialog.show();
							}
							// A card row's long click is consumed, so no item click opens a second
							// delete dialog after it.
							return position!=0;
						}
					} );
	    }
	}	
	
	public void onListItemClick(ListView l, View v, final int position, long id) {
		HLLog.v();
		// cardList counts the add-card row, so size 6 means five real cards; with five cards,
		// tapping row 0 shows the max_card alert instead of opening CardSelectActivity.
		if (cardList.size()>=6 && position==0){
			alert.showAlertDialog(_context, R.string.error_title, R.string.max_card,false);
		}else if (position==0){
			Intent intent = new Intent(getActivity(), CardSelectActivity.class);
			startActivity(intent);
		}else{
			// Tapping a card row asks the same delete confirmation as a long click; the card's cid
			// is sent as cardnohash.
			final CardM cm=(CardM) getListAdapter().getItem(position);
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(_context);
			MyAlertDialog.setTitle(R.string.msg_title);
			MyAlertDialog.setMessage(R.string.delete_comfirm);
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
			      public void onClick(DialogInterface dialog, int which){
			    	  	((YouBikeMainActivity)getActivity()).startLoading(); 
				       	new DelServerPull().execute("https://api.cityride.example/delcard2.php",cm.getCid(),sm.getAccount(),sm.getSID());
			      }
			};
			MyAlertDialog.setNegativeButton(R.string.cancel, null);
			MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
			MyAlertDialog.setCancelable(false);
			MyAlertDialog.show();
		}
	}
	
	
	public class MyArrayAdapter extends ArrayAdapter
	{
		private final Context context;

		public MyArrayAdapter(Context context, ArrayList<CardM> cardList) {
			super(context, R.layout.card_list, cardList);
			this.context = context;
		}


		/**
		 * Inflates a new row on every call without using convertView, so each row is built from
		 * scratch.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.card_list, parent, false);
			// Background follows position, not card data: rows 0 to 5 get fixed shapes, with 0 and
			// 5 sharing one, and rows from 6 on keep the layout's own background.
			if (position == 0)
			{
				rowView.setBackgroundResource(R.drawable.shape_background_e);
			} else if (position == 1) 
			{
				rowView.setBackgroundResource(R.drawable.shape_background_u);
			} else if (position == 2) 
			{
				rowView.setBackgroundResource(R.drawable.shape_background_b);
			} else if (position == 3) 
			{
				rowView.setBackgroundResource(R.drawable.shape_background_i);
			} else if (position == 4) 
			{
				rowView.setBackgroundResource(R.drawable.shape_background_k);
			} else if (position == 5) 
			{
				rowView.setBackgroundResource(R.drawable.shape_background_e);
			} 
			// row 0 is the "add new card" entry
			if (position == 0)
			{
				rowView.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
			}
			TextView cardNo = (TextView) rowView.findViewById(R.id.card_no);
			ImageView cardImage = (ImageView) rowView.findViewById(R.id.card_image);			
			// For row 0 this shows the add_new_card text that ServerPull stored as the card
			// number.
			cardNo.setText(cardList.get(position).getCno());
		    // Card type picks the picture: types 4 and 5 get their own drawables, and any other or
		    // null type keeps the layout's default image.
		    String ct=cardList.get(position).getCtyp();
		    if(ct!=null && ct.equals("4")){
		    	cardImage.setImageDrawable(getResources().getDrawable(R.drawable.card_d));
		    }
		    if(ct!=null && ct.equals("5")){
		    	cardImage.setImageDrawable(getResources().getDrawable(R.drawable.card_e));
		    }
			// Runs last, so the add button replaces any card picture chosen above; the 50 is set
			// on layout params, which are in pixels.
			if (position == 0)
			{
				cardImage.setImageResource(R.drawable.add_button);
				cardImage.getLayoutParams().height = 50;
				cardImage.getLayoutParams().width = 50;
			}
			return rowView;
		}
	}
	
	private class ServerPull extends AsyncTask<String, Void, ArrayList<CardM>>
	{
		@Override
		protected ArrayList<CardM> doInBackground(String... url)
		
		{
			// Token is fetched on the worker thread before the request; without it nothing is
			// posted.
			String yb_token = sm.auth2();
			if(yb_token==null){
				try{
					((YouBikeMainActivity)getActivity()).stopLoading(); 
				}catch (Exception e) {
				}
				// onPostExecute shows the failure toast for a null result
				return null;
			}	
			
			ServerRequest sq = new ServerRequest(url[0]);
			ArrayList<CardM> listBackup = new ArrayList<CardM>();
			try
			{
				BasicNameValuePair phone = new BasicNameValuePair("phone", url[1]);
				BasicNameValuePair sid = new BasicNameValuePair("sid", url[2]);
				BasicNameValuePair tok = new BasicNameValuePair("yb_token", yb_token);

				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(phone);
				nameValuePairList.add(sid);
				nameValuePairList.add(tok);

				// A null or empty body still yields a list holding only the add-card row.
				String listJson = sq.postRequest(nameValuePairList);
				// first row is the "add new card" entry
				CardM cm = new CardM();
				cm.setCno(_context.getResources().getString(R.string.add_new_card));
				listBackup.add(cm);
				if (!Strings.isNullEmpty(listJson))
				{
					JSONObject jsonObj = new JSONObject(listJson);
					// Only retCode "1" adds server cards; any other code also returns just the
					// add-card row, which onPostExecute treats as a successful, empty refresh.
					if (((String) jsonObj.get("retCode")).equals("1"))
					{
						JSONArray jsonArray = (JSONArray) jsonObj.get("retVal");
						Log.d("ALLCARD", jsonArray.toString());
						Gson gson = new Gson();
						int len = jsonArray.length();
						for (int i = 0; i < len; i++)
						{
							CardM cm1 = new CardM();
							// Each array element is turned back into JSON text and mapped onto
							// CardM fields by Gson.
							cm1 = gson.fromJson(jsonArray.get(i).toString(), CardM.class);
							listBackup.add(cm1);
						}
						return listBackup;
					}
				}
				return listBackup;
			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Reached only after an exception; onPostExecute then shows the update_fail toast.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<CardM> params)
		{
			try{
				((YouBikeMainActivity)_context).stopLoading(); 
			}catch (Exception e) {
			}
			// A non-null result always holds the add-card row, so size >= 1 separates a returned
			// list from null.
			if (params != null && params.size() >= 1)
			{
				// Cleared and refilled in place so the adapter, which holds this list, shows the
				// new rows.
				cardList.clear();
				cardList.addAll(params);
				na.notifyDataSetChanged();
			} else
			{
				// getActivity is null once the fragment is detached, and then no toast is shown.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT).show(); 
				}
			}
		}
	}

	public class DelServerPull extends AsyncTask<String, Void, Void>{
		/**
		 * Set only when the server reports retCode 1; it decides between the success dialog and
		 * the error dialog.
		 */
		private boolean flag = false;
		/**
		 * Starts empty, so a request that fails before any reply shows the error dialog with no
		 * server message.
		 */
		private String msg="";

		@Override
		protected Void doInBackground(String... url) {
			String yb_token = sm.auth2();
			if(yb_token==null){
				try{
					((YouBikeMainActivity)getActivity()).stopLoading(); 
				}catch (Exception e) {
					HLLog.v(""); 
				}
				// shown as an error dialog by onPostExecute
				msg = _context.getResources().getString(R.string.auth2_error);
				return null;
			}	
			
			ServerRequest sq = new ServerRequest(url[0]);
			try {
				// Positional arguments: url[1] is the card id, url[2] the account, url[3] the SID.
				BasicNameValuePair cardnohash = new BasicNameValuePair("cardnohash", url[1]);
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
					// The delete reply is read as a JSON array whose first element carries retCode
					// and retVal, unlike the list reply, which is a single object.
					JSONObject jsonObj = (JSONObject) new JSONArray(listJson).get(0);
					if(jsonObj.get("retCode").toString().equals("1")){
						flag = true;
					}
					// retVal is kept for both outcomes and becomes the dialog message.
					msg = jsonObj.get("retVal").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void params) {
			try{
				((YouBikeMainActivity)_context).stopLoading(); 
			}catch (Exception e) {
				HLLog.v("");
			}
			// the screen was left (turned or replaced) while the request ran
			if(getActivity()==null){
				return;
			}
			// The success dialog's OK reloads the list through renderData, so the deleted card
			// disappears only after that refresh.
			if(flag){
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
				MyAlertDialog.setTitle(R.string.msg_title);
				MyAlertDialog.setMessage(msg);
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
							renderData();
					}
				};
				MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}else{
				alert.showAlertDialog(_context, getResources().getString(R.string.error_title), msg, false);
			}
		}
	}
}
