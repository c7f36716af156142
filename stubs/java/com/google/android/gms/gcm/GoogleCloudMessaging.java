// Stand-in for Google Play services' GCM client (served nowhere), written for this project.
// register gives a registration id made once per app install from a random UUID and kept in
// the app's own SharedPreferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String PREFS = "com.google.android.gms.gcm";
	private static final String KEY_REGISTRATION_ID = "registrationId";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Ignores senderId and never throws, unlike the library, which registers over the network and
	 * throws IOException on failure.
	 */
	public synchronized String register(String senderId) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String regId = prefs.getString(KEY_REGISTRATION_ID, null);
		if (regId == null) {
			regId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_REGISTRATION_ID, regId).commit();
		}
		return regId;
	}
}
