// Stand-in for Google Play services (no Play services app exists on this host), written for this
// project: the settings of a location request. Android's LocationManager uses the interval and
// the smallest displacement; it has no fastest interval or priority, so those are accepted
// and have no effect.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Defaults to 0 ms, where the library's request starts at one hour.
	 */
	long interval;
	float smallestDisplacement;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}
}
