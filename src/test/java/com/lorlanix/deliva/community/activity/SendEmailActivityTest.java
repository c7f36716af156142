/*
 * Checks the mail screen that a mailto SENDTO intent reaches. It must send the HTML body from the
 * emailBody extra to both the To and the Bcc address through the SMTP server, and report a failure
 * when the port leads nowhere. A Google account added to the shadow AccountManager gives the
 * screen an account to send from. Random mailbox names keep this run's mail apart from any mail
 * left by earlier runs.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.mailReceived;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lorlanix.deliva.community.R;

import java.util.UUID;

import javax.mail.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendEmailActivityTest {

    @Test
    public void theRecommendedItemMailReachesTheMailServerWithItsHtmlBodyAndBcc() throws Exception {
        shadowOf(AccountManager.get(app())).addAccount(new Account("sender@community.example", "com.google"));
        String to = "friend-" + UUID.randomUUID() + "@community.example";
        String bcc = "bcc-" + UUID.randomUUID() + "@community.example";
        // The item-detail screen's mail intent, as the manifest hands it to this screen.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra("emailBody", "<p>Try the <b>Pho Bo</b></p>");
        // Resolving the intent through the package manager proves that the manifest's filter
        // routes a mailto SENDTO to this screen, before the test starts the screen directly.
        assertEquals(SendEmailActivity.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        SendEmailActivity email = start(SendEmailActivity.class, intent);
        ((EditText) email.findViewById(R.id.txt_email_to)).setText(to);
        ((EditText) email.findViewById(R.id.txt_email_bcc)).setText(bcc);
        ((EditText) email.findViewById(R.id.txt_email_subject)).setText("Recommended");
        ((EditText) email.findViewById(R.id.txt_password)).setText("secret");
        // This click is what sends the mail, as the mailbox checks that follow show.
        email.findViewById(R.id.btn_my_orders2).performClick();

        for (String mailbox : new String[] {to, bcc}) {
            Message[] received = new Message[1];
            // The one-element array lets the lambda hand the found message out, since a lambda can
            // only capture effectively final locals.
            waitFor(() -> (received[0] = mailReceived(mailbox, "<b>Pho Bo</b>")) != null);
            assertEquals("Recommended", received[0].getSubject());
            // The text/html type shows the body went out as HTML, not as plain text carrying tags.
            assertTrue(received[0].isMimeType("text/html"));
        }

        // With the mail server out of reach the mail is not sent, and the screen says so.
        System.setProperty("mail.smtp.port", "1");
        // Changing the system property between two clicks changes the outcome, which shows the
        // port is read again on each send.
        email.findViewById(R.id.btn_my_orders2).performClick();
        waitFor(() -> email.getString(R.string.MailNotSent).equals(alertShown()));
        // Puts back the port named by the smtp_port resource; system properties outlive a single
        // test in the same JVM.
        System.setProperty("mail.smtp.port", email.getString(R.string.smtp_port));
    }
}
