/*
 * Handles the platform download-complete broadcast. It queries DownloadManager by reflection for
 * the finished download, opens the package installer for APK files, and when an app-private file
 * matches the download id through CacheFileFilter, decrypts its JSON with CryptoManager, reports a
 * download-completed event and deletes the file. Exceptions are logged, not rethrown.
 */
package com.ixmebex.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ixmebex.sdk.Constants;
import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.controller.CryptoManager;
import com.ixmebex.sdk.controller.EventReporter;
import com.ixmebex.sdk.model.entity.Event;
import com.ixmebex.sdk.utils.AdResourceUtil;
import com.ixmebex.sdk.utils.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCompleteReceiver extends BroadcastReceiver {
	
	/**
	 * Seven days in seconds: 604800.
	 */
	private final int cacheTtlSeconds = 60 * 60 * 24 * 7;
	
	
	/**
	 * Parses a yyyyMMddHHmmss time and returns false only when it is under seven days old;
	 * unparsable input counts as expired. E.g. three days ago gives 259200 s < 604800, so not
	 * expired; a future time gives a negative age and is also not expired.
	 */
	final boolean isExpired(String saveTime){
		boolean result = true;
		try {
			SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmmss");
			Date time = form.parse(saveTime);
			long ttl = new Date().getTime() - time.getTime();
			if(ttl / 1000 < cacheTtlSeconds){
				result = false;
			}
		} catch (ParseException e) {
			
		}
		return result;
	}
	
	/**
	 * Runs only when reporting is on and json is non-empty; maps keys aid, bid, cid, contid and
	 * index to the event ids, adds optional message and ext text and the current millis, then
	 * hands the event to EventReporter. Malformed JSON is printed and dropped.
	 */
	private void reportCachedEvent(String json){
		if (AdManager.HAS_REPORT && !TextUtils.isEmpty(json))
		{
			try {
				JSONObject obj = new JSONObject(json);
				Event.EventBody eb = new Event.EventBody();
				eb.eventType = Constants.EventType.DOWNLOAD_COMPLETED;
				eb.adId = AdResourceUtil.getJsonId(obj, "aid");
				eb.biddingId = AdResourceUtil.getJsonId(obj, "bid");
				eb.creativeId = AdResourceUtil.getJsonId(obj, "cid");
				eb.mediaId = AdResourceUtil.getJsonId(obj, "contid");
				eb.mediaIndex = AdResourceUtil.getJsonId(obj, "index");
				eb.timeStamp = String.valueOf(System.currentTimeMillis());
				eb.msg = AdResourceUtil.optJsonText(obj, "message");
				eb.extMessage = AdResourceUtil.optJsonText(obj, "ext");
				EventReporter.getInstance().report(eb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
						
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// DownloadManager exists from API 9 and is reached by reflection, so the class needs no
		// compile-time reference to it.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.GINGERBREAD) {// 9
			try {
				String action = intent.getAction();
				Class<?> classz = getClass().getClassLoader().loadClass("android.app.DownloadManager");

				if (classz.getField("ACTION_DOWNLOAD_COMPLETE").get(null).toString().equals(action)) {
					Object dm = context.getSystemService(Context.DOWNLOAD_SERVICE);
					// Defaults to 0 when the extra is missing.
					Long downId = intent.getLongExtra(classz.getField("EXTRA_DOWNLOAD_ID").get(null).toString(), 0);

					Class<?> queryz = getClass().getClassLoader().loadClass("android.app.DownloadManager$Query");
					Object queryObj = queryz.newInstance();
					Method stObj = queryz.getMethod("setFilterById", long[].class);
					stObj.invoke(queryObj, new long[] { downId });
					Method queryMethod = classz.getMethod("query", queryz);
					Cursor cursor = (Cursor) queryMethod.invoke(dm, queryObj);
					// Only the first row is read; the cursor is closed afterwards.
					if (cursor.moveToFirst()) {
						int status = cursor.getInt(cursor.getColumnIndex(classz.getField("COLUMN_STATUS").get(null).toString()));
						String filePath = cursor.getString(cursor.getColumnIndex(classz.getField("COLUMN_LOCAL_URI").get(null).toString()));
						cursor.getString(cursor.getColumnIndex(classz.getField("COLUMN_URI").get(null).toString()));
						String fileType = cursor.getString(cursor.getColumnIndex(classz.getField("COLUMN_MEDIA_TYPE").get(null).toString()));
						// Success opens the installer for APKs; failure is only logged; other
						// statuses are ignored.
						if(status == classz.getField("STATUS_SUCCESSFUL").getInt(null)){
							LogUtil.LOG_D(this, "download is done.  Uri = "+filePath);
							if(fileType.equals("application/vnd.android.package-archive")){
								Intent installIntent = new Intent(Intent.ACTION_VIEW);
								installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								installIntent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
								context.startActivity(installIntent);   
							} 
							File fileDir = context.getFilesDir();
							File[] files = fileDir.listFiles();
							for (int i = 0; i < files.length; i++) {
								files[i].getName();
							}
							if(fileDir.exists()){
								// Takes the first matching name, reads the whole file in 1 KB
								// chunks, decrypts and reports it, then deletes the file.
								String[] strs = fileDir.list(new CacheFileFilter(this, context, downId));
								if (strs.length > 0) {
									FileInputStream is = context.openFileInput(strs[0]);
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									byte[] buff = new byte[1024];
								    int len = 0; 
									while((len = is.read(buff)) != -1){
										bos.write(buff, 0, len);
									}
									bos.flush();
									bos.close();
									is.close();							
									String json = new String(CryptoManager.getInstance().decrypt(bos.toByteArray()));
									if (!TextUtils.isEmpty(json))
									{
										reportCachedEvent(json);
									}
									File cacheFile = context.getFileStreamPath(strs[0]);
									cacheFile.delete();
								}
								
							}
						} else if(status == classz.getField("STATUS_FAILED").getInt(null)){
							LogUtil.LOG_D(this, "download file fail");
						}
					}
					cursor.close();

				}
			} catch (Exception e) {
				LogUtil.LOG_E(this, "AdCompleteReceiver error : " + e.toString());
			}
		}
	}

}
