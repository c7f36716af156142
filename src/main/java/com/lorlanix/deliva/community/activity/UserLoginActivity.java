/*
 * Signs a customer in. onClick hides the keyboard, checks that the email and password are not
 * blank and that a connection exists, then passes them to UserLoginAsyncTask. The task posts them
 * in the background and either stores the reply as customerInfo or picks a localized error
 * message. Back on the UI thread it shows that message, or it moves on to the tab or sync screen
 * and closes this one.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer sign-in. The server's reply is kept whole as the preference customerInfo, the way the
 * screens that fetch the customer again keep it. With the extra isResumeTabHost the tab screen is
 * still open below, so this screen only closes.
 */
public class UserLoginActivity extends MyActivity implements View.OnClickListener {

    private EditText etEmail, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);

        ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.SignIn));
        etEmail = (EditText) findViewById(R.id.txt_email);
        etPassword = (EditText) findViewById(R.id.txt_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_forgot_password:
            startActivity(new Intent(this, ForgotPasswordActivity.class));
            break;
        case R.id.btn_register:
            startActivity(new Intent(this, UserRegistrationActivity.class));
            break;
        case R.id.btn_login:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Both values are trimmed before the blank checks and before sending, so spaces around
            // the password are dropped.
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // The checks run in order and stop at the first failure, so only one alert shows per
            // click.
            if (email.equals("")) {
                showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseEnterEmailAddress));
            } else if (password.equals("")) {
                showAlertDialog(getString(R.string.Alert), getString(R.string.PasswordCannotBeBlank));
            } else if (NetworkUtility.hasConnection(this)) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("email", email));
                params.add(new BasicNameValuePair("password", password));
                // The whole list is the task's single argument, read back in doInBackground as
                // params[0].
                new UserLoginAsyncTask().execute(params);
            } else {
                showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
            }
            break;
        }
    }

    /**
     * Posts the credentials; on error code 0 the whole reply is stored as customerInfo.
     */
    class UserLoginAsyncTask extends AsyncTask<List<NameValuePair>, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute; it stays empty when the error code
         * has no matching string or the reply fails to parse, so the error alert then has no
         * message.
         */
        private String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Please wait...");
        }

        @Override
        protected Boolean doInBackground(List<NameValuePair>... params) {
            JSONObject object = JSONParser.executePOSTGetJSONObject(
                    "https://app.example/api/restaurant/DelivaLogin", params[0]);
            if (object == null) {
                // A null reply from the POST is shown to the user as the server-maintenance
                // message.
                message = getString(R.string.WeArePerformingServerMaintenance);
                return false;
            }
            try {
                int errorCode = object.getJSONObject("errorStatus").getInt("errorCode");
                if (errorCode == 0) {
                    // commit writes before it returns, so customerInfo is already stored when the
                    // next screen starts.
                    prefs.edit().putString("customerInfo", object.toString()).commit();
                    return true;
                }
                // Looks up a string named "errorCode" followed by the number, e.g. code 3 looks
                // for errorCode3; getIdentifier gives 0 when none exists, and message then keeps
                // its earlier value.
                int id = getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName());
                if (id != 0) {
                    message = getString(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            dismissProgressDialog();

            if (!result) {
                showAlertDialog(getString(R.string.Error), message);
                return;
            }
            // Without the isResumeTabHost extra, the next screen is the tab host if
            // isSyncCompleted is set, else the sync screen; the clear-task and new-task flags
            // leave it as the only activity in the task.
            if (!getIntent().getBooleanExtra("isResumeTabHost", false)) {
                Intent intent = new Intent(UserLoginActivity.this, prefs.getBoolean("isSyncCompleted", false)
                        ? TabFragmentActivity.class : SyncDataActivity.class);
                // Closing all the Activities
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Runs in both cases; when the extra is set, closing this screen uncovers the tab
            // screen below.
            finish();
        }
    }
}
