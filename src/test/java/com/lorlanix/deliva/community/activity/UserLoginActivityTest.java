/*
 * Walks one sign-in screen through three attempts for a customer already registered on the server.
 * Empty fields are refused at once with an alert. A wrong password is refused by the server and
 * nothing is stored. The right password stores the customer's JSON under customerInfo and moves on
 * to the sync screen, and that JSON is read back through the app's own parser, so the check sees
 * what the app will load.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.customerRegistered;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.signIn;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Test
    public void refusesEmptyAndWrongPasswordThenStoresTheCustomerAndGoesToSync() throws Exception {
        String email = customerRegistered("good-pass");
        UserLoginActivity login = start(UserLoginActivity.class);

        signIn(login, "", "");
        // This alert appears without a wait because empty input is refused before any request is
        // made.
        assertEquals(login.getString(R.string.PleaseEnterEmailAddress), alertShown());

        signIn(login, email, "wrong-pass");
        // The server's refusal appears as the errorCode2 alert once the reply arrives, hence the
        // wait.
        waitFor(() -> login.getString(R.string.errorCode2).equals(alertShown()));
        // An empty string means the key was never written or was left empty after the failed
        // attempt.
        assertEquals("", prefs().getString("customerInfo", ""));

        signIn(login, email, "good-pass");
        waitFor(login::isFinishing);
        UserInfo customer = JSONParser.parseJSONObjectToUserInfo(new JSONObject(prefs().getString("customerInfo", "")));
        assertEquals(email, customer.getEmail());
        // Addresses are parsed into maps keyed by field name, and the first one's NickName is
        // Home.
        assertEquals("Home", customer.getAddresses().get(0).get("NickName"));
        assertEquals(SyncDataActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
