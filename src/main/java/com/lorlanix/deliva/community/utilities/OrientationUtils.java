package com.lorlanix.deliva.community.utilities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class OrientationUtils {
    private OrientationUtils() {
    } 

    public static void lockOrientationLandscape(Activity activity) {
        // Stop the screen orientation changing during an event
        activity
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void lockOrientationPortrait(Activity activity) {
        // Stop the screen orientation changing during an event
        activity
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Pins the activity to its current orientation, including the reverse variants, so rotating
     * the device does not change it.
     */
    public static void lockOrientation(Activity activity) {

        int currentOrientation = activity.getResources().getConfiguration().orientation;
        int rotation = ((WindowManager) activity
                .getSystemService(Activity.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        // Rotations 0/90 map landscape to the normal orientation and 180/270 to the reverse one.
        // Portrait is normal at 0 and 270 (a landscape-natural device held upright) and reverse
        // at 90 and 180. An orientation that is neither portrait nor landscape leaves the request
        // unchanged.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(rotation == Surface.ROTATION_0
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(rotation == Surface.ROTATION_180
                            ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
        }
    }

    /**
     * Hands orientation back to the user's rotation setting; call this after any lock.
     */
    public static void unlockOrientation(Activity activity) {
        // Unlock screen orientation
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
