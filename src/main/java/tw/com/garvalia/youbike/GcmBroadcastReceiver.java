/*
 * Turns incoming push messages into a system notification that opens YouBikeMainActivity.
 * onReceive accepts only regular messages with a non-empty extras bundle. It builds one JSONObject
 * either from a "data" key holding JSON text or from separate URL-encoded fields. sendNotification
 * then reads nid, ntype, link, title and body from that object, posts the notification, and calls
 * _refresh on the static pushActivity when that field is set.
 */
package tw.com.garvalia.youbike;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	private static final String TAG = "GcmBroadcastReceiver";
	
	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Static, so every receiver call sees the same value; here only its _refresh is invoked, and
	 * only when it is non-null.
	 */
	public static PushLogActivity pushActivity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		setResultCode(Activity.RESULT_OK);
		Bundle bundle = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);
		if (!bundle.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				try {
					Log.i(TAG, bundle.toString());
					
					if (bundle.containsKey("data")) {
						JSONObject msg = new JSONObject(bundle.getString("data"));
						sendNotification(context, msg);
					}
					else {					
						// 各欄位分開傳送，需先 URL 解碼
						JSONObject msg = new JSONObject();
						msg.put("body", URLDecoder.decode(bundle.getString("body"),"UTF-8"));
						msg.put("title", URLDecoder.decode(bundle.getString("title"),"UTF-8"));
						msg.put("nid", URLDecoder.decode(bundle.getString("nid"),"UTF-8"));
						msg.put("link", URLDecoder.decode(bundle.getString("link"),"UTF-8"));
						msg.put("ntype", URLDecoder.decode(bundle.getString("ntype"),"UTF-8"));
						
						sendNotification(context, msg);
					}
				} catch (Exception e) {
					// Any failure while parsing or decoding is logged, and the message is dropped
					// without a notification.
					e.printStackTrace();
				}				
			}
		}
	}
	
	// Put the message into a notification and post it.
	
	private void sendNotification(Context c, JSONObject msg) {		
		Log.d(TAG, "notify>>"+msg+","+c);
		mNotificationManager = (NotificationManager)
				c.getSystemService(Context.NOTIFICATION_SERVICE);

		String nid  = "";
		String ntype = "";
		String link = "";
		try {
			// The three reads share one try, so the first missing key leaves that value and every
			// later one at "". For example, with no "ntype" the link stays empty too.
			nid =  msg.getString("nid");
			ntype = msg.getString("ntype");
			link = msg.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent main;
		// Only ntype "1" forwards the real nid; any other type, including a missing one, sends
		// "-1".
		if(ntype.equals("1")){
			main = new Intent(c, YouBikeMainActivity.class);
			main.putExtra("nid",  nid);
		}else{
			main = new Intent(c, YouBikeMainActivity.class);
			main.putExtra("nid",  "-1");
		}
		main.putExtra("link", link);
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
        try {
        		main.setAction("gcm");
            // The fixed request code and FLAG_UPDATE_CURRENT make every push reuse one
            // PendingIntent, whose extras are replaced by the latest message's nid and link.
            PendingIntent contentIntent = PendingIntent.getActivity(c, 
            			NOTIFICATION_ID, main, PendingIntent.FLAG_UPDATE_CURRENT);   	
            
            NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(c)
            			.setAutoCancel(true)
            			.setDefaults(Notification.DEFAULT_ALL)
                		.setSmallIcon(R.drawable.ic_launcher)
		                .setContentTitle(msg.getString("title"))
		                .setContentText(msg.getString("body"));
            
            mBuilder.setContentIntent(contentIntent);
            // A fixed NOTIFICATION_ID means each new push replaces the previous notification
            // instead of adding another. A missing title or body throws before this line, and
            // nothing is posted.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
            
        } catch (Exception exp) {
        		exp.printStackTrace();
        }
        
       
        if(pushActivity!=null)
        		pushActivity._refresh();
	}
}
