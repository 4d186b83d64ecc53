/*
 * Shows a list of push-message records in a list fragment with five filter tabs, a push on/off
 * checkbox and pull-to-refresh. onCreateView starts a background thread that posts to an auth
 * endpoint, passes its "result" through TWGCcrypto.UBIKEEnc to get a token, then posts that token
 * and a phone value to a fetch endpoint and hands the parsed array to the UI thread. _refresh runs
 * the same chain for pull-to-refresh. The array is kept in current and the chosen tab in
 * push_type. MyArrayAdapter reads both on every getCount and getView, so each change is followed
 * by refresh, which repaints the tabs and notifies the adapter. onResume either swaps in the login
 * screen or starts the ServerPull task.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alsaro.AutoTextView;
import com.alsaro.TWGCcrypto.TWGCcrypto;

import java.io.IOException;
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

public class PushLogActivity extends ListFragment implements YouBikeConstantM {
	/**
	 * Adapter holding no list of its own; its count and rows come from current and push_type.
	 */
	MyArrayAdapter na;
	/**
	 * Root view inflated in onCreateView; refresh looks the tab views up again through it.
	 */
	View v;
	/**
	 * Push records from the fetch endpoint, null until the first fetch lands, in which case the
	 * adapter reports zero rows. It is only assigned inside runOnUiThread blocks, so the adapter
	 * never sees it change mid-layout.
	 */
	JSONArray current ;
	SessionManager sm = null;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Context of the inflated root, used by DelServerPull to show its error alert.
	 */
	Context _context;
	PullToRefreshListView pullToRefreshView;
	/**
	 * Selected tab index, 0 to 4, and also the index into the tabs array. 0 shows every record; 1
	 * to 4 keep only records whose n_type equals it.
	 */
	int push_type;
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		HLLog.v();
		
		// Publishes this fragment in a static field of GcmBroadcastReceiver; the failure paths of
		// _refresh set it back to null.
		GcmBroadcastReceiver.pushActivity = this;
		v = inflater.inflate(R.layout.push_log_main, null);
		
        _context = v.getContext();
		((YouBikeMainActivity)getActivity()).customTitle(R.string.push_log);
		sm = new SessionManager(inflater.getContext());
		na = new MyArrayAdapter(getActivity());
		setListAdapter(na);
		

		// Each tab sets push_type on ACTION_DOWN and redraws at once. Returning false leaves the
		// touch unconsumed for the view's own handling.
		View tab1 = v.findViewById(R.id.relativeLayout1);
		tab1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					push_type = 0;
					refresh();
				}
				return false;
			}
		});
		View tab2 = v.findViewById(R.id.relativeLayout2);
		tab2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					push_type = 1;
					refresh();
				}
				return false;
			}
		});
		View tab3 = v.findViewById(R.id.relativeLayout3);
		tab3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					push_type = 2;
					refresh();
				}
				return false;
			}
		});
		View tab4 = v.findViewById(R.id.relativeLayout4);
		tab4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					push_type = 3;
					refresh();
				}
				return false;
			}
		});
		View tab5 = v.findViewById(R.id.relativeLayout5);
		tab5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					push_type = 4;
					refresh();
				}
				return false;
			}
		});

		
		// Initial highlight; push_type is still 0 on a fresh fragment, so the first tab starts
		// selected.
		View[] tabs = {tab1,tab2,tab3,tab4,tab5};
		for (int z=0; z < tabs.length; z++) {
			tabs[z].setBackgroundColor(v.getResources().getColor(R.color.White));
		}

		tabs[push_type].setBackgroundColor(Color.rgb(244, 235, 237));
		final CheckBox cb  = (CheckBox) v.findViewById(R.id.isPush);
		final SharedPreferences settings =  getActivity().getSharedPreferences("push",getActivity().MODE_PRIVATE) ;
		// A missing "isPush" key counts as 1, so push is treated as on until the user turns it
		// off.
		int  isPush = settings.getInt("isPush", 1);
		if(isPush == 1)
			cb.setChecked(true);
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// read the stored state each time the box is toggled
				int isPushNow = settings.getInt("isPush", 1);
				// The stored value is compared first so that only a real change (0 to 1 or 1 to 0)
				// writes the preference and calls regPush. A toggle that matches what is already
				// stored does nothing.
				if(cb.isChecked())
				{
					if(isPushNow == 0){
						SharedPreferences.Editor editor = settings.edit();
					  	editor.putInt("isPush",1);
				  		editor.commit();

				  		// GCM registration blocks on the network, so it runs off the UI thread.
				  		// regPush below is called right after start without waiting for it.
				  		Thread thread = new Thread(){
							@Override
							public void run() {
								String  SENDER_ID  = "YOUR_GCM_SENDER_ID";  
								GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance((YouBikeMainActivity)getActivity()); 
								try {
									String regid;
									regid =  gcm.register(SENDER_ID);
									// A null registration id goes down the same path as an
									// IOException, so both show the alert below.
									if(regid == null)
										throw new java.io.IOException();
										
								} catch (IOException e) {
									Log.e("Youbile",e.toString());
									// Dialogs must be built on the UI thread, hence the hop from
									// the worker thread; the OK button only dismisses.
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity()); 
											MyAlertDialog.setTitle(R.string.msg_title);      
											MyAlertDialog.setMessage("無法連線到GCM 推播後台，可能是網路不穩，或者您關閉了推播設定。請到系統設定開啟功能。");
											DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which){
													
												}
											}; 	
										    MyAlertDialog.setPositiveButton(R.string.ok, OkClick);    
										    MyAlertDialog.setCancelable(false);
										    MyAlertDialog.show();
										}
										
									});
								}
							}
						};
						thread.start();
						((YouBikeMainActivity)getActivity()).regPush();
					}
				}
				else
				{
					if(isPushNow == 1){
						SharedPreferences.Editor editor = settings.edit();
					  	editor.putInt("isPush",0);
				  		editor.commit();
						((YouBikeMainActivity)getActivity()).regPush();
					}
				}
			}
		});
		
		// First load, on a worker thread: credentials are posted to auth, its "result" becomes the
		// token, and the token plus phone go to fetch. Any failure along the chain is only logged,
		// and current stays as it was.
		try{
			
			Thread thread  = new Thread(){
				public void run() {
					try{
						String account = "";
						String passwd = "";
						// A failure reading stored credentials leaves both as empty strings, and
						// the auth post is still sent.
						try {
							SessionManager sm = new SessionManager(getActivity());
							account =  sm.getAccount();
							passwd = sm.getPasswd();
							
						}catch(Exception e){
						}
						
						ServerRequest sq = new ServerRequest("https://ws.bikeshare.example:8443/YoubikeWS/auth?APP=youbike");
						List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
						nameValuePairList.add(new BasicNameValuePair("account", account));
						nameValuePairList.add(new BasicNameValuePair("passwd", passwd));
						String listJson = sq.postRequest(nameValuePairList);
						Log.d("youbike",   "auth response1 "+listJson);
						JSONObject jsonObj = new JSONObject(listJson);
						String phase0 = jsonObj.getString("result");
						String newPhase1 = TWGCcrypto.UBIKEEnc(phase0, YouBikeMainActivity.instance);
						Log.d("youbike",   "new phase 1 computed");		
											
					    String phase1 = newPhase1;
						
						String phone = "";
						// The phone sent to fetch is the "account" entry of the user details, or
						// "" when it is absent or the lookup throws.
						try {
							phone = sm.getUserDetails().get("account");
							if (phone == null) {
								phone = "";
							}
						}catch(Exception e){
						}

						   
						ServerRequest sq1 = new ServerRequest("https://ws.bikeshare.example:8443/YoubikeWS/fetch");
						JSONObject jsonRegister = new JSONObject();
						jsonRegister.put("token", phase1);
						jsonRegister.put("phone", phone);

			 		
				 		BasicNameValuePair data = new BasicNameValuePair("data", jsonRegister.toString());

						List<NameValuePair> nameValuePairList1 = new ArrayList<NameValuePair>();
				        nameValuePairList1.add(data);
						
						listJson = sq1.postRequest(nameValuePairList1);
						Log.d("youbike",   "fetch response "+listJson);		

						JSONObject json = new JSONObject(listJson);			
						// respMsg.list arrives as a string with escaped quotes. Turning each
						// backslash-quote into a plain quote makes it parseable, e.g.
						// [{\"msg\":\"a\"}] becomes [{"msg":"a"}].
						final JSONArray list = new  JSONArray(json.getJSONObject("respMsg").getString("list").replace("\\\"","\""));
						
						// current is replaced on the UI thread, where refresh notifies the adapter.
						getActivity().runOnUiThread(new Runnable() {
							public void run() { 
								current = list;
								refresh();
							}
						});
					}catch(Exception e){
						Log.d("youbike",   "got push ID = error ");		
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		pullToRefreshView = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				_refresh();
			}
		});
		
		return v;
	}
	
	/**
	 * Handler for pull-to-refresh. It refetches the list and must always end the spinner, which is
	 * why every exit path below calls onRefreshComplete.
	 */
	public void _refresh(){
		// Probes whether the fragment is still attached: with no activity the call throws, so the
		// fragment unpublishes itself, stops the spinner and returns without fetching.
		try{
			getActivity().getWindow();
		}catch(Exception e){
			GcmBroadcastReceiver.pushActivity = null;
			try {
				if (pullToRefreshView != null) {
					if (pullToRefreshView.isRefreshing())
						pullToRefreshView.onRefreshComplete();
				}
			}catch(Exception ee){
				
			}
			return ;
		}
		try{
			Thread thread  = new Thread(){
				
				public void run() {
					try{
				
						ServerRequest sq = new ServerRequest("https://ws.bikeshare.example:8443/YoubikeWS/auth?APP=youbike");
						List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
						// Same auth and fetch chain as onCreateView, except that this auth post
						// carries no credential pairs.
						String listJson = sq.postRequest(nameValuePairList);
						Log.d("youbike",   "auth response2 "+listJson);
						JSONObject jsonObj = new JSONObject(listJson);
						String phase0 = jsonObj.getString("result");
						String newPhase1 = TWGCcrypto.UBIKEEnc(phase0, getActivity());
						Log.d("youbike",   "new phase 1 computed");		
											
					    String phase1 = newPhase1;
					    
						String phone = "";
						try {
							phone = sm.getUserDetails().get("account");
							if(phone == null)
								phone = "";
						}catch(Exception e){
						}
						
						ServerRequest sq1 = new ServerRequest("https://ws.bikeshare.example:8443/YoubikeWS/fetch");
						JSONObject jsonRegister = new JSONObject();
						jsonRegister.put("token", phase1);
						jsonRegister.put("phone", phone);
			 		
				 		BasicNameValuePair data = new BasicNameValuePair("data", jsonRegister.toString());

						List<NameValuePair> nameValuePairList1 = new ArrayList<NameValuePair>();
				        nameValuePairList1.add(data);
						
						listJson = sq1.postRequest(nameValuePairList1);
						Log.d("youbike",   "fetch response "+listJson);		

						JSONObject json = new JSONObject(listJson);
						final JSONArray news = new  JSONArray(json.getJSONObject("respMsg").getString("list").replace("\\\"","\""));
						try{
							// On success the new list is shown and the spinner is ended in a
							// second UI-thread task. The return then skips the completion block at
							// the end of run.
							getActivity().runOnUiThread(new Runnable() {
								
								public void run() {
									current = news;
									refresh();
									try {
										getActivity().runOnUiThread(new Runnable() {
											public void run() {
												try{
													if (pullToRefreshView != null) {
														if (pullToRefreshView.isRefreshing())
															pullToRefreshView.onRefreshComplete();
													}
													
												}catch(java.lang.IllegalStateException e){
												}catch(Exception e){
													
												}
											}
										});
									}catch(Exception ee){}							
								}
							});
							return ;
						}catch(Exception e){
							// Reached when runOnUiThread cannot be called, which happens once the
							// fragment has no activity. Execution then falls through to the final
							// completion block, whose own failure is swallowed.
							GcmBroadcastReceiver.pushActivity = null;
						}
					}catch(Exception e){
						Log.d("youbike",   "got push ID = error ");		
						e.printStackTrace();
						GcmBroadcastReceiver.pushActivity = null;
						try {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									try{
										if (pullToRefreshView != null) {
											if (pullToRefreshView.isRefreshing())
												pullToRefreshView.onRefreshComplete();
										}
									}catch(Exception e2){
										
									}
								}
							});
						}catch(Exception ee){}
						return ;
					}
					try {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try{
									if (pullToRefreshView != null) {
										if (pullToRefreshView.isRefreshing())
											pullToRefreshView.onRefreshComplete();
									}
								}catch(Exception e){}
							}
						});
					}catch(Exception ee){}		
				}
			};
			thread.start();
		}catch(Exception e){
			e.printStackTrace();
			GcmBroadcastReceiver.pushActivity = null;
			try {
				if (pullToRefreshView != null) {
					if (pullToRefreshView.isRefreshing())
						pullToRefreshView.onRefreshComplete();
				}
			}catch(Exception ee){}		
			return ;
		}
	}
	
	/**
	 * Must run on the UI thread because it touches views. It clears all five tab backgrounds,
	 * highlights tabs[push_type], then notifies the adapter so getCount and getView re-read
	 * current.
	 */
	public void refresh(){
		View[] tabs = {
				v.findViewById(R.id.relativeLayout1),v.findViewById(R.id.relativeLayout2),
				v.findViewById(R.id.relativeLayout3),v.findViewById(R.id.relativeLayout4),
				v.findViewById(R.id.relativeLayout5)};
		for(int z=0; z< tabs.length; z++) {
			tabs[z].setBackgroundColor(v.getResources().getColor(R.color.White));
		}
		tabs[push_type].setBackgroundColor(Color.rgb(244, 235, 237));
		na.notifyDataSetChanged();

	}
	
	@Override
	public void onResume(){
		HLLog.v();
		super.onResume();
		// Without a login, the content frame is replaced by LoginActivity and
		// BaseActivity.backFragment is set to "push". Otherwise the list is reloaded on every
		// resume.
		if (!sm.isLoggedIn()) {
			BaseActivity.backFragment = "push";
			FragmentManager  fm = getActivity().getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.replace(R.id.content_frame, new LoginActivity());
	        ft.commit();
		} else {
			renderData();
		}
	}

	/** 顯示資料 **/
	public void renderData() {
		HLLog.v();
		// With no network nothing is requested and the loading indicator is never started.
		if (NetworkHelper.isNetworkEnable(getActivity()) == true) {
			SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
			Date dt = new Date();
			String strHour = sdFormat.format(dt);
			((BaseActivity)getActivity()).startLoading();
			// Arguments are read positionally by ServerPull: url[0] endpoint, url[1] account sent
			// as "phone", url[2] SID.
			new ServerPull().execute(
					"https://ws.bikeshare.example/getcard2.php", 
					sm.getAccount(),
					sm.getSID());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedState) {
		HLLog.v();
	
		super.onActivityCreated(savedState);
		if (this.getListView() == null) {
			
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		HLLog.v();
		// The tag is the JSON record that getView attached to the row.
		JSONObject json = (JSONObject)v.getTag();
		try {
			// A non-empty link always wins and opens the browser. A missing link key is only
			// logged, and the n_type check runs next.
			if (!json.getString("link").equals("")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("link")));
				startActivity(browserIntent);
				return ;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// Records of n_type 1 open NewsDetailActivity with their news_id; other types with no
			// link do nothing.
			if (json.getInt("n_type") == 1) {
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("nid", json.getString("news_id"));
				startActivity(intent);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/* 呼叫Server資料 */
	private class ServerPull extends AsyncTask<String, Void, ArrayList<CardM>> {
		@Override
		protected ArrayList<CardM> doInBackground(String... url) {
			// A null result from auth2 ends the task with null after stopping the loader and
			// showing the auth2_error toast. The toast is posted to the UI thread because
			// doInBackground runs on a worker thread.
			String yb_token = sm.auth2();
			if (yb_token == null) {
				try {
					((YouBikeMainActivity)getActivity()).stopLoading();
				}catch(Exception e){
				}
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.auth2_error),
								Toast.LENGTH_SHORT).show();
					}
				});
				
			} else {

			ServerRequest sq = new ServerRequest(url[0]);
			ArrayList<CardM> listBackup = new ArrayList<CardM>();
			
			try {
				
		 		BasicNameValuePair phone = new BasicNameValuePair("phone", url[1]);
		 		BasicNameValuePair sid = new BasicNameValuePair("sid", url[2]);
		 		BasicNameValuePair tok = new BasicNameValuePair("yb_token", yb_token);
				
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			    nameValuePairList.add(phone);
			    nameValuePairList.add(sid);
			    nameValuePairList.add(tok);
	
				String listJson = sq.postRequest(nameValuePairList);
				
				CardM cm = new CardM();
				
				// Returns an empty list when the response is empty or retCode is not "1", and one
				// Gson-mapped CardM per retVal element otherwise. Exceptions fall through to the
				// null return.
				if (Strings.isNullEmpty(listJson) == false) {
					JSONObject jsonObj = new JSONObject(listJson);
					String retCode = (String)jsonObj.get("retCode");
					if (retCode.equals("1")) {
						JSONArray jsonArray = (JSONArray)jsonObj.get("retVal");
						Gson gson = new Gson();
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							 cm = new CardM();
							 cm = gson.fromJson(jsonArray.get(i).toString(), CardM.class);
							 listBackup.add(cm);
						}
					}
				}
				return listBackup;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<CardM> params) {
			try {
				((YouBikeMainActivity)getActivity()).stopLoading();
			}catch(Exception e){
			}
			// Null (auth or request failure) and an empty list both show update_fail. Only a
			// non-empty result notifies the adapter.
			if (params == null || params.size()  < 1) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.update_fail),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				na.notifyDataSetChanged();
			}
		}
	}

	public class MyArrayAdapter extends ArrayAdapter {
		private final Context context;

		public MyArrayAdapter(Context context) {
			super(context,R.layout.card_record);
			this.context = context;
		}

		@Override
		public int getCount() {
			// With a filter active, this counts the records whose n_type equals push_type. A
			// record without n_type is logged and not counted, e.g. n_types [1,2,3,2] with
			// push_type 2 give 2.
			if (current == null) {
				return 0;
			} else {
				if (push_type != 0){
					int current_l = 0;
					for(int z=0;z < current.length(); z++){
						try {
							if (!(current.getJSONObject(z).getInt("n_type") == push_type))
								continue;
							current_l++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return current_l;
				} else {
					return current.length();
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A new row is inflated for every position; convertView is not reused.
			View rowView = inflater.inflate(R.layout.news_list_item, parent, false);
			AutoTextView textView = (AutoTextView) rowView.findViewById(R.id.news_title);
			TextView textView2 = (TextView) rowView.findViewById(R.id.news_cate);
			TextView textView3 = (TextView) rowView.findViewById(R.id.news_date);
			int z = position;
			// Maps the filtered position to its index in current by counting matches; the
			// post-increment compares before adding. For example, with n_types [1,2,3,2],
			// push_type 2 and position 1: z=1 leaves current_l at 1, and z=3 matches 1==1, so z=3.
			if (push_type != 0){
				int current_l = 0;
				for(z=0;z < current.length(); z++){
					try {
						if (!(current.getJSONObject(z).getInt("n_type") == push_type))
							continue;
						if (current_l++ == position)
							break;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The category label is hidden under a filter, since every row there shares one
				// n_type.
				textView3.setVisibility(View.GONE);
			} else {
				try {
					// Only n_types 1 to 4 get a category label. 5, 6 and any other value leave the
					// layout's default text.
					switch(current.getJSONObject(z).getInt("n_type")) {
					case 1:
						textView3.setText("最新消息"); 
						break;
					case 2:
						textView3.setText("緊急通知");
						break;
					case 3:
						textView3.setText("借還車");
						break;
					case 4:
						textView3.setText("補扣款");
						break;
					case 5:
						break;
					case 6:
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			try {
				rowView.setTag(current.getJSONObject(z));
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss"); 
				long milliSeconds;
				// timems is epoch milliseconds shown as MM/dd HH:mm:ss. A value of 0, a missing
				// key or a non-number throws and falls back to the raw pushdate string.
				milliSeconds = Long.parseLong(current.getJSONObject(z).getString("timems"));
				if (milliSeconds == 0)
					throw new Exception();
				
				Date d = new Date(milliSeconds);
				String dd = sdf.format(d);
				textView2.setText(dd);
			}catch(Exception e){
				try {
					textView2.setText(current.getJSONObject(z).getString("pushdate"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			try {
				textView.setText(current.getJSONObject(z).getString("msg"));
				String j = current.getJSONObject(z).getString("msg");
				
				int height = textView.getHeight();
				
				String text = textView.getText().toString();
		        TextPaint textPaint = textView.getPaint();
		        textPaint.setTextSize(textView.getTextSize());
		        Rect textRect = new Rect();
		        textRect.set(0,0,textView.getWidth(),0);
		        textPaint.getTextBounds(text, 0, text.length(), textRect);
		        int h = textRect.height();

				// The row height comes from AutoTextView.getTextHeight measured against the
				// parent's width, plus 20 pixels of margin.
				int hh = textView.getTextHeight(text, textPaint, parent.getWidth(), textView.getTextSize());
				
				textView.setHeight(hh + 20);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				JSONObject json = current.getJSONObject(z);
				try {
					// Only rows that onListItemClick can act on, those with a non-empty link or
					// n_type 1, go on to get an arrow. A missing key returns the row without one.
					if (json.getString("link").equals("") && json.getInt("n_type") != 1 ) {
						return rowView;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					return rowView;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return rowView;
			}
			
			int w = parent.getWidth();
			//生成圖像控制項 
			ImageView image = new ImageView(getActivity()); 
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageResource(R.drawable.arrow_gray);
			//生成圖片佈局
			RelativeLayout layout = (RelativeLayout) rowView; 
			// The arrow box is a square a tenth of the list width, with right padding of a
			// twentieth, e.g. 108 and 54 pixels for a 1080-wide list. Index 0 places it first
			// among the row's children.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w / 10, w / 10);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setPadding(0, 0, w / 20, 0);
			layout.addView(image, 0, params);			
			return rowView;
		}
	}

	/**
	 * Posts url[1] to url[3] as cardnohash, phone and sid to url[0]. The reply is read as a JSON
	 * array whose first object's retCode "1" marks success and whose retVal becomes the message.
	 */
	public class DelServerPull extends AsyncTask<String, Void, Void> {
		private boolean flag = false;
		private String msg = "";
		@Override
		protected Void doInBackground(String... url) {
			ServerRequest sq = new ServerRequest(url[0]);
			try {
		 		BasicNameValuePair cardnohash = new BasicNameValuePair("cardnohash", url[1]);
		 		BasicNameValuePair phone = new BasicNameValuePair("phone", url[2]);
		 		BasicNameValuePair sid = new BasicNameValuePair("sid", url[3]);
				
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			    nameValuePairList.add(cardnohash);
			    nameValuePairList.add(phone);
			    nameValuePairList.add(sid);

				String listJson = sq.postRequest(nameValuePairList);
				if (Strings.isNullEmpty(listJson) == false) {
					JSONArray jsonArray = new JSONArray(listJson);
					JSONObject jsonObj = (JSONObject) jsonArray.get(0);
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

		@Override
		protected void onPostExecute(Void params) {
			try {
				((YouBikeMainActivity)getActivity()).stopLoading();
			}catch(Exception e){
				HLLog.v("");
			}
			
			// On success the OK button reloads through renderData. On failure msg is shown as it
			// is, and stays "" when the request or parsing failed.
			if (flag) {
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
			} else {
				alert.showAlertDialog(_context, 
						getResources().getString(R.string.error_title),
						msg, 
						false);
			}
			
		}
	}
}
