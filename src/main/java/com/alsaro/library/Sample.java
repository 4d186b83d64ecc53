/*
 * Two entry points each start a background thread that gets a GCM registration ID, posts an empty
 * request to the auth endpoint, and passes the reply's "result" field through TWGCcrypto.UBIKEEnc
 * to make a token. The thread then posts the token, the account field, the OS version and the
 * registration ID as one JSON form field to either the logout or the register endpoint. Nothing is
 * returned to the caller. Every failure inside the thread is logged and dropped.
 */
package com.alsaro.library;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alsaro.TWGCcrypto.TWGCcrypto;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.ServerRequest;

public class Sample extends Activity {
	/**
	 * Read by both worker threads when they build their JSON, which happens after two network
	 * calls.
	 */
	String account = "TODO";
	/**
	 * Returns at once because the GCM and HTTP calls block. The outer catch only covers creating
	 * and starting the thread.
	 */
	public void reg_logout(){
		try{
		
		Thread t = new Thread() {
			public void run() {
				try {
					String SENDER_ID = "YOUR_GCM_SENDER_ID";
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(Sample.this);
					// A failure here jumps to the catch, so neither server call is made.
					String regid = gcm.register(SENDER_ID);
					Log.d("youbike", "got push ID = " + regid);
					
					ServerRequest sq = new ServerRequest("http://192.168.1.16:8080/library/auth?APP=library");
					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
					// The list is empty, so the auth request carries only the query string.
					String ss = sq.postRequest(nameValuePairList);
					Log.d("youbike", "auth response " + ss);
					// If the reply is not JSON, or has no "result" key, a JSONException ends the
					// thread before logout is posted.
					JSONObject jsonObj = new JSONObject(ss);
					String phase0 = jsonObj.getString("result");
					String newPhase1 = TWGCcrypto.UBIKEEnc(phase0,
							Sample.this);
					String token = newPhase1;
				String osVer = android.os.Build.VERSION.RELEASE;
				ServerRequest sq1 = new ServerRequest("http://192.168.1.16:8080/library/logout");

				JSONObject jsonRegister = new JSONObject();
				jsonRegister.put("token", token);
				jsonRegister.put("account", account);
				jsonRegister.put("os_version", osVer);
				// Both requests send os_type as the string "2".
				jsonRegister.put("os_type", "2");
				jsonRegister.put("device_id", regid);

				// The whole JSON object travels serialized as a single form parameter named
				// "data".
				NameValuePair data = new BasicNameValuePair("data",jsonRegister.toString());
				nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(data);
				ss = sq1.postRequest(nameValuePairList);
				Log.d("youbike", "logout response " + ss);

				} catch (Exception ee) {
					// The same message is logged for any failure, including server and JSON
					// errors, not just registration.
					Log.d("youbike", "got push ID = error");
					ee.printStackTrace();
				}
			}
		};
		t.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Follows the reg_logout sequence but posts to the register endpoint, adding name, email and
	 * region.
	 */
	public void reg_notification(){
		try{
		Thread t = new Thread() {
			public void run() {
				try {
					String SENDER_ID = "YOUR_GCM_SENDER_ID";
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(Sample.this);
					String regid = gcm.register(SENDER_ID);
					Log.d("youbike", "got push ID = " + regid);

					ServerRequest sq = new ServerRequest("http://192.168.1.16:8080/library/auth?APP=library");
					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
					String ss = sq.postRequest(nameValuePairList);
					Log.d("library", "auth response " + ss);
					JSONObject jsonObj = new JSONObject(ss);
					String phase0 = jsonObj.getString("result");
					String newPhase1 = TWGCcrypto.UBIKEEnc(phase0,Sample.this);
					String token = newPhase1;
					// Name and email are always sent as empty strings.
					String name = "";
					String email = "";
					String osVer = android.os.Build.VERSION.RELEASE;

					ServerRequest sq1 = new ServerRequest("http://192.168.1.16:8080/library/register");

					JSONObject jsonRegister = new JSONObject();
					jsonRegister.put("token", token);
					
					jsonRegister.put("account", account);

					jsonRegister.put("os_version", osVer);
					jsonRegister.put("os_type", "2");
					jsonRegister.put("device_id", regid);
					jsonRegister.put("name", name);
					jsonRegister.put("email", email);
					jsonRegister.put("region", "1");

					NameValuePair data = new BasicNameValuePair("data",	jsonRegister.toString());
					nameValuePairList = new ArrayList<NameValuePair>();
					nameValuePairList.add(data);
					ss = sq1.postRequest(nameValuePairList);
					Log.d("youbike", "register response " + ss);

				} catch (Exception ee) {
					Log.d("youbike", "got push ID = error");
					ee.printStackTrace();
				}
			}
		};
		t.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
