// Stand-in for Google Play services (no Play services app exists on this host), written for this
// project. The fused location API hands requests on to Android's own LocationManager, on every
// enabled provider but the passive one, so a location set on the device reaches the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {
		private final Map<LocationListener, android.location.LocationListener> requests =
				new HashMap<LocationListener, android.location.LocationListener>();

		/**
		 * Never checks that the client is connected, where the library throws
		 * IllegalStateException.
		 */
		public synchronized void requestLocationUpdates(GoogleApiClient client,
				LocationRequest request, final LocationListener listener) {
			removeLocationUpdates(client, listener);
			android.location.LocationListener deviceListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			LocationManager manager = locationManager(client);
			// Each enabled provider delivers its own fixes, so one listener can get GPS and
			// network fixes interleaved rather than one fused stream.
			for (String provider : manager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					manager.requestLocationUpdates(provider, request.interval,
							request.smallestDisplacement, deviceListener);
				}
			}
			requests.put(listener, deviceListener);
		}

		public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener deviceListener = requests.remove(listener);
			if (deviceListener != null) {
				locationManager(client).removeUpdates(deviceListener);
			}
		}

		private static LocationManager locationManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
