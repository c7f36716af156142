package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.customerRegistered;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void unknownEmailIsRefusedAndARegisteredOneGetsANewPassword() throws Exception {
        String email = customerRegistered("old-pass");
        ForgotPasswordActivity screen = start(ForgotPasswordActivity.class);
        EditText etEmail = (EditText) screen.findViewById(R.id.txt_registered_email);

        etEmail.setText("nobody-" + email);
        screen.findViewById(R.id.btn_reset_password).performClick();
        waitFor(() -> screen.getString(R.string.errorCode3).equals(alertShown()));

        etEmail.setText(email);
        screen.findViewById(R.id.btn_reset_password).performClick();
        waitFor(() -> screen.getString(R.string.errorCode0).equals(alertShown()));

        List<NameValuePair> oldPassword = new ArrayList<NameValuePair>();
        oldPassword.add(new BasicNameValuePair("email", email));
        oldPassword.add(new BasicNameValuePair("password", "old-pass"));
        assertEquals(2, JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaLogin",
                oldPassword).getJSONObject("errorStatus").getInt("errorCode"));
    }
}
