/*
 * A Robolectric test of buying credits from the Services tab. It starts from the last service
 * entry, picks a payment method and a credit option, and checks the payment page intent the
 * purchase starts. It then runs that page over the paused tab screen and follows the page's return
 * link. The activity result is handed back to the tab screen by hand, and the result screen must
 * report an unpaid purchase with the balance unchanged.
 */
package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.PaymentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOptionsFragmentTest {

    /** The credit options once the purchase screen shows them. */
    private static ListView loadedOptions(ServicesFragment services) {
        waitFor(() -> services.getView().findViewById(R.id.list_credit_options) != null
                && ((ListView) services.getView().findViewById(R.id.list_credit_options)).getAdapter() != null);
        return (ListView) services.getView().findViewById(R.id.list_credit_options);
    }

    @Test
    public void aCreditsPurchaseThroughThePaymentPageEndsUnpaid() throws Exception {
        communitySynced();
        customerSignedIn();
        // The activity is built through a controller so the test can pause and resume it around
        // the payment page.
        ActivityController<TabFragmentActivity> controller = Robolectric.buildActivity(TabFragmentActivity.class).setup();
        TabFragmentActivity tabs = controller.get();
        tabs.getmTabHost().setCurrentTabByTag("Services");
        // Idling the main looper runs the tab switch, so the Services fragment and its view exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ServicesFragment services = (ServicesFragment) tabs.getSupportFragmentManager().findFragmentByTag("Services");
        ListView entries = (ListView) services.getView().findViewById(R.id.list_services);
        // The purchase-credits entry is taken as the last row of the services list.
        int purchaseCredits = entries.getAdapter().getCount() - 1;
        entries.performItemClick(null, purchaseCredits, purchaseCredits);

        ListView options = loadedOptions(services);
        TextView balance = (TextView) services.getView().findViewById(R.id.txt_current_balance);
        // A customer with no credits sees a 0.00 balance and three purchase options.
        assertEquals(tabs.getString(R.string.CurrentBalance, "0.00"), balance.getText().toString());
        assertEquals(3, options.getAdapter().getCount());

        // The payment method for credits: card first, then the methods allowed for credits.
        services.getView().findViewById(R.id.row_payment_method).performClick();
        ListView methods = (ListView) tabs.selectPaymentFragment.getView().findViewById(R.id.list_payments);
        // Index 1 is the first method after the card entry.
        methods.performItemClick(null, 1, 1);
        tabs.selectPaymentFragment.getView().findViewById(R.id.btn_done).performClick();
        // The option list is fetched again because choosing a payment method returns to the
        // purchase screen.
        options = loadedOptions(services);
        assertEquals("NganLuong", ((TextView) services.getView().findViewById(R.id.txt_payment_method)).getText().toString());

        options.performItemClick(null, 1, 1);
        services.getView().findViewById(R.id.btn_purchase).performClick();
        IntentForResult payment = shadowOf(tabs).getNextStartedActivityForResult();
        // The payment page is started for a result with request code 2000. Option 1 puts an amount
        // of 50.0 and the chosen method into the page URL.
        assertEquals(2000, payment.requestCode);
        String url = payment.intent.getStringExtra("paymentUrl");
        assertTrue(url, url.contains("paymentMethod=nganluong") && url.contains("amount=50.0"));

        // The payment page runs over the tab screen; the billing stand-in sends the app back unpaid.
        controller.pause();
        // The stored customer record is saved so the test can show that the unpaid return leaves
        // it unchanged.
        String customerInfo = prefs().getString("customerInfo", "");
        PaymentActivity page = start(PaymentActivity.class, payment.intent);
        WebView web = (WebView) page.findViewById(R.id.paymentWebView);
        // The page's web view loads exactly the URL from the intent.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String html;
        // The page is fetched from the server to find the return link it offers.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher back = Pattern.compile("exampleshop://return[^\"<]*").matcher(html);
        assertTrue(back.find());
        // The link comes from HTML, so escaped ampersands are turned back into plain ones before
        // the URL is handed to the web view client.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group().replace("&amp;", "&"));
        // Following the return link closes the payment page.
        assertTrue(page.isFinishing());
        assertEquals(customerInfo, prefs().getString("customerInfo", ""));
        // The page's result is handed to the tab screen as an activity result, and resuming the
        // tab screen lets it act on that result.
        shadowOf(tabs).receiveResult(payment.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        controller.resume();

        TextView result = (TextView) tabs.resultPurchasing.getView().findViewById(R.id.txt_result);
        // The result screen reports the payment as not completed and the balance stays 0.00.
        waitFor(() -> tabs.getString(R.string.PaymentNotCompleted).equals(result.getText().toString()));
        assertEquals(tabs.getString(R.string.CurrentBalance, "0.00"),
                ((TextView) tabs.resultPurchasing.getView().findViewById(R.id.txt_current_balance)).getText().toString());
    }
}
