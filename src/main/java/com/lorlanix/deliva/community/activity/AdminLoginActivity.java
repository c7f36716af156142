/*
 * Decides on launch whether a restaurant is already signed in, and otherwise runs a restaurant
 * login form. If a non-empty restaurant id is stored in the inherited preferences, it skips the
 * form and finishes itself. From there it opens the language picker when no language is stored,
 * the main tabs when customer info is also stored, or user login otherwise. Without a stored id it
 * shows the form, and a successful login stores the id and moves to the language picker. In both
 * branches a missing push registration id starts a background Google Cloud Messaging registration
 * that saves the id into the same preferences.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminLoginActivity extends MyActivity {

    private TextView txtTitle;
    private Button btnMyOrder;
    private EditText etRestaurantId, etEmail, etPassword;
    private ImageButton btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An id stored as an empty string counts as not signed in, so the login form is shown.
        if (prefs.contains("restaurantId") && !prefs.getString("restaurantId", "").equals("")) {
            // The registration task is started just before the redirect and does not hold it up;
            // it still saves the id when it completes.
            if (!prefs.contains("CommunityRegId")) {
                if (NetworkUtility.hasConnection(this)) {
                    new GetRegIdAsyncTask().execute();
                } else {
                    showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
                }
            }

            Intent intent;
            // The stored language id defaults to -1 here, which stands for no language chosen yet.
            if (prefs.contains("CommunityAppLanguageId") && prefs.getInt("CommunityAppLanguageId", -1) != -1) {
                if (prefs.contains("customerInfo") && !prefs.getString("customerInfo", "").equals("")) {
                    intent = new Intent(this, TabFragmentActivity.class);
                } else {
                    intent = new Intent(this, UserLoginActivity.class);
                }
            } else {
                intent = new Intent(this, SelectLanguageActivity.class);
            }

            startActivity(intent);

            // Finishing removes this screen from the back stack, so Back from the next screen does
            // not return to login.
            finish();
        } else {

            setContentView(R.layout.activity_admin_login);

            txtTitle = (TextView) findViewById(R.id.txt_title);
            btnMyOrder = (Button) findViewById(R.id.btn_my_orders);
            btnMyOrder.setVisibility(View.GONE);
            etRestaurantId = (EditText) findViewById(R.id.txt_restaurant_id);
            etEmail = (EditText) findViewById(R.id.txt_email);
            etPassword = (EditText) findViewById(R.id.txt_password);
            btnLogin = (ImageButton) findViewById(R.id.btn_login);

            txtTitle.setText(getString(R.string.login));

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden first so it does not cover the alert or progress
                    // dialog that follows.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String restaurantId = etRestaurantId.getText().toString().trim();
                    String email = etEmail.getText().toString().trim();
                    String password = etPassword.getText().toString().trim();
                    // Only email and password are checked for emptiness; the restaurant id is sent
                    // exactly as entered after trimming.
                    if (email.equals("")) {
                        showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseEnterEmailAddress));
                    } else if (password.equals("")) {
                        showAlertDialog(getString(R.string.Alert), getString(R.string.PasswordCannotBeBlank));
                    } else if (NetworkUtility.hasConnection(AdminLoginActivity.this)) {
                        List<NameValuePair> params = new ArrayList<>();

                        params.add(new BasicNameValuePair("restaurantId", restaurantId));
                        params.add(new BasicNameValuePair("email", email));
                        params.add(new BasicNameValuePair("password", password));

                        // The whole list travels as one varargs element, which doInBackground
                        // reads as params[0].
                        new AdminLoginAsyncTask().execute(params);
                    } else {
                        showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
                    }
                }
            });

            if (!prefs.contains("CommunityRegId")) {
                if (NetworkUtility.hasConnection(this)) {
                    new GetRegIdAsyncTask().execute();
                } else {
                    showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
                }
            }
        }
    }

    /**
     * Posts the credentials and reports true only when a response arrives, parses, and carries
     * error code 0; the code is kept in a field so onPostExecute can choose the message.
     */
    class AdminLoginAsyncTask extends AsyncTask<List<NameValuePair>, Void, Boolean> {

        /**
         * The code stays 0 when the response is null or unparsable, so that failure returns false
         * but looks up the errorCode0 text.
         */
        private int errorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog("Processing...");

        }

        @Override
        protected Boolean doInBackground(List<NameValuePair>... params) {
            JSONObject object = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/RestaurantAuthorise", params[0]);
            if (object != null) {
                try {
                    // The code must sit inside an errorStatus object; a missing key throws
                    // JSONException and the task returns false.
                    errorCode = object.getJSONObject("errorStatus").getInt("errorCode");

                    if (errorCode == 0) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            dismissProgressDialog();

            if (result) {
                // The id is read again from the field rather than from the sent params, and commit
                // writes synchronously, so the next launch's onCreate already sees it and skips
                // the form.
                prefs.edit().putString("restaurantId", etRestaurantId.getText().toString().trim()).commit();
                etRestaurantId.setText("");
                etEmail.setText("");
                etPassword.setText("");
                etRestaurantId.requestFocus();

                Intent intent = new Intent(AdminLoginActivity.this, SelectLanguageActivity.class);
                startActivity(intent);

                finish();
            } else {
                // The error text is the string resource named after the code, e.g. code 3 reads
                // R.string.errorCode3; a code with no such resource leaves it empty.
                int id = getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName());
                String msg = id != 0 ? getString(id) : "";
                showAlertDialog(getString(R.string.Error), msg);
            }
        }
    }

    /**
     * Registers the device for push messages on a background thread, because register blocks on
     * the network.
     */
    class GetRegIdAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private GoogleCloudMessaging gcm;

        private String msg = "";

        /**
         * The id is written to preferences only on success, so after a failure the key stays
         * absent and the next launch tries again.
         */
        private String regId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;

            try {
                // A new task instance is created for each run, so this lookup happens every time.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(AdminLoginActivity.this);
                }

                regId = gcm.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered";

                success = true;
            } catch (IOException ex) {
                msg = "Error: " + ex.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CommunityRegId", regId);
                editor.commit();
            }

            // The message is logged for both outcomes: the success text or the IOException detail.
            Log.d("Deliva", msg);

        }

    }
}
