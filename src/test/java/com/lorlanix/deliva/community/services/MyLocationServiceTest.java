/*
 * Starts MyLocationService under Robolectric, feeds it simulated GPS fixes through the shadow
 * LocationManager, and reads back the latitude that AppInstance stores. A fix given after the
 * service is destroyed must leave that latitude unchanged, which shows the service stopped
 * listening.
 */
package com.lorlanix.deliva.community.services;

import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.lorlanix.deliva.community.AppInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyLocationServiceTest {

    /**
     * Elapsed realtime in nanoseconds of the last fix; from zero it goes to 20 s for the first
     * fix, then 40 s for the second.
     */
    private long at;

    private void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(106.7215);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(at += 20000000000L); // past the 10 s the service asks between fixes
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        waitFor(() -> true);
    }

    @Test
    public void theServiceTakesFixesUntilItIsStopped() {
        ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
        fix(10.7297);
        assertEquals(10.7297, AppInstance.getInstance().getmLocation().getLatitude(), 0);

        service.destroy();
        // 10.73 differs from the first fix, so the next assert fails if updates still arrive after
        // destroy.
        fix(10.73);
        assertEquals(10.7297, AppInstance.getInstance().getmLocation().getLatitude(), 0);
    }
}
