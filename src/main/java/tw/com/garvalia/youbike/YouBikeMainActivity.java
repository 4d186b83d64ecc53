/*
 * Drives the app's main screen: it picks the first fragment, registers the device for push
 * messages, routes notification taps, and captures and uploads crash logs. onCreate runs the push
 * registration once per creation and installs a process-wide crash handler, which writes a logcat
 * dump to a ".rlog" file and tries to upload it before the process exits. Each onResume handles
 * any notification extras on the launching intent, offers leftover ".rlog" files for upload or
 * deletion, and starts the city list fetch while the static city_list is still null. A version
 * check runs at most once per process, guarded by the static notified flag.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alsaro.TWGCcrypto.TWGCcrypto;
import com.alsaro.Utility.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;

public class YouBikeMainActivity extends BaseActivity {
	/**
	 * Set in onCreate to the most recently created activity, so the static reference always points
	 * to the latest instance.
	 */
	public static YouBikeMainActivity instance;
	/**
	 * Runs a single network fetch off the main thread and stores the parsed array in the static
	 * city_list; onPostExecute only logs the result.
	 */
	private class LostCityPull extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... url) {
			try {
				ServerRequest sq = new ServerRequest(url[0]);
				// The first varargs element is the URL, so execute must be given at least one
				// string.
				String listJson = sq.readSSLJson();
				// On a null or empty response city_list keeps its previous value, normally null,
				// so onResume starts the fetch again on the next resume.
				if (!Strings.isNullEmpty(listJson)) {
					city_list = new JSONArray(listJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void parms) {
			Log.d("YOUBike", "city_list = "+city_list);
			if (city_list != null) {
				int size = city_list.length();
				for (int z=0; z<size; z++) {
					String obj = "";
					try {
						// If an entry cannot be read as a string, the error is printed and an
						// empty string is logged in its place.
						obj = city_list.getString(z);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d("YouBike", "we got city "+obj);
				}
			}
		}
		
		
	}
	/**
	 * Per-instance guard so a notification link opens the browser once per activity object, even
	 * though the intent extras stay in place across resumes.
	 */
	boolean openOnce = false;
	/**
	 * Static, so the version check runs once per process rather than once per activity.
	 */
	static boolean notified = false;
	/**
	 * Filled in onCreate from TWGCcrypto and later sent as the account and passwd fields of the
	 * auth request in regLogout.
	 */
	public static String account2;
	public static String passwd2;
	/**
	 * Null until LostCityPull parses a non-empty response; onResume checks it to decide whether to
	 * fetch.
	 */
	public static JSONArray city_list;
	/**
	 * Sets up the screen, starts push registration, then installs a default uncaught exception
	 * handler for every thread in the process.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in statics so the background threads in regLogout can read them without holding
		// the Bundle or activity state.
		account2 = TWGCcrypto.getKey1(this);
		passwd2 = TWGCcrypto.getKey2(this);
		
		// permitAll turns off StrictMode's checks for this thread, so blocking disk or network
		// calls made on the main thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Assigned before any fragment is attached, so fragments created below can reach the
		// activity through the static reference.
		instance = this;
	    setTitle(R.string.station_list);
	    setContentView(R.layout.content_frame);

	    LocationHelper.checkLocationService(this);

	    NetworkHelper.checkNetwork(this);

	    // A non-empty from_reg extra loads ConfigActivity into content_frame; a missing or empty
	    // extra loads StationListActivity.
	    String reg = this.getIntent().getStringExtra("from_reg");
	    if (Strings.isNotNullEmpty(reg)){
	      this.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ConfigActivity()).commit();
	    } else {
	      this.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new StationListActivity()).commit();
	    }
	    
	    // Registration runs on its own thread, so onCreate does not block on it.
	    regPush();
	    // Replaces the process-wide handler, so a crash on any thread goes to
	    // handleUncaughtException, which writes and uploads a log and then ends the process.
	    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

	        @Override
	        public void uncaughtException(Thread thread, Throwable e) {
	            handleUncaughtException(thread, e);
	        }
	    });
	}
	
	/**
	 * Uploads one log file on a new thread and blocks the caller for up to one second, or until
	 * that thread signals it has finished; the notify in the finally block fires on success and
	 * failure alike.
	 */
	private void report(String user, File f) {
		new Thread() {
			
			public void run() {

				try {
					ServerRequest sq = new ServerRequest("https://app01.service.example:8443/YoubikeWS/log");
					FileReader fr = new FileReader(f);
					BufferedReader br = new BufferedReader(fr);
					StringBuilder sb = new StringBuilder();
			        String line;
			        // Reads line by line and adds a newline after each line, so the uploaded text
			        // keeps the file's line breaks.
			        while (true) {
			        	line = br.readLine();
			        	if (line == null) break;
			            sb.append(line);
			             sb.append("\n");
			        }
			        
			        br.close();
			        fr.close();
					// The user's text goes first, then a newline, then the whole file; from the
					// crash handler the user part is an empty string.
					BasicNameValuePair data1 = new BasicNameValuePair("log_raw",user + "\n" + sb.toString());
					BasicNameValuePair data2 = new BasicNameValuePair("log_type","android");
					List<NameValuePair> nameValuePairList  = new ArrayList<NameValuePair>();
					nameValuePairList.add(data1);
					nameValuePairList.add(data2);
					
					String listJson = sq.postRequest(nameValuePairList);
					Log.d("youbike", "fetch log response " + listJson);

					// the log file is only removed once it has been sent
					try {
						// The file is kept when the server returns null; if delete fails it is
						// queued for deletion at VM exit, so onResume does not offer it again.
						if(listJson != null && !f.delete()) {
							f.deleteOnExit();
						}
					} catch(Exception ttt) {
						//ignore
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// notify requires the monitor on the same object the caller waits on, which is
					// the enclosing activity.
					synchronized(YouBikeMainActivity.this) {
						try {
							YouBikeMainActivity.this.notify();
						} catch(Exception e) {
							//ignore
						}
					}
				}
			
			}
		}.start();
		
		// The timed wait lets the crash path give the upload up to one second before System.exit;
		// if the upload takes longer, report returns and the upload may be cut off.
		try {
		    synchronized(this) {
		         wait(1000);
		    }
		} catch(Exception ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * Called from the default handler on the crashing thread, so any exception it raises is caught
	 * here so that the exit still happens.
	 */
	public void handleUncaughtException (Thread thread, Throwable e)
	    {
	    	File filename;
	        e.printStackTrace();
	        try {
		        filename = extractLogToFile(e);
		        if (filename != null) {
		        	// A null file means writing the log failed, so there is nothing to upload.
		        	report("",filename);
		        }
			} catch (Exception ee) {
				Log.e("Youbike",ee.toString());
			}
	        // Ends the process after the upload window; otherwise a crashed thread could leave the
	        // app in a broken state.
	        System.exit(1); // kill off the crashed app
	    }
	
	
	/**
	 * Writes the stack trace, a device and app summary, user details and a logcat dump to a
	 * timestamped file in the app's private files directory, returning that file, or null if an
	 * IOException occurs.
	 */
	private File extractLogToFile(Throwable te){
	    PackageManager manager = this.getPackageManager();
	    PackageInfo info = null;
	    try {
	        info = manager.getPackageInfo (this.getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e2) {
	    	e2.printStackTrace();
	    }
	    String model = Build.MODEL;
	    // The manufacturer is added only when the model string does not already start with it,
	    // e.g. model "M1" and manufacturer "Maker" give "Maker M1".
	    if (!model.startsWith(Build.MANUFACTURER))
	        model = Build.MANUFACTURER + " " + model;

	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	    // The name is err_log_ plus the time to the second plus .rlog; onResume finds leftover
	    // logs by the .rlog suffix.
	    String fullName = "err_log_"+sdf.format(new Date())+".rlog";

	    // Extract to file.
	    File outputDir = this.getFilesDir();
	    File file = new File(outputDir, fullName);
	    Log.d("Youbike", "create error log file "+fullName);
	    InputStreamReader reader = null;
	    FileWriter writer = null;
	    try
	    {
	        // On API 15 and below the logcat output is filtered to a few tags
	    	String cmd;
	    	// The -d flag dumps the current buffer and exits, so the read loop below ends; on API
	    	// 15 and below only the listed tags are kept and all others are silenced by *:s.
	    	if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	    		cmd = "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s";
	    	} else {
	    		cmd = "logcat -d -v time";
	    	}

	        // get input stream for the logcat log spew
	        Process process = Runtime.getRuntime().exec(cmd);
	        reader = new InputStreamReader(process.getInputStream());

	        // write output stream
	        writer = new FileWriter(file);
	        // The stack trace is written first and flushed through the wrapping PrintWriter before
	        // the ### separator.
	        te.printStackTrace(new PrintWriter(writer));
	        writer.flush();
	        writer.write ("\r\n###\r\n");
	        writer.write ("Android version: " +  Build.VERSION.SDK_INT + "\n");
	        writer.write ("Device: " + model + "\n");
	        // If the package lookup failed above, the literal "(null)" is written instead of a
	        // version code.
	        writer.write ("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");
	        String phone = "";
	        String name = "";
	        String email = "";
	        
	        
	        // Each user-detail lookup has its own catch and null check, so any missing value
	        // becomes an empty string without skipping the other two.
	        try {
	        	phone = sm.getUserDetails().get("account");
	        	if (phone == null) {
	        		phone = "";
	        	}
	      } catch (Exception n) {}
	        
	        try {
	        	email = sm.getEmail();
	        	if (email == null) {
	        		email = "";
	        	}
	      } catch (Exception n) {}
	        try {
	        	name = sm.getName();
	        	if (name == null) {
	        		name = "";
	        	}
	      } catch (Exception n) {}
	        
	       
	        writer.write ("Phone: " + phone + "\n");
	        writer.write ("Name: " + name + "\n");
	        writer.write ("Email: " + email + "\n");
	        // Copies the logcat output in chunks of up to 10000 characters until read returns -1
	        // at the end of the dump.
	        char[] buffer = new char[10000];
	        while (true){
	            int n = reader.read (buffer, 0, buffer.length);
	            if (n == -1)
	                break;
	            writer.write (buffer, 0, n);
	        }

	        reader.close();
	        writer.close();
	    }
	    catch (IOException e){
	    	e.printStackTrace();
	        if (writer != null)
	            try {
	                writer.close();
	            } catch (IOException e1) {
	            }
	        if (reader != null)
	            try {
	                reader.close();
	            } catch (IOException e1) {
	            }

	        // Both streams are closed, each ignoring its own close error, before returning null; a
	        // partly written file may be left behind and is still picked up by the .rlog filter.
	        return null;
	    }

	    // Returned only after both streams are closed, so report reads complete contents.
	    return file;
	}
	
	public void regCPS(String pushid) {
		
	}
	
	/**
	 * On a background thread: gets a push registration ID, authenticates with account2 and
	 * passwd2, turns the auth result into a token, and posts that token with the phone, OS version
	 * and device ID to the logout endpoint.
	 */
	public void regLogout() {
		try {
			new Thread() {
			
				public void run() {


					try {
						String SENDER_ID = "YOUR_GCM_SENDER_ID";

						// register push notification
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(YouBikeMainActivity.this);
						// gcm.register blocks on the network, which is one reason this work runs
						// on a separate thread.
						String regid = gcm.register(SENDER_ID);
						
						Log.d("youbike", "got push ID = "+regid);
						
						ServerRequest sq = new ServerRequest("https://app01.service.example:8443/YoubikeWS/auth?APP=youbike");
						
						List<NameValuePair> nameValuePairList  = new ArrayList<NameValuePair>();
						// Both statics are read when the thread runs, so they hold whatever
						// onCreate last assigned.
						nameValuePairList.add(new BasicNameValuePair("account", account2));
						nameValuePairList.add(new BasicNameValuePair("passwd", passwd2));
						
						String listJson = sq.postRequest(nameValuePairList);
						Log.d("youbike", "auth response " + listJson);
						// A null or non-JSON response throws here and skips the rest, including
						// the logout post; the outer catch only logs it.
						JSONObject jsonObj = new JSONObject(listJson);
						String phase0 = jsonObj.getString("result");
						
						// The server's result value is passed through TWGCcrypto.UBIKEEnc together
						// with the activity, and the output is sent as the token field.
						String newPhase1 = TWGCcrypto.UBIKEEnc(phase0,YouBikeMainActivity.this);
						Log.d("youbike", "new phase 1 = " + newPhase1);
						String phase1 = newPhase1;

						String phone = "";
						try {
							phone = sm.getUserDetails().get("account");
							if (phone == null) {
								phone = "";
							}
						} catch (Exception n) {}
						
						String osVersion = android.os.Build.VERSION.RELEASE;
						
						
						ServerRequest sq1 = new ServerRequest("https://app01.service.example:8443/YoubikeWS/logout");
						
			            
			            JSONObject jsonRegister = new JSONObject();
			            
		                // The payload is serialised into a single form field named data.
		                jsonRegister.put("token", phase1);
		                jsonRegister.put("phone", phone);
		                jsonRegister.put("os_version", osVersion);
		                jsonRegister.put("os_type", "1");
		                jsonRegister.put("device_id", regid);
		                
		                
						BasicNameValuePair data = new BasicNameValuePair("data", jsonRegister.toString());
						List<NameValuePair> nameValuePairList1  = new ArrayList<NameValuePair>();
						nameValuePairList1.add(data);
						
							listJson = sq1.postRequest(nameValuePairList1);
							Log.d("youbike", "logout response " + listJson);
						
						
					} catch (Exception ee) {
						Log.d("youbike", "got push ID = error");
						ee.printStackTrace();
					}
				}
				
				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same auth-then-post sequence as regLogout, but against a different host: the auth request
	 * has no fields, the account field is the literal string shown, and os_type is "2".
	 */
	public void reg_logout() {
		try {
			new Thread() {
			
				public void run() {


					try {
						String SENDER_ID = "YOUR_GCM_SENDER_ID";

						// register push notification
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(YouBikeMainActivity.this);
						String regid = gcm.register(SENDER_ID);
						
						Log.d("youbike", "got push ID = "+regid);
						
						ServerRequest sq = new ServerRequest("http://192.168.1.16:8080/library/auth?APP=library");
						List<NameValuePair> nameValuePairList  = new ArrayList<NameValuePair>();
						
						String listJson = sq.postRequest(nameValuePairList);
						Log.d("youbike", "auth response " + listJson);
						JSONObject jsonObj = new JSONObject(listJson);
						String phase0 = jsonObj.getString("result");
						
						String newPhase1 = TWGCcrypto.UBIKEEnc(phase0,YouBikeMainActivity.this);
						Log.d("youbike", "new phase 1 = " + newPhase1);
						String phase1 = newPhase1;

						String account = "TODO"; //TODO get real account
						
						String osVersion = android.os.Build.VERSION.RELEASE;
						
						
						ServerRequest sq1 = new ServerRequest("http://192.168.1.16:8080/library/logout");
						
			            
			            JSONObject jsonRegister = new JSONObject();
			            
		                jsonRegister.put("token", phase1);
		                jsonRegister.put("account", account);
		                jsonRegister.put("os_version", osVersion);
		                jsonRegister.put("os_type", "2");
		                jsonRegister.put("device_id", regid);
		                
		                
						BasicNameValuePair data = new BasicNameValuePair("data", jsonRegister.toString());
						List<NameValuePair> nameValuePairList1  = new ArrayList<NameValuePair>();
						nameValuePairList1.add(data);
						
							listJson = sq1.postRequest(nameValuePairList1);
							Log.d("youbike", "logout response " + listJson);
						
						
					} catch (Exception ee) {
						Log.d("youbike", "got push ID = error");
						ee.printStackTrace();
					}
				}
				
				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same sequence as regPush, posting to that host's register path with os_type "2", the literal
	 * account shown, empty name and email, and region "1".
	 */
	public void reg_notification() {
		try {
			new Thread() {
			
				public void run() {


					try {
						String SENDER_ID = "YOUR_GCM_SENDER_ID";

						// register push notification
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(YouBikeMainActivity.this);
						String regid = gcm.register(SENDER_ID);
						
						Log.d("youbike", "got push ID = "+regid);
						
						ServerRequest sq = new ServerRequest("http://192.168.1.16:8080/Library/auth?APP=library");
						List<NameValuePair> nameValuePairList  = new ArrayList<NameValuePair>();
						
						String listJson = sq.postRequest(nameValuePairList);
						Log.d("library", "auth response " + listJson);
						JSONObject jsonObj = new JSONObject(listJson);
						String phase0 = jsonObj.getString("result");
						
						String newPhase1 = TWGCcrypto.UBIKEEnc(phase0,YouBikeMainActivity.this);
						Log.d("youbike", "new phase 1 = " + newPhase1);
						String phase1 = newPhase1;

						String account = "TODO";//TODO get real account
						String name = "";//TODO get real name
						
						String email ="";
						String osVersion = android.os.Build.VERSION.RELEASE;
						
						
						ServerRequest sq1 = new ServerRequest("http://192.168.1.16:8080/library/register");
						
			            
			            JSONObject jsonRegister = new JSONObject();
			            
		                jsonRegister.put("token", phase1);
		                jsonRegister.put("account", account);
		                jsonRegister.put("os_version", osVersion);
		                jsonRegister.put("os_type", "2");
		                jsonRegister.put("device_id", regid);
		                jsonRegister.put("name", name);
		                jsonRegister.put("email", email);
		                jsonRegister.put("region", "1");
		                
		                
						BasicNameValuePair data = new BasicNameValuePair("data", jsonRegister.toString());
						List<NameValuePair> nameValuePairList1  = new ArrayList<NameValuePair>();
						nameValuePairList1.add(data);
						
							listJson = sq1.postRequest(nameValuePairList1);
							Log.d("youbike", "register response " + listJson);
						
						
					} catch (Exception ee) {
						Log.d("youbike", "got push ID = error");
						ee.printStackTrace();
					}
				}
				
				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the push preference, then on a background thread gets a push ID, authenticates, builds
	 * a token and posts the full registration with user details and selected regions.
	 */
	public void regPush() {
		
		//0=disable, 1=enable
		SharedPreferences settings = this.getSharedPreferences("push",
				MODE_PRIVATE);
		// An unset preference defaults to 1, so push is treated as enabled until it is saved as 0.
		int isPush = settings.getInt("isPush", 1);
		
		try {
			new Thread() {
			
				public void run() {


					try {
						String SENDER_ID = "YOUR_GCM_SENDER_ID";

						// register push notification
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(YouBikeMainActivity.this);
						String regid = gcm.register(SENDER_ID);
						
						Log.d("youbike", "got push ID = "+regid);
						
						// The registration ID is passed to regCPS before authentication, so it
						// runs even when the auth step later fails.
						regCPS(regid);
						
						ServerRequest sq = new ServerRequest("https://app01.service.example:8443/YoubikeWS/auth?APP=youbike");
						List<NameValuePair> nameValuePairList  = new ArrayList<NameValuePair>();
						
						// The auth request sends an empty form; only the result field of the JSON
						// reply is used.
						String listJson = sq.postRequest(nameValuePairList);
						Log.d("youbike", "auth response " + listJson);
						JSONObject jsonObj = new JSONObject(listJson);
						// getString throws when result is missing, which ends the thread before
						// the register post.
						String phase0 = jsonObj.getString("result");
						
						// The derived value is what the server receives as token, not the raw
						// result.
						String newPhase1 = TWGCcrypto.UBIKEEnc(phase0,YouBikeMainActivity.this);
						Log.d("youbike", "new phase 1 = " + newPhase1);
						String phase1 = newPhase1;

						String phone = "";
						try {
							phone = sm.getUserDetails().get("account");
							if (phone == null) {
								phone = "";
							}
						} catch (Exception n) {}
						
						String name = "";
						try {
							name = sm.getName();
							if (name == null) {
								name = "";
							}
						} catch (Exception n) {}
						
						String email ="";
						try {
							email = sm.getEmail();
							if (email == null) {
								email = "";
							}
						} catch (Exception n) {}
						
						String osVersion = android.os.Build.VERSION.RELEASE;
						
						
						ServerRequest sq1 = new ServerRequest("https://app01.service.example:8443/YoubikeWS/register");
						
			            
			            JSONObject jsonRegister = new JSONObject();
			            
		                jsonRegister.put("token", phase1);
		                jsonRegister.put("phone", phone);
		                jsonRegister.put("os_version", osVersion);
		                jsonRegister.put("os_type", "1");
		                jsonRegister.put("device_id", regid);
		                jsonRegister.put("name", name);
		                jsonRegister.put("email", email);
		                jsonRegister.put("isPush", isPush+"");
		                
		                
		                // Defaults to "all"; the catch resets city only if it ended up null or
		                // empty, and a stored empty string read without error is sent as is.
		                String city = "all";
		                try {
		                	SharedPreferences setting = YouBikeMainActivity.this.getSharedPreferences("push_city",
		            				MODE_PRIVATE);
		                	city = setting.getString("list", "all");
		                } catch (Exception e) {
		                	if(city == null || city.equals("")) {
		                		city = "all";
		                	}
		                }
		                // With push turned off, region is sent as an empty string whatever cities
		                // are stored, while isPush is sent as "0".
		                if(isPush == 0) {
		                	city = "";
		                }
		                
		                jsonRegister.put("region", city);
		                
		                
						// Wrapped as the single data form field, matching the logout and other
						// register posts.
						BasicNameValuePair data = new BasicNameValuePair("data", jsonRegister.toString());
						List<NameValuePair> nameValuePairList1  = new ArrayList<NameValuePair>();
						nameValuePairList1.add(data);
						
							listJson = sq1.postRequest(nameValuePairList1);
							Log.d("youbike", "register response " + listJson);
						
						
					} catch (Exception ee) {
						Log.d("youbike", "got push ID = error");
						ee.printStackTrace();
					}
				}
				
				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Runs on every resume: decodes notification extras, fetches the city list if needed, routes a
	 * notification tap, offers stored crash logs, and starts the once-per-process version check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied here so the permit-all policy is in place on every resume, not only after
		// onCreate.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		JSONObject o = new JSONObject();
		Bundle extras = this.getIntent().getExtras();
		try {
			// With no extras, or any missing key, the exception is swallowed by the final catch
			// and the rest of the JSON is left unfilled.
			o.put("body", URLDecoder.decode(extras.getString("body"), "UTF-8"));
			o.put("title", URLDecoder.decode(extras.getString("title"), "UTF-8"));
			o.put("nid", URLDecoder.decode(extras.getString("nid"), "UTF-8"));
			o.put("link", URLDecoder.decode(extras.getString("link"), "UTF-8"));
			o.put("ntype", URLDecoder.decode(extras.getString("ntype"), "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (Exception n) {}
		try {
	        // Logs the digest from TWGCcrypto as hex; a failure is only printed and does not stop
	        // the resume.
	        byte[] bb = TWGCcrypto.getWSDigest("", this);
	        String str = Util.bytesToHex(bb);
	        Log.d("UBike", "yes got sha1 digest "+str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs only while the static list is empty, so after one successful fetch the list is
		// reused for the life of the process.
		if (city_list == null) {
			new LostCityPull().execute(new String[]{"https://app01.service.example/json_new/location.json"});
		}
		Log.d("YouBike", "main onresume");
		// A nid extra marks a launch from a notification; a non-empty link takes precedence over
		// the nid value.
		if(this.getIntent().getStringExtra("nid") != null) {
			if(!this.getIntent().getStringExtra("link").equals("")) {
				// The link extra is never removed, so this flag is what stops the browser opening
				// again on later resumes of this instance.
				if(openOnce == false) {
					openOnce = true;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getIntent().getStringExtra("link")));
		    		this.startActivity(browserIntent);
		    		
				}
			} else {
				// A nid of "-1" opens the push log screen; any other value opens that item's
				// detail screen.
				if(this.getIntent().getStringExtra("nid").equals("-1")) {
					// Removed so a later resume with the same intent does not switch screens
					// again.
					this.getIntent().removeExtra("nid");
					new Thread() {
			    		public void run() {
			    			try {
			    				// The 200 ms delay gives the menu views time to be in place before
			    				// the lookup below.
			    				Thread.sleep(200);
			    			} catch (InterruptedException e) {
			    				e.printStackTrace();
			    			}
			    			
			    			YouBikeMainActivity.this.runOnUiThread(new Runnable() {

			    				@Override
			    				public void run() {
			    					// Assumes the menu_frame_two layout nests a FrameLayout whose
			    					// first child is the ListView; a different layout makes this
			    					// cast fail.
			    					ListView lc = (ListView) ((FrameLayout) (( FrameLayout ) YouBikeMainActivity.this.findViewById( R.id.menu_frame_two)).getChildAt(0)).getChildAt(0);
			    					YouBikeMainActivity.this.switchIcon(15, lc);
			    					YouBikeMainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new PushLogActivity()).commit();
			    				}});
			    		}
			    	}.start();
			    	// Returns early, so this resume skips the crash-log prompt and the version
			    	// check.
			    	return;
				} else {
					Intent intent = new Intent(this, NewsDetailActivity.class);
					intent.putExtra("nid", this.getIntent().getStringExtra("nid"));
					// The extra is removed before the detail screen starts, so returning here does
					// not reopen it.
					this.getIntent().removeExtra("nid");
					this.startActivity(intent);
				}
			}
		}
		
    	try {
			File outputDir = this.getFilesDir();
			FilenameFilter filter = new FilenameFilter() {
				  
		            public boolean accept(File dir, String name) { 
		                return name.endsWith(".rlog");
		            }
		        };
			// Picks up every leftover log, including any not removed after an earlier upload or a
			// failed write.
			final File[] file = outputDir.listFiles(filter);
			Log.d("Files", "Size: "+ file.length);
			// The dialog appears only when at least one .rlog file exists.
			if (file != null && file.length > 0) {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
				MyAlertDialog.setTitle("上次閃退回報");
				MyAlertDialog.setMessage("抱歉！因不明因素，導致您操作失敗。您可以輸入剛才使用狀況，提供我們做為改善的依據，謝謝！");
				final EditText input = new EditText(this);
				MyAlertDialog.setView(input);
				
				// One listener serves both buttons: OK uploads every file with the text typed in
				// the box, each upload blocking for up to one second, and Cancel deletes every
				// file.
				android.content.DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							for (int i = 0; i < file.length; i++)
							{
								if (which == DialogInterface.BUTTON_POSITIVE) report(input.getText().toString(),file[i]);
								else file[i].delete(); // declined: nothing is sent, and the log is not offered again
								
							}
						}catch(Exception ttt) {
							ttt.printStackTrace();
						}
					}

				};
				
				MyAlertDialog.setNegativeButton(R.string.cancel,OkClick);
		        MyAlertDialog.setPositiveButton(R.string.ok,OkClick);	        
		        // Not cancelable, so the user must press one of the two buttons and the files are
		        // either sent or deleted.
		        MyAlertDialog.setCancelable(false);
		        MyAlertDialog.show();
			}
		} catch (Exception mm) {
			mm.printStackTrace();
		}  
		
		// The flag is set inside the thread as soon as it starts, so a failed check is not retried
		// in this process.
		if (notified == false) {
			//check version
			new Thread() {
				
				public void run() {
			

					try
					{
						// Set before the request, so parallel resumes starting at the same moment
						// are the only way a second check could begin.
						notified = true;
						ServerRequest sq = new ServerRequest("http://app01.service.example/app_version.php");
						String s = android.os.Build.VERSION.RELEASE;
							
				            List<NameValuePair> nameValuePairList  = new ArrayList<NameValuePair>();
							String resppost = sq.postRequest(nameValuePairList);
					
							Log.d("youbike", "android version response "+resppost);
							JSONObject jsonObj = new JSONObject(resppost);
			            	
			            	String version = jsonObj.getString("android_version");
							String current_version = "";
						    try {
						            PackageInfo pInfo = YouBikeMainActivity.this.getPackageManager().getPackageInfo(YouBikeMainActivity.this.getPackageName(), 0);
						            current_version = pInfo.versionName;

						    } catch (PackageManager.NameNotFoundException e) {
						    	e.printStackTrace();
						    }
						    long  current_version_number = 0;
						    long  version_number = 0;
						    // Each dot-separated part is scaled by 100 to the power of its
						    // distance from the end, e.g. "2.1.5" gives 2*10000 + 1*100 + 5 =
						    // 20105.
						    String[] arr = version.split("\\.");
						    for (int z=0; z<arr.length; z++) {
						    	version_number = version_number + (Integer.parseInt(arr[z])* ((int) Math.pow(100, arr.length - z - 1)));
						    }
						    String[] current_arr = current_version.split("\\.");
						    for (int z=0; z<current_arr.length; z++) {
						    	current_version_number = current_version_number + (Integer.parseInt(current_arr[z])* ((int) Math.pow(100, current_arr.length - z - 1)));
						    }
						    Log.d("youbike", "android version check "+current_version_number+"  "+version_number);
						    
						    // With the installed "2.1.4" at 20104 and the server's "2.1.5" at
						    // 20105, the update dialog is shown on the main thread; OK opens the
						    // store listing.
						    if (current_version_number < version_number ) {
						    	YouBikeMainActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(YouBikeMainActivity.this);
										MyAlertDialog.setTitle("通知");
										MyAlertDialog.setMessage("有新版本，請至Play Store 更新");
										android.content.DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Log.d("youbike", "檢查更新按下了 "+which);
										if (which == DialogInterface.BUTTON_POSITIVE) {
											Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tw.com.garvalia.youbike"));
								    		YouBikeMainActivity.this.startActivity(browserIntent);
										}
									}

								};
								
								MyAlertDialog.setNegativeButton(R.string.cancel, OkClick);
						        MyAlertDialog.setPositiveButton(R.string.ok, OkClick);	        
						        MyAlertDialog.setCancelable(false);
						        MyAlertDialog.show();
								}
						    	});
						    }

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			}.start();
		}
	}
	
	
	
}
