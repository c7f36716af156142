/*
 * Shows an HTML body passed in the "emailBody" extra and sends it by mail when the user presses
 * Send. The click handler hides the keyboard and takes the sender from UserEmailFetcher and the
 * rest from the form. It checks each comma-separated address against Android's email pattern, then
 * sends through GMailSender on a background thread using the typed password. Validation problems
 * stop at the first failing check with a toast or alert; a send failure is logged and shown in an
 * alert.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.utilities.GMailSender;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;
import com.lorlanix.deliva.community.utilities.UserEmailFetcher;

import java.util.regex.Pattern;

public class SendEmailActivity extends MyActivity implements View.OnClickListener {
	private TextView txtTitle;

	private Button btnSend;
	private Button btnMyOrders;
	private EditText txtEmailTo;
	private EditText txtEmailBcc;
	private EditText txtEmailSubject;
	private EditText txtPassword;

	private WebView wvEmailBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_email);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		// The Send button is the btn_my_orders2 view of the shared title layout; the regular
		// orders button is hidden.
		btnSend = (Button) findViewById(R.id.btn_my_orders2);
		btnMyOrders = (Button) findViewById(R.id.btn_my_orders);

		txtEmailTo = (EditText) findViewById(R.id.txt_email_to);
		txtEmailBcc = (EditText) findViewById(R.id.txt_email_bcc);
		txtEmailSubject = (EditText) findViewById(R.id.txt_email_subject);
		txtPassword = (EditText) findViewById(R.id.txt_password);

		wvEmailBody = (WebView) findViewById(R.id.wv_email_body);

		txtTitle.setText(getString(R.string.Email));
		btnSend.setText(getString(R.string.Send));
		btnSend.setVisibility(View.VISIBLE);
		btnMyOrders.setVisibility(View.GONE);

		String content = getIntent().getStringExtra("emailBody");
		// The body is loaded as UTF-8 HTML with no base URL.
		wvEmailBody.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);

		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_my_orders2:
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// The message body is read again from the intent, not from the WebView, so it is
				// sent as it was passed in.
				final String mBody = getIntent().getStringExtra("emailBody");
				final String mSender = UserEmailFetcher.getEmail(this);
				final String mReceivers = txtEmailTo.getText().toString();
				final String mCCs = txtEmailBcc.getText().toString();
				final String mSubject = txtEmailSubject.getText().toString();
				final String mPassword = txtPassword.getText().toString();

				Pattern emailPattern = Patterns.EMAIL_ADDRESS;

				if (NetworkUtility.hasConnection(this)) {
					// Each break leaves the switch, so the first failing check ends the click
					// without sending.
					if (mSender == null) {
						Toast.makeText(SendEmailActivity.this, "Please config your mail account", Toast.LENGTH_SHORT).show();
						break;
					}

					if (StringUtilities.isStringIsNullOrEmpty(mReceivers)) {
						Toast.makeText(SendEmailActivity.this, "Please enter receivers", Toast.LENGTH_SHORT).show();
						break;
					}

					// Receivers and BCCs are comma-separated lists; empty entries are skipped
					boolean isValid = true;
					String[] receivers = mReceivers.split(",");
					for (String email : receivers) {
						if ( !email.equals("") && !emailPattern.matcher(email).matches() ) {
							isValid = false;
							break;
						}
					}

					// The BCC field may be empty; it is validated only when something was typed.
					if (isValid && !mCCs.equals("")) {
						String[] ccs = mCCs.split(",");
						for (String email : ccs) {
							if ( !email.equals("") && !emailPattern.matcher(email).matches() ) {
								isValid = false;
								break;
							}
						}
					}

					if (!isValid) {
						showAlertDialog(getString(R.string.Error), getString(R.string.PleaseEnterValidEmailAddress));
						break;
					}

					// Sending runs in the background; a failure is logged and shown.
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							try {
								GMailSender sender = new GMailSender(mSender, mPassword);
								// The BCC text is passed as the fifth argument, next to the
								// receivers, in the same comma-separated form.
								sender.sendMail(mSubject, mBody, mSender, mReceivers, mCCs);
							} catch (Exception e) {
								Log.d("Deliva", "Sending failed", e);
								return false;
							}

							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// Success gives no feedback; only a failure is reported.
							if (!result) {
								showAlertDialog(getString(R.string.Error), getString(R.string.MailNotSent));
							}
						}
					}.execute();
				} else {
					showAlertDialog(getString(R.string.Error), getString(R.string.NoInternetConnection));
				}
				break;
			default:
				break;
		}
	}
}
