// Stand-in for Google Play services' GoogleCloudMessaging: registers this install under an id made
// once and kept in the app's preferences, and reads a received message's type.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String PREFS = "gcm_stand_in";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new object per call, unlike the library's shared instance.
		return new GoogleCloudMessaging(context);
	}

	/** The same id for every call and sender on this install. */
	public String register(String... senderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = prefs.getString("registration_id", null);
			if (id == null) {
				id = "APA91" + UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("registration_id", id).commit();
			}
			return id;
		}
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
