/*
 * Shows the logged-in member's profile for editing, loads it from the server, checks the changes
 * and sends them back. onCreateView either sends the user to the login screen or binds the form
 * fields, pre-fills the password fields from the session and starts ServerPull. When ServerPull
 * finishes, it fills in the name, the email and the three option check boxes. Tapping the update
 * row runs FinishUpdate, which checks the input and starts ServerPush with the session id, the
 * account and the form values. After a successful push the session is logged out and the login
 * screen replaces the form, so the user must sign in again.
 */
package tw.com.garvalia.youbike;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.AlertDialogManager;
import tw.com.garvalia.youbike.lib.EmailValidator;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.MemberM;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

/**
 * 異動會員資料
 *
 * 1. 變更email
 * 2. 變更姓名
 * 3. 變更接收條件
 *
 */

public class UpdateMemberActivity extends Fragment implements
		YouBikeConstantM {

	/**
	 * Taken from the inflated view in onCreateView. ServerPush reads string resources through it,
	 * and both tasks cast it to BaseActivity to stop the loading indicator.
	 */
	Context context;
	EditText account;
	EditText email;
	EditText passwd;
	EditText passwdCfm;
	/**
	 * The three check boxes encode the message options as a bit mask: check1 is worth 1, check2 is
	 * worth 2 and check3 is worth 4.
	 */
	CheckBox check1;
	CheckBox check2;
	CheckBox check3;

	/**
	 * Holds the login state, credentials and sid. It is created in onCreateView, before
	 * FinishUpdate or either task can use it.
	 */
	SessionManager sm;
	AlertDialogManager alert = new AlertDialogManager();



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HLLog.v();
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.member_update,
				container, false);
		context = v.getContext();
		((YouBikeMainActivity)this.getActivity()).customTitle(R.string.member_manage);

		sm = new SessionManager(context);

		// Without a login the fragment sets BaseActivity.backFragment to "member" and replaces
		// itself with LoginActivity. It then returns a null view, so none of the fields below are
		// bound.
		if (!sm.isLoggedIn()) {
			BaseActivity.backFragment = "member";
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, new LoginActivity()).commit();
			v = null;
		}else{
			account = (EditText) v.findViewById(R.id.user_name);
			email = (EditText) v.findViewById(R.id.email);
			passwd = (EditText) v.findViewById(R.id.passwd);
			passwdCfm = (EditText) v.findViewById(R.id.passwd_cfm);
			check1 = (CheckBox) v.findViewById(R.id.checkBox1);
			check2 = (CheckBox) v.findViewById(R.id.checkBox2);
			check3 = (CheckBox) v.findViewById(R.id.checkBox3);

			Map<String, String> um = sm.getUserDetails();
			if(um!=null){
				// Only the password is pre-filled here; the name and email arrive later from
				// ServerPull.
				if(um.get("passwd")!=null){
					passwd.setText(um.get("passwd"));
					passwdCfm.setText(um.get("passwd"));
				}
			}

			// The profile is fetched only when the network is up; otherwise the name and email
			// fields stay empty. The arguments are the URL, account, password and sid, and
			// ServerPull reads them as url[1] to url[3] in that order.
			if(NetworkHelper.isNetworkEnable(getActivity())){
				((YouBikeMainActivity)getActivity()).startLoading();
				new ServerPull().execute("https://mobile-app.example/auth2.php",um.get("account"),um.get("passwd"),um.get("sid"));
			}

			LinearLayout updateMember = (LinearLayout)v.findViewById(R.id.update_member);
			updateMember.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FinishUpdate();
				}
			});
		}


		return v;
	}

	/**
	 * Checks the form in order: name and email are not empty, the email is valid, the password
	 * matches its confirmation, and the password has only letters or digits and 8 to 12
	 * characters. The first check that fails shows its error dialog and stops. When all checks
	 * pass, the loading indicator starts and ServerPush runs.
	 */
	public void FinishUpdate () {
		HLLog.v();

		// 1. 判斷是否有不當輸入
		if (Strings.isNullEmpty(account.getText().toString())
				|| Strings.isNullEmpty(email.getText().toString())) {
			alert.showAlertDialog(context,
					R.string.error_title,R.string.need_name_email,
					false);
		} else {
			// 2. 電郵地址的認證
			EmailValidator emailValidator  = new EmailValidator();
			if (!emailValidator.validate(email.getText().toString())) {
				alert.showAlertDialog(context,
						R.string.error_title,R.string.bad_email,
						false);
			} else {
				// 3. 判斷密碼是否一致
				String pw = passwd.getText().toString();
				String cfm = passwdCfm.getText().toString();
				if(pw.equals(cfm)){
					// 4. 密碼是否為英數字
					boolean flag = true;
					// Character.isLetterOrDigit accepts any Unicode letter or digit, not just
					// ASCII. For example, "abc12345" passes, while "abc-1234" fails on the hyphen.
					for(int i=0;i<pw.length();i++){
						if( ! Character.isLetterOrDigit( pw.charAt(i) ) )
							flag = false;
					}
					// 4.1 檢查是否英數 4.2 檢查是否8~12碼
					if(flag && passwd.getText().toString().length()>=8 && pw.length()<=12){
						// Adds up the bit values of the checked boxes; for example, with check1
						// and check3 checked the total is 1 + 4 = 5, which is sent as moption.
						int total = 0;
						if(check1.isChecked()){
							total++;
						}
						if(check2.isChecked()){
							total+=2;
						}
						if(check3.isChecked()){
							total+=4;
						}
						String pass = passwd.getText().toString();

						if(Strings.isNullEmpty(pass)){
							pass = sm.getPasswd();
						}

						((YouBikeMainActivity)getActivity()).startLoading();
						// ServerPush reads url[1] as sid, url[2] as phone, url[3] as the name,
						// url[4] as the email, url[5] as the password and url[6] as the option
						// mask.
						new ServerPush().execute("https://mobile-app.example/updmem2.php",
								/*1*/sm.getSID(),
								/*2*/sm.getAccount(),
								/*3*/account.getText().toString(),
								/*4*/email.getText().toString(),
								/*5*/pass,
								/*6*/String.valueOf(total));
					} else {
						alert.showAlertDialog(context,
								R.string.error_title,R.string.password_length,
								false);
					}
				}else{
					//TODO 所有密碼錯誤畫面應改為紅底
					alert.showAlertDialogActivity(getActivity(),
							R.string.error_title,R.string.passwords_dismatch,
							false);
				}
			}
		}
	}

	/**
	 * Fetches the member profile in the background and fills the form on success. flag stays true
	 * only when the server returns retCode 1 and no exception is thrown, and m is then set from
	 * the parsed retVal.
	 */
	private class ServerPull extends AsyncTask<String, Void, Void>{

		private boolean flag = true;

		MemberM m;

		@Override
		protected Void doInBackground(String... url) {
			try {
				ServerRequest sq = new ServerRequest(url[0]);

				// The session account is posted under the parameter name phone.
				BasicNameValuePair phone = new BasicNameValuePair("phone",url[1]);
				BasicNameValuePair sid = new BasicNameValuePair("sid",url[3]);
				BasicNameValuePair passwd = new BasicNameValuePair("passwd",url[2]);


				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(phone);
				nameValuePairList.add(sid);
				nameValuePairList.add(passwd);

				String listJson = sq.postRequest(nameValuePairList);

				// The response must be a JSON array whose first element holds retCode and retVal.
				// If retCode is not an Integer, the cast throws and the catch below sets flag to
				// false.
				JSONArray jsonArr = new JSONArray(listJson);
				JSONObject jsonObj;
				jsonObj = (JSONObject) jsonArr.get(0);
				Integer retCode = (Integer) jsonObj.get("retCode");
				String retValue	= jsonObj.get("retVal").toString();
				if(retCode == 1){
					Gson gson = new Gson();
					m = new MemberM();
					// retVal is a JSON string that Gson turns into a MemberM, replacing the empty
					// instance created on the line above.
					m = gson.fromJson(retValue, MemberM.class);
				}else{
					flag = false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				flag = false;
			}catch (Exception e1) {
				e1.printStackTrace();
				flag = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// The cast and the stopLoading call are guarded, so a context that is not a
			// BaseActivity does not stop the form from being filled.
			try{
				((BaseActivity)context).stopLoading();
			}catch (Exception e){
				e.printStackTrace();
			}
			if(flag){
				if(m!=null){
					try{
						account.setText(m.getCn());
						email.setText(m.getFirstMail());
						// Decodes the option mask by listing every value from 0 to 7 that has each
						// bit set; for example, 6 checks check2 and check3. Boxes are only ever
						// checked here, never cleared. A non-numeric moption goes to the catch
						// after the name and email are already shown.
						int t = Integer.parseInt(m.getMoption());
						if(t==1||t==3||t==5||t==7){
							check1.setChecked(true);
						}
						if(t==2||t==3||t==6||t==7){
							check2.setChecked(true);
						}
						if(t==4||t==5||t==6||t==7){
							check3.setChecked(true);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sends the edited profile along with a fresh yb_token from sm.auth2(). message collects the
	 * text shown afterwards, and flag marks success.
	 */
	private class ServerPush extends AsyncTask<String, Void, Void>{

		private boolean flag = true;
		private String message ="";

		@Override
		protected Void doInBackground(String... url) {

			String yb_token =sm.auth2();
			// Without a token nothing is posted, and a fixed error message is shown instead.
			if (yb_token==null) {
				flag = false;
				message = "網路或認證錯誤";
			} else {
				ServerRequest sq = new ServerRequest(url[0]);
				try {
					//伺服端參數 sid, phone, cn, mail, moption, passwd
					/*
					sid(string)-連線通行證
					phone(string)-當事人電話
					cn(string)-姓名(UTF-8 編碼)
					mail(string)-電郵(UTF-8 編碼)
					moption(int)-接收訊息種類
					passwd(string)-密碼
					yb_token(string)-認證碼
					 */
					BasicNameValuePair sid = new BasicNameValuePair("sid",url[1]);
					BasicNameValuePair phone = new BasicNameValuePair("phone",url[2]);
					// Only the name and email are URL-encoded as UTF-8; sid, phone, password and
					// the option mask are sent as they are.
					BasicNameValuePair cn = new BasicNameValuePair("cn",URLEncoder.encode(url[3], "utf-8"));
					BasicNameValuePair mail = new BasicNameValuePair("mail",URLEncoder.encode(url[4], "utf-8"));
					BasicNameValuePair passwd = new BasicNameValuePair("passwd",url[5]);
					BasicNameValuePair moption = new BasicNameValuePair("moption",url[6]);
					BasicNameValuePair token = new BasicNameValuePair("yb_token",yb_token);

					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
					nameValuePairList.add(phone);
					nameValuePairList.add(sid);
					nameValuePairList.add(passwd);
					nameValuePairList.add(cn);
					nameValuePairList.add(moption);
					nameValuePairList.add(mail);
					nameValuePairList.add(token);

					String listJson = sq.postRequest(nameValuePairList);
					JSONArray jsonArr = new JSONArray(listJson);
					JSONObject jsonObj;
					jsonObj = (JSONObject) jsonArr.get(0);
					Integer retCode = (Integer) jsonObj.get("retCode");
					String retValue = jsonObj.get("retVal").toString();

					message = retValue;

					// On success the new password is saved to the session and a logout notice is
					// added to the server's message. Otherwise the server's retVal becomes the
					// error text.
					if(retCode==1){
						sm.setPasswd(url[5]);
						message = message+context.getResources().getString(R.string.and_logout);
					}else{
						flag = false;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					flag = false;
					message = context.getResources().getString(R.string.update_fail);
				}catch (Exception e1) {
					e1.printStackTrace();
					flag = false;
					message = context.getResources().getString(R.string.update_fail);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			try{
				((BaseActivity)context).stopLoading();
			}catch (Exception e){
				e.printStackTrace();
			}
			// the screen was left (turned or replaced) while the update ran
			if (getActivity() == null) {
				return;
			}

			alert.showAlertDialogActivity(getActivity(),
					getResources().getString(R.string.msg_title),
					message,
					flag);

			// After a successful update the session is logged out. One transaction then replaces
			// both the right menu frame and the content frame, which sends the user to
			// LoginActivity.
			if (flag){
				sm.logoutUser();
				FragmentTransaction ft =getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.menu_frame_two, new ListFragmentRight())
						.replace(R.id.content_frame, new LoginActivity()).commit();
			}
		}
	}

}
