/*
 * Registers a new customer through the guide's three-step flow, then asks the server through a
 * sign-in reply what it stored. Each step is reached by clicking that step's button and starting
 * the intent the app launched, through startNext, so the screens are followed in the order the app
 * opens them. The language screen runs first so that the community and its country's address
 * fields are loaded. Its pending launches are drained so they can't satisfy a later wait.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.adminSignedIn;
import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.signInReply;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static com.lorlanix.deliva.community.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRegistrationActivityTest {

    /** Starts the screen the app starts next, which must be of the given class. */
    private static <T extends Activity> T startNext(Class<T> type) {
        // Waits until a launch is recorded, then checks its class before starting it.
        Intent next = waitForStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /**
     * The id is either a layout id or one of the numeric ids that the address steps give their
     * generated fields.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void guideLeadsThroughTheStepsThatRegisterTheNewCustomer() throws Exception {
        adminSignedIn();
        start(SelectLanguageActivity.class);
        // Waits only for the community reply; the language screen is left unfinished.
        waitFor(() -> prefs().contains("CommunityCountryId"));
        // Drains every intent launched so far, so that the next wait sees only launches caused by
        // the guide.
        while (nextStarted() != null) {
        }
        GuideActivity guide = start(GuideActivity.class);
        guide.findViewById(R.id.btn_register).performClick();

        UserRegistrationActivity step1 = startNext(UserRegistrationActivity.class);
        step1.findViewById(R.id.btn_my_orders2).performClick();
        // An empty first step is refused before anything is sent.
        assertEquals(step1.getString(R.string.PleaseFillInformation), alertShown());
        String email = "new-" + UUID.randomUUID() + "@community.example";
        type(step1, R.id.txt_first_name, "Mai");
        type(step1, R.id.txt_last_name, "Nguyen");
        type(step1, R.id.txt_email, email);
        type(step1, R.id.txt_mobile, "0907654321");
        type(step1, R.id.txt_password, "mai-pass");
        step1.findViewById(R.id.btn_my_orders2).performClick();

        // Country 84's fields: NickName, ADDRESS_LINE1, ADDRESS_LINE2, City, District.
        UserRegistrationActivity2 step2 = startNext(UserRegistrationActivity2.class);
        // Masking with TYPE_MASK_CLASS compares only the class bits of field 1's input type and
        // ignores any flags.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) step2.findViewById(1)).getInputType() & InputType.TYPE_MASK_CLASS);
        type(step2, 0, "Home");
        step2.findViewById(R.id.btn_my_orders2).performClick();
        // With only NickName filled the step is refused. Filling fields 1, 3 and 4 while leaving
        // ADDRESS_LINE2 empty passes, so field 2 is optional.
        assertEquals(step2.getString(R.string.PleaseEnterAllRequiredFieldsForAddress), alertShown());
        type(step2, 1, "3 Lotus Street");
        type(step2, 3, "Ho Chi Minh City");
        type(step2, 4, "District 7");
        step2.findViewById(R.id.btn_my_orders2).performClick();

        UserRegistrationActivity3 step3 = startNext(UserRegistrationActivity3.class);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) step3.findViewById(0)).getInputType() & InputType.TYPE_MASK_CLASS);
        // The third step is submitted with its fields as they are and still leads to the success
        // screen.
        step3.findViewById(R.id.btn_my_orders2).performClick();
        startNext(UserRegistrationSuccessfulActivity.class);

        // The guide started at the beginning still answers clicks after the registration screens.
        guide.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(UserLoginActivity.class.getName(), waitForStarted().getComponent().getClassName());

        // The customer as the server stored it, as a sign-in hands it back.
        UserInfo customer = JSONParser.parseJSONObjectToUserInfo(signInReply(email, "mai-pass"));
        assertEquals("Mai", customer.getGivenName());
        assertEquals("0907654321", customer.getMobile());
        assertEquals(1, customer.getAddresses().size());
        HashMap<String, Object> address = customer.getAddresses().get(0);
        assertEquals("3 Lotus Street", address.get("ADDRESS_LINE1"));
        // Kept as the address screens keep places: the id, with the name beside it.
        assertEquals("7", address.get("District"));
        assertEquals("District 7", address.get("DistrictName"));
        // Stored as the string "true"; the customer's only address is the primary one.
        assertEquals("true", address.get("isPrimary"));
    }
}
