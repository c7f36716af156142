/*
 * Tests the My Details tab of TabFragmentActivity and the screens it pushes, with a signed-in
 * customer whose email the setup keeps. Setup starts a tab screen and holds its MyAccountFragment.
 * The helpers click a row, fetch the pushed screen from that fragment's child fragment manager by
 * tag, and treat an empty back stack there as the screen being closed. Each edit is sent by
 * pressing Back on its screen, and the tests then check the tab's fields, the customerInfo stored
 * in shared preferences, or a fresh sign-in reply. Other tests recreate the activity or drop the
 * connection while a request is still out.
 */
package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.settled;
import static com.lorlanix.deliva.community.TestSupport.signInReply;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The My Details tab and the screens it opens, against the API server. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest {
    private String email;
    private TabFragmentActivity tabs;
    private MyAccountFragment account;

    @Before
    public void openMyDetails() {
        communitySynced();
        // customerSignedIn returns the signed-in customer's email, which the tests compare against
        // and sign in with again.
        email = customerSignedIn();
        tabs = start(TabFragmentActivity.class);
        tabs.getmTabHost().setCurrentTabByTag("MyDetails");
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("MyDetails") != null);
        account = (MyAccountFragment) tabs.getSupportFragmentManager().findFragmentByTag("MyDetails");
    }

    private View view(int id) {
        return account.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The sub-screen the tab shows after a click, by the tag replaceFragment gives it. */
    private View open(int id, String screen) {
        view(id).performClick();
        // The lookup runs right after the click with no wait, so the click must push the screen at
        // once or getView() throws.
        return account.getChildFragmentManager().findFragmentByTag(screen).getView();
    }

    private boolean closed() {
        // An empty back stack means the pushed screen has been popped.
        return account.getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    /** Releases a touch on the form's field with this id, as a tap ends. */
    private static void tap(View form, int id) {
        // Only an ACTION_UP at (0,0) is sent; the form's fields react to that release, which is
        // how they open their pickers.
        form.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void offline() {
        // A null active network makes the app's connection check see no connection.
        shadowOf((ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static UserInfo stored() throws Exception {
        // Reads back the customer JSON saved under customerInfo, so a test checks what was stored
        // and not only what is shown.
        return JSONParser.parseJSONObjectToUserInfo(new JSONObject(prefs().getString("customerInfo", "")));
    }

    @Test
    public void showsTheCustomerAndChangesTheEmail() throws Exception {
        assertEquals(email, text(R.id.txt_email));
        assertEquals("Home, 5 Test Street, Ho Chi Minh City, District 7", text(R.id.txt_primary_address));

        View screen = open(R.id.row_email, "ChangeEmailMobileFragment");
        ((EditText) screen.findViewById(R.id.txt_edit_text)).setText("new-" + email);
        tabs.onBackPressed();
        // Both conditions are needed: the screen pops and the tab shows the new email only after
        // the server answers.
        waitFor(() -> closed() && ("new-" + email).equals(text(R.id.txt_email)));
        assertEquals("new-" + email, stored().getEmail());
    }

    @Test
    public void addsAnAddressInACityPickedFromTheCityPicker() throws Exception {
        View form = open(R.id.btn_add_address, "AddAddressFragment");
        NumberPicker cities = (NumberPicker) form.findViewById(R.id.np_cities);
        NumberPicker districts = (NumberPicker) form.findViewById(R.id.np_districts);
        // A district max value of 2 marks that the first city's district list has arrived, so the
        // pickers are not read before that.
        waitFor(() -> districts.getMaxValue() == 2);

        // Fields are numbered in Address.plist order: NickName, ADDRESS_LINE1, ADDRESS_LINE2, City, District.
        tap(form, 3);
        assertEquals(View.VISIBLE, cities.getVisibility());
        // Value 1 picks the second city, which the stored address later names "Ha Noi"; after
        // btn_select_city its district list reloads and its max value drops to 1.
        cities.setValue(1);
        form.findViewById(R.id.btn_select_city).performClick();
        waitFor(() -> districts.getMaxValue() == 1);
        tap(form, 4);
        ((EditText) form.findViewById(0)).setText("Office");
        ((EditText) form.findViewById(1)).setText("8 Lake Road");
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) form.findViewById(1)).getInputType() & InputType.TYPE_MASK_CLASS);
        form.findViewById(R.id.btn_save).performClick();

        ListView list = (ListView) view(R.id.list_addresses);
        // The list reaching 2 entries after the screen closes shows that the save went through and
        // the tab reloaded its addresses.
        waitFor(() -> closed() && list.getAdapter().getCount() == 2);
        // Index 1 is the new address; index 0 is the customer's existing Home address.
        HashMap<String, Object> added = stored().getAddresses().get(1);
        assertEquals("Ha Noi", added.get("CityName"));
        assertEquals("Ba Dinh", added.get("DistrictName"));
        assertEquals("Office", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("NickName"));

        // The new address's own screen: its city picker opens, and make-primary wants the required fields.
        list.performItemClick(null, 1, 1);
        View change = account.getChildFragmentManager().findFragmentByTag("ChangeAddressFragment").getView();
        waitFor(() -> ((NumberPicker) change.findViewById(R.id.np_districts)).getMaxValue() == 1);
        tap(change, 3);
        assertEquals(View.VISIBLE, change.findViewById(R.id.np_cities).getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) change.findViewById(1)).getInputType() & InputType.TYPE_MASK_CLASS);
        ((EditText) change.findViewById(1)).setText("");
        // Field 1 was blanked just above, so make-primary refuses and shows the required-fields
        // alert.
        change.findViewById(R.id.btn_make_primary).performClick();
        assertEquals(tabs.getString(R.string.PleaseEnterAllRequiredFieldsForAddress), alertShown());
    }

    @Test
    public void theAddressFormWaitsForItsListsWhenTheConnectionIsLost() {
        View form = open(R.id.btn_add_address, "AddAddressFragment");
        // The connection is dropped right after the form opens, so tapping the district field
        // leaves only the PleaseSelect text in it.
        offline();
        waitFor(() -> ((NumberPicker) form.findViewById(R.id.np_cities)).getMaxValue() == 1);
        tap(form, 4);
        assertEquals(tabs.getString(R.string.PleaseSelect), ((EditText) form.findViewById(4)).getText().toString());

        // A tourist's form, opened offline, has no hotels to offer.
        account.getChildFragmentManager().popBackStackImmediate();
        // commit() writes the flag at once, so the form opened next reads the tourist setting.
        prefs().edit().putBoolean("isForTourist", true).commit();
        View touristForm = open(R.id.btn_add_address, "AddAddressFragment");
        // Tapping field 1 on the tourist form while offline leaves it showing PleaseSelect.
        tap(touristForm, 1);
        assertEquals(tabs.getString(R.string.PleaseSelect), ((EditText) touristForm.findViewById(1)).getText().toString());
    }

    @Test
    public void changesTheCustomerCodeWhileTheScreenTurns() throws Exception {
        // The new code is ten characters cut from the signed-in email, characters 9 through 18.
        String code = email.substring(9, 19);
        View screen = open(R.id.row_customer_code, "ChangeCustomerCodeFragment");
        ((EditText) screen.findViewById(R.id.txt_edit_text)).setText(code);
        tabs.onBackPressed();
        // The activity is recreated right after Back, so the server's reply reaches a screen that
        // is gone; signing in again shows that the server still kept the change.
        tabs.recreate();
        settled();
        assertEquals(code, signInReply(email, "customer-pass").getString("customerCode"));
    }

    @Test
    public void changesThePhoneWhileTheScreenTurns() throws Exception {
        View screen = open(R.id.row_phone, "ChangeEmailMobileFragment");
        ((EditText) screen.findViewById(R.id.txt_edit_text)).setText("0911111111");
        tabs.onBackPressed();
        tabs.recreate();
        settled();
        assertEquals("0911111111", signInReply(email, "customer-pass").getString("phone"));
    }

    @Test
    public void theAddressScreenTurnsWhileItsDistrictsLoad() {
        ((ListView) view(R.id.list_addresses)).performItemClick(null, 0, 0);
        View change = account.getChildFragmentManager().findFragmentByTag("ChangeAddressFragment").getView();
        // Only the city list is waited for, so the district request is still out when the screen
        // is recreated.
        waitFor(() -> ((NumberPicker) change.findViewById(R.id.np_cities)).getMaxValue() == 1);
        // The districts request is still out when the screen turns; its answer reaches a screen gone.
        tabs.recreate();
        settled();
    }

    @Test
    public void changesThePasswordAfterRefusingAWrongCurrentOne() throws Exception {
        View screen = open(R.id.row_password, "ChangePasswordFragment");
        EditText current = (EditText) screen.findViewById(R.id.txt_current_password);
        ((EditText) screen.findViewById(R.id.txt_new_password)).setText("changed-pass");

        current.setText("wrong-pass");
        tabs.onBackPressed();
        // The wrong current password brings the errorCode9 alert, and the screen stays open.
        waitFor(() -> tabs.getString(R.string.errorCode9).equals(alertShown()));
        assertFalse(closed());

        current.setText("customer-pass");
        tabs.onBackPressed();
        // changePasswordFragment is null once the screen has gone, so both conditions show it
        // closed.
        waitFor(() -> closed() && tabs.changePasswordFragment == null);
        // Signing in with the new password returns error code 0.
        assertEquals(0, signInReply(email, "changed-pass").getJSONObject("errorStatus").getInt("errorCode"));
    }
}
