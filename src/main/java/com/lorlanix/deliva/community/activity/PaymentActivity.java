/*
 * Loads a payment page in a WebView and waits for it to redirect to a return URL, which ends the
 * screen. A progress dialog that cannot be cancelled covers the page until the first page finishes
 * loading. Back is disabled, so the return URL is the normal way out. Flags in the return URL
 * decide whether a card payment is noted in the stored customerInfo JSON or RESULT_OK is sent to
 * the caller.
 */
package com.lorlanix.deliva.community.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends MyActivity {
    private WebView paymentWebView;
    private ProgressDialog pd;
    private TextView txtTitle;
    private Button btnMyOrder;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        this.txtTitle = (TextView) findViewById(R.id.txt_title);
        this.btnMyOrder = (Button) findViewById(R.id.btn_my_orders);
        this.btnMyOrder.setVisibility(View.GONE);
        this.paymentWebView = (WebView) findViewById(R.id.paymentWebView);
        // The dialog is indeterminate and cannot be cancelled, so the user waits until
        // onPageFinished dismisses it.
        this.pd = ProgressDialog.show(this, "", getString(R.string.Loading), true, false);
        String paymentUrl = getIntent().getStringExtra("paymentUrl");

        this.txtTitle.setText(getString(R.string.Payment));
        this.paymentWebView.setWebChromeClient(new MyWebChromeClient());
        this.paymentWebView.setWebViewClient(new MyWebViewClient());
        this.paymentWebView.clearCache(true);
        this.paymentWebView.clearHistory();
        this.paymentWebView.getSettings().setJavaScriptEnabled(true);
        this.paymentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.paymentWebView.loadUrl(paymentUrl);
    }

    /**
     * Back does nothing, so the screen closes only through the return URL handling below.
     */
    @Override
    public void onBackPressed() {

    }

    class MyWebChromeClient extends WebChromeClient {

    }

    class MyWebViewClient extends WebViewClient {

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Intercept the return URL of the payment page; load any other URL in place
            if (url.startsWith("exampleshop://return")) {
                // A successful card payment is recorded in the stored customerInfo JSON instead of
                // as a result, so the caller gets the activity's default canceled result.
                if (url.contains("isPurchasedByCC=True") || url.contains("isPurchasedByCC=true")) {
                    String userInfo = prefs.getString("customerInfo", "");

                    // Nothing is written when no customer info is stored; a JSON error is only
                    // printed.
                    if (!userInfo.equals("")) {
                        JSONObject ui = null;
                        try {
                            ui = new JSONObject(userInfo);
                            ui.put("isPurchasedByCC", true);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("customerInfo", ui.toString());
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (url.contains("isPurchasedByCC=False") || url.contains("isPurchasedByCC=false")) {
                    // No result is set
                } else if (url.contains("isPurchasedByNL=True") || url.contains("isPurchasedByNL=true")) {
                    // No result is set
                } else {
                    // Only a return URL with none of the checked flags reports RESULT_OK.
                    setResult(RESULT_OK);
                }

                finish();
            } else {
                // Other URLs load in this WebView instead of leaving the app.
                view.loadUrl(url);
            }

            return true; // return true in this method

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This check means later page loads skip the dismiss once the dialog is gone.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel(); // Refuse pages with SSL certificate errors
        }
    }
}
