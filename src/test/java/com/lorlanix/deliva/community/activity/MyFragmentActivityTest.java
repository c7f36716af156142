/*
 * Tests the tab screen after a full first run and a customer sign-in. One test feeds a GPS fix
 * into the shadow LocationManager and reads what the app publishes to the MQTT broker. It then
 * checks that the screen stops and resumes location updates with its lifecycle. The other test
 * sends push broadcasts with different command numbers and checks the screen or intent each
 * dialog's button leads to. Both wait on outcomes instead of assuming they are immediate.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static com.lorlanix.deliva.community.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.services.MQTTservice;

import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentActivityTest {

    @Test
    public void aLocationSetOnTheDeviceReachesTheBrokerAsThePublishedJson() throws Exception {
        communitySynced();
        String email = customerSignedIn();
        // The host's part: Android creates the started service and hands its binder to bindService.
        MQTTservice mqtt = Robolectric.buildService(MQTTservice.class).create().get();
        // The binding goes to the service built above, so the app's bindService call receives this
        // instance's binder and its publishing runs in this test.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MQTTservice.class), mqtt.onBind(new Intent()));
        LinkedBlockingQueue<JSONObject> published = new LinkedBlockingQueue<>();
        // A separate client with its own generated id subscribes before the tab screen starts, so
        // no report is missed. The callback parses each payload as UTF-8 JSON into the queue.
        MqttClient broker = new MqttClient(app().getString(R.string.mqtt_broker_url), MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        broker.subscribe("geodata/customer/command/updateLocation", (topic, message) -> published.add(new JSONObject(new String(message.getPayload(), "UTF-8"))));

        // The controller is kept so the same screen can later be paused, stopped and started
        // again.
        ActivityController<TabFragmentActivity> tabs = Robolectric.buildActivity(TabFragmentActivity.class).setup();
        waitFor(() -> true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.7297);
        here.setLongitude(106.7215);
        here.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager, which is how the screen's location request receives it.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(here);

        JSONObject[] report = new JSONObject[1];
        // Each pass polls at most one message. A report whose username is not this user's keeps
        // the earlier match, and the wait ends only when a matching report carries the new
        // latitude.
        waitFor(() -> {
            JSONObject next = published.poll();
            // This device's report: other runs may publish to the same broker.
            report[0] = next == null || !email.toLowerCase().equals(next.optString("username")) ? report[0] : next;
            return report[0] != null && report[0].optJSONObject("location").optDouble("lat") == 10.7297;
        });
        // The client is disconnected before the assertions, so a failed check does not leave it
        // connected.
        broker.disconnect();
        assertEquals(106.7215, report[0].getJSONObject("location").getDouble("lng"), 0);
        // The report must also carry 3 first in communityIds and Android as os.
        assertEquals(3, report[0].getJSONArray("communityIds").getInt(0));
        assertEquals("Android", report[0].getString("os"));

        // Stopped, the screen takes no more fixes; started again, it does.
        tabs.pause().stop();
        // The copy constructor keeps the provider and time, so only the latitude and elapsed time
        // differ from the first fix.
        Location later = new Location(here);
        later.setLatitude(10.73);
        later.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + 20000000000L); // past the 10 s asked between fixes
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(later);
        waitFor(() -> true);
        // The app's stored location still holds the first latitude, which shows the stopped screen
        // ignored the new fix.
        assertEquals(10.7297, AppInstance.getInstance().getmLocation().getLatitude(), 0);
        tabs.start().resume();
        waitFor(() -> true);
        // The same later fix is sent again after resume, and this time it reaches AppInstance.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(later);
        waitFor(() -> AppInstance.getInstance().getmLocation().getLatitude() == 10.73);
    }

    /** A push as Google Play services sends it, holding the permission the receiver asks for; returns the dialog it shows. */
    private static AlertDialog push(String message) {
        // The permission is granted before sending, so that the ordered broadcast is delivered to
        // the app's push receiver.
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The category is the app's package and the JSON travels in the message extra. The idle
        // runs the receiver, whose dialog the latest-dialog lookup then returns.
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.lorlanix.deliva.community").putExtra("message", message), null);
        waitFor(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pushesOpenTheOrdersTheAlertTheLinkAndTheSyncOfAnUpdatedMenu() {
        communitySynced();
        customerSignedIn();
        TabFragmentActivity tabs = start(TabFragmentActivity.class);
        // Discards one started intent so that waitForStarted below sees only the starts the pushes
        // cause.
        nextStarted();

        // Command 4's neutral button opens the orders fragment, whose title must read MyOrder.
        push("{\"command\":4,\"pushMessage\":\"Your order is ready\"}").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> tabs.myOrdersFragment != null && tabs.myOrdersFragment.isVisible());
        TextView title = tabs.myOrdersFragment.getView().findViewById(R.id.txt_title);
        assertEquals(tabs.getString(R.string.MyOrder), title.getText().toString());
        // While the orders show, the next status push turns them to the order history, fetched anew.
        push("{\"command\":5,\"pushMessage\":\"Your order is on its way\"}").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The reload flag clearing marks the history fetch as done; only then is the title checked
        // for OrderHistory.
        waitFor(() -> !AppInstance.getInstance().isNeedToLoadSubmittedOrders());
        assertEquals(tabs.getString(R.string.OrderHistory), title.getText().toString());

        // Command 6 only shows its text, and no button is pressed.
        assertEquals("Road works on Friday", String.valueOf(shadowOf(push("{\"command\":6,\"pushMessage\":\"Road works on Friday\"}")).getMessage()));
        push("{\"command\":8,\"pushMessage\":\"See the new menu\",\"link\":\"community.example/menu\"}").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent view = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://community.example/menu", view.getDataString());

        // Command 1 carries restaurant and menu ids. Its dialog shows the push text, and its
        // button starts SyncDataActivity with those ids and the update flag.
        AlertDialog menuUpdate = push("{\"command\":1,\"restaurantId\":101,\"menuId\":11,\"pushMessage\":\"New dishes\"}");
        assertEquals("New dishes", String.valueOf(shadowOf(menuUpdate).getMessage()));
        menuUpdate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent sync = waitForStarted();
        assertEquals(SyncDataActivity.class.getName(), sync.getComponent().getClassName());
        assertTrue(tabs.isFinishing()); // the sync opens new tabs with the new menu
        assertEquals(true, sync.getBooleanExtra("isUpdateMenuRestaurant", false));
        assertEquals(101, sync.getIntExtra("restaurantId", 0));
        assertEquals(11, sync.getIntExtra("menuId", 0));
    }
}
