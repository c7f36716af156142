/*
 * Follows a message from the News & info tab to the community's contacts. A first send with no
 * customer signed in is refused and leads to the sign-in screen, and once signed in the send
 * reaches only the contact rows that were ticked. The helper opens the screen the way the tab's
 * button does, by clicking the button and starting the intent it produced, so each attempt gets a
 * fresh screen. The mail server is then checked for which mailboxes got the text and for the
 * sender address.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerRegistered;
import static com.lorlanix.deliva.community.TestSupport.mailReceived;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.signIn;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorlanix.deliva.community.R;

import java.util.UUID;

import javax.mail.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {

    /** The message screen as the News & info tab's button opens it. */
    private static SendMessageActivity messageScreen(TabFragmentActivity tabs) {
        // The fragment is looked up by its tab tag, so the NewsInfo tab must already be current
        // and its view created before this helper runs.
        tabs.getSupportFragmentManager().findFragmentByTag("NewsInfo").getView().findViewById(R.id.btn_send_message).performClick();
        Intent opened = nextStarted();
        // Asserting the class before starting the intent catches the button opening some other
        // screen.
        assertEquals(SendMessageActivity.class.getName(), opened.getComponent().getClassName());
        return start(SendMessageActivity.class, opened);
    }

    @Test
    public void aMessageNeedsASignInAndReachesOnlyTheChosenContacts() throws Exception {
        communitySynced();
        // Returns the new customer's email, which later serves as the sign-in name and the
        // expected sender.
        String sender = customerRegistered("customer-pass");
        TabFragmentActivity tabs = start(TabFragmentActivity.class);
        tabs.getmTabHost().setCurrentTabByTag("NewsInfo");
        // The fragment's view appears only after the tab switch has been processed, and the helper
        // needs it.
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("NewsInfo").getView() != null);

        // Not signed in yet: sending leads to the sign-in screen, which then only closes, back to the tabs.
        SendMessageActivity screen = messageScreen(tabs);
        screen.findViewById(R.id.btn_my_orders2).performClick();
        // The refusal alert appears at once, with no server round trip, because no one is signed
        // in.
        assertEquals(screen.getString(R.string.PleaseFirstLoginToSendMessage), alertShown());
        // Dismissing the alert with its neutral button is what finishes the screen and launches
        // the sign-in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(screen::isFinishing);
        Intent opened = nextStarted();
        // This extra makes the sign-in screen just close once it succeeds; the assertNull below
        // confirms it launches nothing.
        assertTrue(opened.getBooleanExtra("isResumeTabHost", false));
        UserLoginActivity login = start(UserLoginActivity.class, opened);
        signIn(login, sender, "customer-pass");
        waitFor(login::isFinishing);
        assertNull(nextStarted());

        SendMessageActivity signedIn = messageScreen(tabs);
        LinearLayout contacts = (LinearLayout) signedIn.findViewById(R.id.email_panel);
        // The three contact rows load after the screen opens, so the test waits for them before
        // choosing any.
        waitFor(() -> contacts.getChildCount() == 3);
        String text = "Lift in Block A is broken " + UUID.randomUUID();
        ((EditText) signedIn.findViewById(R.id.txt_message)).setText(text);
        signedIn.findViewById(R.id.btn_my_orders2).performClick();
        // A send with text but no contact chosen is refused with the PeopleCount alert.
        assertEquals(signedIn.getString(R.string.PeopleCount), alertShown());

        // Reception (row 1) and Security (row 3) are chosen; Maintenance is not.
        signedIn.findViewById(1).performClick();
        signedIn.findViewById(3).performClick();
        signedIn.findViewById(R.id.btn_my_orders2).performClick();
        waitFor(() -> signedIn.getString(R.string.MessageSuccess).equals(alertShown()));
        for (String contact : new String[] {"reception", "security"}) {
            Message[] received = new Message[1];
            // The random suffix in the text ties the match to this run's message only.
            waitFor(() -> (received[0] = mailReceived(contact + "@community.example", text)) != null);
            // The mail's From is the signed-in customer's email.
            assertEquals(sender, received[0].getFrom()[0].toString());
        }
        // Checked only after the two chosen contacts have received theirs, so an empty result
        // means the mail was not sent, not just late.
        assertNull(mailReceived("maintenance@community.example", text));
        // Dismissing the success alert is what closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(signedIn::isFinishing);
    }
}
