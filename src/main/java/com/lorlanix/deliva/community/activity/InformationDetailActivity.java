/*
 * Shows an information page in a WebView under a given title, either as an HTML body or as a web
 * address. Terms-and-conditions content comes straight from the intent. Other content is looked up
 * by title in a JSON block cached in shared preferences and parsed into Information entries. The
 * nested WebView client keeps link clicks inside the view and refuses pages with certificate
 * errors. Back steps through the WebView history before leaving the screen.
 */
package com.lorlanix.deliva.community.activity;

import android.annotation.SuppressLint;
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
import com.lorlanix.deliva.community.model.Information;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetailActivity extends MyActivity {
    private TextView txtTitle;
    private WebView contentInfo;
    private Button btnMyOrder;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);

        this.txtTitle = (TextView) findViewById(R.id.txt_title);
        this.btnMyOrder = (Button) findViewById(R.id.btn_my_orders);
        this.btnMyOrder.setVisibility(View.GONE);
        this.contentInfo = (WebView) findViewById(R.id.content_information);

        boolean isUrl = getIntent().getBooleanExtra("isUrl", false);
        boolean isTermCondition = getIntent().getBooleanExtra("isTermCondition", false);
        String title = getIntent().getStringExtra("title");
        String content = "";
        // Terms and conditions arrive as ready content; everything else is looked up by title in
        // the cached news JSON.
        if (isTermCondition) {
            content = getIntent().getStringExtra("content");
        } else {
            JSONObject object = null;
            ArrayList<Information> informations = null;
            try {
                // If parsing fails, object stays null and content stays empty, so an empty page is
                // shown.
                object = new JSONObject(MyFragmentActivity.prefs.getString("CommunityNewsInfo", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object != null) {
                informations = JSONParser.parseJSONObjectToInformations(object);
            }

            if (informations != null) {
                for (Information information : informations) {
                    // There is no break, so if several entries share the title the last one
                    // supplies the content.
                    if (information.getTitle().equals(title)) {
                        // isUrl selects the entry's link instead of its HTML body.
                        if (isUrl) {
                            content = information.getLinkable();
                        } else {
                            content = information.getContent();
                        }
                    }
                }
            }
        }

        this.txtTitle.setText(title);
        // Both branches set up the WebView the same way; only the load differs, a URL versus an
        // HTML string with no base URL.
        if (isUrl) {
            this.contentInfo.setWebChromeClient(new MyWebChromeClient());
            this.contentInfo.setWebViewClient(new MyWebViewClient());
            this.contentInfo.clearCache(true);
            this.contentInfo.clearHistory();
            this.contentInfo.getSettings().setJavaScriptEnabled(true);
            this.contentInfo.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            this.contentInfo.loadUrl(content);
        } else {
            this.contentInfo.setWebChromeClient(new MyWebChromeClient());
            this.contentInfo.setWebViewClient(new MyWebViewClient());
            this.contentInfo.clearCache(true);
            this.contentInfo.clearHistory();
            this.contentInfo.getSettings().setJavaScriptEnabled(true);
            this.contentInfo.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            this.contentInfo.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and leaves the screen only when no history is
        // left.
        if (contentInfo.canGoBack()) {
            contentInfo.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adds no behaviour to the WebChromeClient defaults.
     */
    class MyWebChromeClient extends WebChromeClient {

    }

    class MyWebViewClient extends WebViewClient {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Load the URL that was clicked on the page
            view.loadUrl(url);

            return true; // return true in this method

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel(); // Refuse pages with SSL certificate errors
        }
    }
}
