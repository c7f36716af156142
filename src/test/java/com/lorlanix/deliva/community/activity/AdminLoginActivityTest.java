/*
 * Drives AdminLoginActivity through its form: validation, a refused password, a successful login,
 * and the shortcut a configured device takes. The submit helper fills the three fields and clicks
 * login. Each step then reads its outcome from the alert shown, the preferences and the next
 * started activity.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lorlanix.deliva.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminLoginActivityTest {

    @Test
    public void adminLoginKeepsTheRestaurantIdAndOpensTheLanguageScreen() {
        AdminLoginActivity login = start(AdminLoginActivity.class);

        submit(login, "101", "", "admin-pass");
        // The empty e-mail alert is asserted without waiting, so it must appear on the click
        // itself, before any request.
        assertEquals(login.getString(R.string.PleaseEnterEmailAddress), alertShown());

        submit(login, "101", "admin@community.example", "wrong-pass");
        // A wrong password produces the errorCode2 alert only after the server replies, and the
        // restaurant id must still be absent.
        waitFor(() -> login.getString(R.string.errorCode2).equals(alertShown()));
        assertFalse(prefs().contains("restaurantId"));

        submit(login, "101", "admin@community.example", "admin-pass");
        waitFor(login::isFinishing);
        // Only the accepted login stores the id, and it stores exactly the id typed into the form.
        assertEquals("101", prefs().getString("restaurantId", ""));
        Intent next = nextStarted();
        assertEquals(SelectLanguageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSetUpDeviceIsRoutedPastTheAdminForm() {
        // With both restaurant id and app language set, the screen finishes during setup and opens
        // the user login instead of showing the form.
        prefs().edit().putString("restaurantId", "101").putInt("CommunityAppLanguageId", 0).commit();

        AdminLoginActivity login = start(AdminLoginActivity.class);

        assertTrue(login.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void submit(AdminLoginActivity login, String restaurantId, String email, String password) {
        ((EditText) login.findViewById(R.id.txt_restaurant_id)).setText(restaurantId);
        ((EditText) login.findViewById(R.id.txt_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }
}
