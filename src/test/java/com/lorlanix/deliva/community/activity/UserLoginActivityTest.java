package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.customerRegistered;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    private static void signIn(UserLoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txt_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void refusesEmptyAndWrongPasswordThenStoresTheCustomerAndGoesToSync() throws Exception {
        String email = customerRegistered("good-pass");
        UserLoginActivity login = start(UserLoginActivity.class);

        signIn(login, "", "");
        assertEquals(login.getString(R.string.PleaseEnterEmailAddress), alertShown());

        signIn(login, email, "wrong-pass");
        waitFor(() -> login.getString(R.string.errorCode2).equals(alertShown()));
        assertEquals("", prefs().getString("customerInfo", ""));

        signIn(login, email, "good-pass");
        waitFor(login::isFinishing);
        UserInfo customer = JSONParser.parseJSONObjectToUserInfo(new JSONObject(prefs().getString("customerInfo", "")));
        assertEquals(email, customer.getEmail());
        assertEquals("Home", customer.getAddresses().get(0).get("NickName"));
        assertEquals(SyncDataActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void startedFromTheOpenTabScreenItOnlyCloses() {
        String email = customerRegistered("good-pass");
        UserLoginActivity login = start(UserLoginActivity.class,
                new Intent(app(), UserLoginActivity.class).putExtra("isResumeTabHost", true));

        signIn(login, email, "good-pass");
        waitFor(login::isFinishing);
        assertNull(nextStarted());
    }
}
