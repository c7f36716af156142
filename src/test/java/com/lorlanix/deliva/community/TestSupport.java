/*
 * Shared static helpers for the Robolectric tests. They start activities, pump the main looper
 * until a condition holds, and read the app's preferences, database and dialogs. They also call
 * the API and mail servers directly to set up or check state. The higher-level helpers build on
 * each other: communitySynced calls adminSignedIn, which calls freshProcess, which calls settled.
 * As a result each scenario begins with no leftover tasks or singletons from an earlier test.
 * Nearly every wait goes through waitFor, which holds the only repeated idling and the only
 * timeout.
 */
package com.lorlanix.deliva.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorlanix.deliva.community.activity.SelectLanguageActivity;
import com.lorlanix.deliva.community.activity.SyncDataActivity;
import com.lorlanix.deliva.community.activity.UserLoginActivity;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Runs the app's own screens the way a user reaches them, against the stand-in servers
 * (stubs/start). AsyncTasks run on real threads; their results come back through the main looper,
 * which these helpers drive.
 */
public final class TestSupport {

    /**
     * Only the static members are meant to be used.
     */
    private TestSupport() {
    }

    /**
     * Robolectric's TabHost shadow keeps no tab views; these give the real TabHost code back (test
     * host only). robolectric.properties names them for every test, so that no test runs under a
     * shadow map that an earlier one changed.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // The name must match the app's own preferences file, or every read here sees an empty
        // store.
        return app().getSharedPreferences("com.lorlanix.deliva.DelivaPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (background tasks included); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is computed once, so the 20 s cover the whole wait rather than each pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs everything already posted, including AsyncTask results that
            // background threads queued. So waitFor(() -> true) means run the main looper once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last pass still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The sleep lets background threads progress between idles; an interrupt becomes
                // an unchecked failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Builds, creates, starts and resumes an activity, with the main looper idled. */
    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives create, start, postCreate, resume and visible in order; the extra idle
        // runs what those callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns from the shadow's queue, so calling it also
        // discards that start for later callers.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts. */
    public static Intent waitForStarted() {
        // A one-element array carries the value out of the lambda, which can capture only
        // effectively final locals. The intent polled on the pass that succeeds is the one
        // returned.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Runs the main looper until the app's queued background tasks and their results on the main thread are done. */
    public static void settled() {
        AtomicBoolean done = new AtomicBoolean();
        // The marker task joins the end of the serial executor's queue, so it runs only after
        // every AsyncTask queued before it. Each of those has posted its result to the main looper
        // by then, and the final idle runs those results.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        waitFor(() -> true);
    }

    public static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** Taps a list row as a user does and runs the main looper. */
    public static void tap(ListView list, int position) {
        // performItemClick with a null view and an id equal to position calls the list's item
        // click listener as a tap would. The idle then runs what the listener posted.
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    /** The message of the alert dialog shown last, while it shows (a progress dialog counts too). */
    public static String alertShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no alert was ever shown and when the last one was dismissed.
        // String.valueOf turns a null message into the text null.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A new app process on a device as the admin login leaves it: the admin's restaurant id kept. */
    public static void adminSignedIn() {
        // Earlier tasks and singletons are cleared before any pref is written, so nothing left
        // over can overwrite restaurantId afterwards.
        freshProcess();
        // The host's part: a device has its external storage mounted (the community logo is saved there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // commit writes synchronously, so the screen started next already sees the id.
        prefs().edit().putString("restaurantId", "101").commit();
    }

    /**
     * First run through the app's own screens: the language screen downloads the languages and the
     * community (restaurants, payment methods, districts), English is picked, then the menus are
     * synced into the database by SyncDataActivity.
     */
    public static void communitySynced() {
        adminSignedIn();
        start(SelectLanguageActivity.class);
        // The appearance of CommunityCountryId is taken as the sign that the language screen's
        // downloads have been stored.
        waitFor(() -> prefs().contains("CommunityCountryId"));
        // The language choice is written straight to the pref instead of being tapped on the
        // screen.
        prefs().edit().putInt("CommunityAppLanguageId", 0).commit();
        SyncDataActivity sync = start(SyncDataActivity.class);
        // Both conditions must hold: the sync sets the flag, and the finishing screen shows it has
        // also moved on.
        waitFor(() -> prefs().getBoolean("isSyncCompleted", false) && sync.isFinishing());
        // Takes the activity the sync started off the queue, so a test's later nextStarted calls
        // see only their own starts.
        nextStarted();
    }

    /**
     * Each test's app is a new process: the database adapter (which keeps the first app's context,
     * and so its database file) and the session state an earlier test left are dropped, once the
     * background tasks that test left have finished, so that none of them runs into this one.
     */
    public static void freshProcess() {
        // Settling comes first: a task still running after the reset would otherwise reach the new
        // state or the old database.
        settled();
        try {
            // Both classes must keep a static field named _instance. It is set with a null
            // receiver, as static fields require. A renamed field throws NoSuchFieldException,
            // which becomes an AssertionError.
            for (Class<?> type : new Class<?>[] { DbAdapter.class, AppInstance.class }) {
                Field instance = type.getDeclaredField("_instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A fresh customer on the API server, registered as registration step 3 posts it
     * (DelivaRegister2), with one primary address of country 84; returns the e-mail.
     */
    public static String customerRegistered(String password) {
        // A random UUID makes every address new, so repeated runs and earlier tests never collide
        // with an already registered customer.
        String email = "customer-" + UUID.randomUUID() + "@community.example";
        try {
            JSONObject address = new JSONObject().put("NickName", "Home").put("ADDRESS_LINE1", "5 Test Street")
                    .put("City", "1").put("CityName", "Ho Chi Minh City").put("District", "7")
                    .put("DistrictName", "District 7").put("isPrimary", true);
            // addresses goes out as a string holding the JSON array text, not as a nested JSON
            // array.
            JSONObject body = new JSONObject().put("firstName", "Test").put("lastName", "Customer")
                    .put("email", email).put("password", password).put("phone", "0900000000")
                    .put("restaurantID", "101").put("appName", app().getString(R.string.app_name))
                    .put("languageId", "0").put("addresses", new JSONArray().put(address).toString());
            JSONObject reply = JSONParser.executePOSTGetJSONObject(
                    "https://api.example/api/restaurant/DelivaRegister2", body);
            // Any statusCode other than 0 fails the test before the e-mail is handed back.
            assertEquals(0, reply.getInt("statusCode"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return email;
    }

    /**
     * A fresh registered customer (password "customer-pass") signed in through UserLoginActivity,
     * which leaves pref customerInfo as the app does; the screens it started are taken off the
     * queue. Returns the e-mail.
     */
    public static String customerSignedIn() {
        String email = customerRegistered("customer-pass");
        UserLoginActivity login = start(UserLoginActivity.class);
        signIn(login, email, "customer-pass");
        // signIn does not wait, so the login screen finishing is the sign that the server's reply
        // was handled.
        waitFor(login::isFinishing);
        // The empty loop drains every started intent, however many the login queued.
        while (nextStarted() != null) {
        }
        return email;
    }

    /** Fills in the sign-in form and sends it. */
    public static void signIn(UserLoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txt_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        // Returns right after the click; the request runs in the background and the caller waits
        // for its outcome.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The API server's answer to a sign-in (DelivaLogin) with this e-mail and password. */
    public static JSONObject signInReply(String email, String password) throws JSONException {
        // Goes to the server directly, without the app, so a test can check what a password does
        // there now.
        return JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaLogin",
                new JSONObject().put("email", email).put("password", password));
    }

    /** The cart as the database holds it, read through a connection of its own while app tasks may run. */
    public static ArrayList<OrderDetails> cart() {
        // A separate adapter opens its own connection and closes it after reading, leaving any
        // connection the app holds alone.
        DbAdapter db = new DbAdapter(app()).open();
        ArrayList<OrderDetails> lines = db.getListOrderDetails();
        db.close();
        return lines;
    }

    /** The cart badge: the number the tab screen puts over its content. */
    public static TextView cartBadge(Activity tabs) {
        // Only direct children of root_containner are searched, and the first MyTextView found
        // counts as the badge. Returns null when none is there.
        ViewGroup root = tabs.findViewById(R.id.root_containner);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MyTextView) {
                return (TextView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The message with this text in the mailbox on the local mail server (IMAP), or null. */
    public static Message mailReceived(String mailbox, String text) {
        try {
            Store store = Session.getInstance(new Properties()).getStore("imap");
            // The host comes from the app's smtp_host string and the IMAP port is fixed at 3143.
            // The mailbox name is the user, and the password any is sent for every mailbox.
            store.connect(app().getString(R.string.smtp_host), 3143, mailbox, "any");
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            for (Message message : inbox.getMessages()) {
                // String.valueOf lets a multipart body compare by its text form; the first message
                // that matches is returned.
                if (String.valueOf(message.getContent()).contains(text)) {
                    return message;
                }
            }
            store.close();
        } catch (Exception e) {
            // Any failure, whether connecting, opening the folder or reading content, gives null,
            // the same as finding no match.
            return null;
        }
        return null;
    }
}
