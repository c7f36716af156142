/*
 * Checks the reset-password screen against the server. An unregistered address gets the errorCode3
 * alert and a registered one gets errorCode0. After that reset, the old password no longer signs
 * in.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.customerRegistered;
import static com.lorlanix.deliva.community.TestSupport.signInReply;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lorlanix.deliva.community.R;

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

        // The prefix keeps the address unregistered, since every registered address here is built
        // from a random UUID.
        etEmail.setText("nobody-" + email);
        screen.findViewById(R.id.btn_reset_password).performClick();
        waitFor(() -> screen.getString(R.string.errorCode3).equals(alertShown()));

        etEmail.setText(email);
        screen.findViewById(R.id.btn_reset_password).performClick();
        waitFor(() -> screen.getString(R.string.errorCode0).equals(alertShown()));

        // A direct sign-in with the old password now returns errorCode 2, which shows that the
        // reset changed the stored password.
        assertEquals(2, signInReply(email, "old-pass").getJSONObject("errorStatus").getInt("errorCode"));
    }
}
