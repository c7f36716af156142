// Stand-in for Google Play services (no Play services app exists on this host), written for this
// project: the connection result code that MyFragmentActivity compares.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
