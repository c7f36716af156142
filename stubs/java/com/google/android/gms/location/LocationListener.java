// Stand-in for Google Play services (no Play services app exists on this host), written for this
// project: receives the fixes that LocationServices.FusedLocationApi hands on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
