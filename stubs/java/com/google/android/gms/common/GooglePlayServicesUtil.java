// Stand-in for Google Play services (no Play services app exists on this host), written for this
// project. The stand-in classes are the service themselves, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error can be fixed by the user: the stand-in has no app to install or update. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/**
	 * Gives a plain message only, where the library's dialog offers to install or update.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode).create();
	}
}
