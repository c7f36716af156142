package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorlanix.deliva.community.R;

import java.util.Properties;
import java.util.UUID;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {

    @Test
    public void aMessageReachesOnlyTheChosenContactsAndNoneChosenIsRefused() throws Exception {
        communitySynced();
        String sender = customerSignedIn();
        TabFragmentActivity tabs = start(TabFragmentActivity.class);
        tabs.getmTabHost().setCurrentTabByTag("NewsInfo");
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("NewsInfo").getView() != null);
        tabs.getSupportFragmentManager().findFragmentByTag("NewsInfo").getView().findViewById(R.id.btn_send_message).performClick();
        Intent opened = nextStarted();
        assertEquals(SendMessageActivity.class.getName(), opened.getComponent().getClassName());

        SendMessageActivity screen = start(SendMessageActivity.class, opened);
        LinearLayout contacts = (LinearLayout) screen.findViewById(R.id.email_panel);
        waitFor(() -> contacts.getChildCount() == 3);
        String text = "Lift in Block A is broken " + UUID.randomUUID();
        ((EditText) screen.findViewById(R.id.txt_message)).setText(text);
        screen.findViewById(R.id.btn_my_orders2).performClick();
        assertEquals(screen.getString(R.string.PeopleCount), alertShown());

        // Reception (row 1) and Security (row 3) are chosen; Maintenance is not.
        screen.findViewById(1).performClick();
        screen.findViewById(3).performClick();
        screen.findViewById(R.id.btn_my_orders2).performClick();
        waitFor(() -> screen.getString(R.string.MessageSuccess).equals(alertShown()));
        for (String contact : new String[] {"reception", "security"}) {
            Message[] received = new Message[1];
            waitFor(() -> (received[0] = find(contact + "@community.example", text)) != null);
            assertEquals(sender, received[0].getFrom()[0].toString());
        }
        assertNull(find("maintenance@community.example", text));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(screen::isFinishing);
    }

    /** The message with this text in the mailbox on the local mail server (IMAP), or null. */
    private static Message find(String mailbox, String text) {
        try {
            Store store = Session.getInstance(new Properties()).getStore("imap");
            store.connect(app().getString(R.string.smtp_host), 3143, mailbox, "any");
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            for (Message message : inbox.getMessages()) {
                if (String.valueOf(message.getContent()).contains(text)) {
                    return message;
                }
            }
            store.close();
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
