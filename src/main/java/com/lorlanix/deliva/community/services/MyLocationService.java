/*
 * Runs as a started service that keeps publishing the device's location and battery level over
 * MQTT. On creation it starts MQTTservice, listens for battery broadcasts and sets an alarm that
 * re-delivers a start to itself every 10 seconds. Each start binds to MQTTservice and asks for
 * location updates from the network provider, or from GPS if network is off. If a location is
 * already stored in AppInstance and a connection exists, it builds a JSON payload and sends it
 * through the bound Messenger. Fixes arrive asynchronously through onLocationChanged into
 * AppInstance, so each publish uses a location stored by an earlier update.
 */
package com.lorlanix.deliva.community.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationService extends Service implements LocationListener{
	private LocationManager locationManager;
	private AlarmManager alarm;
	private PendingIntent pintent;
	private SharedPreferences prefs;
	/**
	 * Set only when the binding callback runs; publishMessage silently drops its message while
	 * this is still null.
	 */
	private Messenger service = null;
	private Intent mqttService = null;
	/**
	 * Last EXTRA_LEVEL value seen; stays 0 until the first battery broadcast arrives.
	 */
	private int level = 0;
	public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    };
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("com.lorlanix.deliva.DelivaPrefs", Context.MODE_PRIVATE);
		// The field starts out null, so every creation of this service starts MQTTservice.
		if(mqttService == null) 
		{
			mqttService = new Intent(this, MQTTservice.class);
			startService(mqttService);
		}
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
		// level right away.
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		Intent alarmIntent = new Intent(this, MyLocationService.class);
		pintent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
		alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// First run is immediate, then every 10000 ms; each firing calls onStart again, which
		// drives the periodic publishing.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 10000, pintent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryInfoReceiver);
		// Cancelling the same PendingIntent stops the alarm from restarting this service after it
		// is destroyed.
		alarm.cancel(pintent);
		unbindService(serviceConnection); 
		if (locationManager != null) {
			// Removes the listener registered by either location task.
			locationManager.removeUpdates(this);
		}
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Flags 0 does not create MQTTservice; the binding relies on the startService call in
		// onCreate.
		bindService(new Intent(this, MQTTservice.class), serviceConnection, 0); 
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
	        boolean networkIsEnabled = locationManager
	                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	        boolean gpsIsEnabled = locationManager
	        		.isProviderEnabled(LocationManager.GPS_PROVIDER);

	        // Network is preferred over GPS; with neither enabled, no updates are requested and
	        // only an older stored location can be published.
	        if (networkIsEnabled) {
	        	GettingNetworkLocationAsyncTask task = new GettingNetworkLocationAsyncTask();
	        	task.execute();
	        } else if (gpsIsEnabled) {
	        	GettingGPSLocationAsyncTask task = new GettingGPSLocationAsyncTask();
	        	task.execute();
	        }
	    }
		// This checks the location stored by earlier updates, not the one just requested, which
		// arrives later.
		if((AppInstance.getInstance().getmLocation() != null) && NetworkUtility.hasConnection(this)) {
			publishMessage();
		}
	}
	
	/**
	 * Registers this service for GPS updates at most every 10000 ms with no minimum distance;
	 * onPreExecute runs on the main thread.
	 */
	private class GettingGPSLocationAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			locationManager.requestLocationUpdates(
	        		LocationManager.GPS_PROVIDER,
	        		10000,
	        		0, MyLocationService.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only reports whether a location is stored yet; onPostExecute does nothing with it.
			return AppInstance.getInstance().getmLocation() != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
		}
	}
	/**
	 * Same as the GPS task, but registers for network-provider updates.
	 */
	private class GettingNetworkLocationAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			locationManager.requestLocationUpdates(
	                LocationManager.NETWORK_PROVIDER,
	                10000,
	                0, MyLocationService.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return AppInstance.getInstance().getmLocation() != null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service is only driven by start intents.
		return null;
	}
	@Override
	public void onLocationChanged(Location location) {
		// Stores the fix in the AppInstance singleton that onStart checks and publishMessage
		// reads.
		AppInstance.getInstance().setmLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
	
	/**
	 * Builds the location payload and hands it to MQTTservice as a PUBLISH message.
	 */
	private void publishMessage() {
		UserInfo currentLoginUserInfo = null;
		try {
			// Parses the stored customerInfo JSON; if it is missing, empty, "null" or invalid,
			// username stays empty.
			if(!StringUtilities.isStringIsNullOrEmpty(prefs.getString("customerInfo", "")))
				currentLoginUserInfo = JSONParser.parseJSONObjectToUserInfo(new JSONObject(prefs.getString("customerInfo", "")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String username = "";
		JSONArray communityIds = new JSONArray();
		// The community id list always holds the single value 3.
		communityIds.put(3);
		if(currentLoginUserInfo != null)
			username = currentLoginUserInfo.getEmail();
		long time = Calendar.getInstance().getTimeInMillis();
		JSONObject location = new JSONObject();
		try {
			// getmLocation is non-null here because onStart checks it before calling.
			location.put("lat", AppInstance.getInstance().getmLocation().getLatitude());
			location.put("lng", AppInstance.getInstance().getmLocation().getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject message = new JSONObject();
		try {
			message.put("username", username.toLowerCase());
			// Falls back to an empty token when CommunityRegId is not stored.
			message.put("deviceToken", prefs.getString("CommunityRegId", ""));
			message.put("time", time);
			message.put("battery", level);
			message.put("appType", getString(R.string.app_name));
			message.put("os", "Android");
			message.put("location", location);
			message.put("communityIds", communityIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Bundle data = new Bundle();
		data.putCharSequence("topic", "geodata/customer/command/updateLocation");
		data.putCharSequence("message", message.toString());
		// The topic and JSON text travel in the data Bundle; replyTo is null, so no reply is
		// expected.
		Message msg = Message.obtain(null, MQTTservice.PUBLISH);
		msg.setData(data);
		msg.replyTo = null;
		try {
			// Sends only once the binding has completed.
			if(service != null)
			service.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Wraps the binder so publishMessage can send Messages to MQTTservice.
			service = new Messenger(binder);
		}
	};
}
