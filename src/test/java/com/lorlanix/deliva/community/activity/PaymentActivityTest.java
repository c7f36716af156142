package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Test
    public void theBillingPageSendsAnOrderBackUnpaid() throws Exception {
        communitySynced();
        customerSignedIn();
        String customerInfo = prefs().getString("customerInfo", "");
        String customerId = JSONParser.parseJSONObjectToUserInfo(new JSONObject(customerInfo)).getCustomerId();
        // The page an order paid by card opens (OrderSuccessfulFragment, request 1).
        String paymentUrl = "https://app.orderhost.example/admin/Payment?customerId=" + customerId
                + "&appLangId=0&currency=VND&paymentMethod=cc&orderId=9001";
        PaymentActivity page = start(PaymentActivity.class, new Intent(app(), PaymentActivity.class).putExtra("paymentUrl", paymentUrl));
        WebView web = (WebView) page.findViewById(R.id.paymentWebView);
        assertEquals(paymentUrl, shadowOf(web).getLastLoadedUrl());

        // The address the billing page navigates to, as its own script names it.
        String html;
        try (InputStream in = new URL(paymentUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher back = Pattern.compile("window.location.href = \"(exampleshop://return[^\"]*)\"").matcher(html);
        assertTrue(html, back.find());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, back.group(1)));

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertEquals(customerInfo, prefs().getString("customerInfo", ""));
    }
}
