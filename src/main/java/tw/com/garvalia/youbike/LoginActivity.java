/*
 * Runs a login screen fragment that checks the form, enforces a lockout after repeated failures,
 * and posts phone, password and session id to the server on a background task. A successful reply
 * stores the session, registers for push and, after the user confirms, swaps in the screen named
 * by the shared static BaseActivity.backFragment, or the station list when none is named. A failed
 * reply decrements err_count, and the click handler turns an exhausted counter into a timed lock
 * kept in the "too_many_times" preferences. Any failure, including bad JSON or a network
 * exception, counts as a wrong-credentials attempt.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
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
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class LoginActivity extends Fragment implements YouBikeConstantM{
    Context context;
    AlertDialogManager alert = new AlertDialogManager();
	SessionManager sm;	
	/**
	 * Login attempts left before lockout. Only ServerPull.onPostExecute decrements it, on a failed
	 * reply, and the accept handler resets it to 10 when it starts a lock.
	 */
	int err_count = 10;
	View v;

	
    @Override
    public void onPause(){
    	super.onPause();
    	// Clears the shared return target so a later login that was not opened on the way to
    	// another screen follows the default path.
    	BaseActivity.backFragment = "";
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	HLLog.v();
		// The title is set only when no return destination is recorded.
		if(BaseActivity.backFragment.equals(""))
			((YouBikeMainActivity)getActivity()).customTitle(R.string.login);
    	v = inflater.inflate(R.layout.login, container, false);
    	context = v.getContext();    	

    	
        EditText account  = (EditText)v.findViewById(R.id.account_text);
        final EditText passwd  = (EditText)v.findViewById(R.id.passwd_text);
        sm = new SessionManager(v.getContext());
        NetworkHelper.checkNetwork(getActivity());
        
		TextView acceptBtn = (TextView) v.findViewById(R.id.accept_btn);
		acceptBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// When the counter is used up, this press makes no request. It records the current
				// time as the lock start and restores the counter, so the user gets ten new
				// attempts once the lock expires.
				if(err_count<=0){
					alert.showAlertDialog(context, R.string.error_title,
							R.string.login_try_too_many_times, false);
					SharedPreferences settings = getActivity().getSharedPreferences("too_many_times", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putLong("time", System.currentTimeMillis());
					editor.commit();
					err_count = 10;
				}
				else{
					SharedPreferences settings = getActivity().getSharedPreferences("too_many_times", Context.MODE_PRIVATE);
					// With no recorded lock the default 0 is returned, so the difference is the
					// full epoch time, which is far past the window, and login proceeds.
					long lastTime = settings.getLong("time", 0);
					// locked for 30 minutes after too many failed attempts
					if(System.currentTimeMillis()-lastTime < 1800000L){
						alert.showAlertDialog(context, R.string.error_title,
								R.string.login_try_too_many_times, false);
					}
					else{
						((BaseActivity)getActivity()).hideKeyboard(passwd);
						String pw = passwd.getText().toString();
						if (!NetworkHelper.isNetworkEnable(context)){
							alert.showAlertDialog(context, R.string.error_title,
								R.string.login_fail_bad_network, false);
						}
						else if (Strings.isNullEmpty(account.getText().toString())
								|| Strings.isNullEmpty(pw)){
						        alert.showAlertDialog(context, R.string.error_title,
						                R.string.fill_all, false);
						} 
						else{
							// The password must be 8 to 12 characters and contain only letters or
							// digits, as judged by Character.isLetterOrDigit, which accepts
							// Unicode letters too. For example, "abc12345" passes, "abc-1234"
							// fails on the '-', and a 13-character password fails on length.
							boolean num_eng = true;
							for(int i=0;i<pw.length();i++){
								if(!Character.isLetterOrDigit(pw.charAt(i)))
									num_eng = false;
							}

							if(!num_eng || 
									passwd.getText().toString().length()<8 ||
									pw.length() > 12){
				            alert.showAlertDialog(context, R.string.error_title,
				                R.string.password_length, false);
				  			}
							else{
								((YouBikeMainActivity)getActivity()).startLoading();
								// The argument order is URL, account, password, session id.
								// doInBackground reads them back as url[0] to url[3].
								new ServerPull().execute("https://app.transit.example/auth2.php", 
									account.getText().toString(), pw, sm.getSID()
									);
							}
						}
					}
				}
			}
		});
		
		TextView forgetBtn = (TextView) v.findViewById(R.id.forget_btn);
		forgetBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			    Intent intent = new Intent(getActivity(), ForgetPasswdActivity.class);
			    startActivity(intent);
			}
		});


        return v;
	}
	
	

		
	private class ServerPull extends AsyncTask<String, Void, Void>{

		/**
		 * Written on the worker thread and read in onPostExecute. AsyncTask makes the background
		 * result visible to the UI thread.
		 */
		boolean loginSuccess = false;
		@Override
		protected Void doInBackground(String... url){
			ServerRequest sq = new ServerRequest(url[0]);
			try {
				BasicNameValuePair phone = new BasicNameValuePair("phone", url[1]);
				BasicNameValuePair passwd = new BasicNameValuePair("passwd", url[2]);
				BasicNameValuePair sid = new BasicNameValuePair("sid", url[3]);
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(phone);
				nameValuePairList.add(passwd);
				nameValuePairList.add(sid);

				Log.d("Youbike", "login with phone " +phone);
				Log.d("Youbike", "login with sid " +sid);
				String listJson = sq.postRequest(nameValuePairList);				
				Log.d("Youbike", "login return code " + listJson);
				// The reply must be a JSON array whose first object holds an Integer "retCode".
				// Any other shape, including a retCode sent as a string, throws and is caught
				// below, which leaves loginSuccess false.
				JSONArray jArray = new JSONArray(listJson); 
				JSONObject jObj = jArray.getJSONObject(0);
				Integer retCode = (Integer)jObj.get("retCode");
				if(retCode == 1){
					// The session is stored only on retCode 1, keeping the phone and password that
					// were submitted.
					sm.createLoginSession(url[1], url[2]);
					loginSuccess = true;					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}                      
			return null;                      
		}


		@Override
		protected void onPostExecute(Void params) {
			// Errors from stopLoading are logged and ignored so the result handling below still
			// runs.
			try{
				((YouBikeMainActivity)getActivity()).stopLoading();
			}
			catch(Exception ex){
				HLLog.v("");
			}
			if(loginSuccess == true){
				((YouBikeMainActivity)getActivity()).regPush();
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
				MyAlertDialog.setTitle(R.string.msg_title);
				MyAlertDialog.setMessage(R.string.login_success);
	
				DialogInterface.OnClickListener OkClick =
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// backFragment picks the content screen: "card", "push", "member" and
						// "repair" map to their screens, and any other value maps to the station
						// list. The right menu is replaced in every case, and the target is
						// cleared before commit so it is not reused.
						if(!BaseActivity.backFragment.equals("")){
							FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
							if(ft != null){
								ft.replace(R.id.menu_frame_two, new ListFragmentRight());
								if(BaseActivity.backFragment.equals("card")){
									ft.replace(R.id.content_frame, new CardListActivity());
								}
								else if(BaseActivity.backFragment.equals("push")){
									ft.replace(R.id.content_frame, new PushLogActivity());
								}
								else if(BaseActivity.backFragment.equals("member")){
									ft.replace(R.id.content_frame, new UpdateMemberActivity());
								}
								else if(BaseActivity.backFragment.equals("repair")){
									ft.replace(R.id.content_frame, new RepairTelStationActivity());
								}
								else{
									ft.replace(R.id.content_frame, new StationListActivity());
								}
								BaseActivity.backFragment = "";
								ft.commit();
							}							
						}
						else{
							// This assumes menu_frame's first child is a FrameLayout whose first
							// child is the ListView. The icon at index 2 is switched before the
							// fragments are replaced.
							FrameLayout view = (FrameLayout)getActivity().findViewById(R.id.menu_frame);
							FrameLayout l = (FrameLayout)view.getChildAt(0);
							ListView lc = (ListView)l.getChildAt(0);
							((BaseActivity)getActivity()).switchIcon(2, lc);
							getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.menu_frame_two, new ListFragmentRight())
	        					.replace(R.id.content_frame, new StationListActivity())
	        					.commit();
						}
	
					}};
	
				MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}
			else{
				// For example, the first failure takes 10 to 9 and appends "9" to the failure
				// message. At 0, the next press of accept starts the lockout.
				err_count--;
				alert.showAlertDialog(context, getActivity().getResources().getString(R.string.error_title),
						getActivity().getResources().getString(R.string.login_fail_bad_info)+ err_count,
						false);
			}
	
		}
	}
}
