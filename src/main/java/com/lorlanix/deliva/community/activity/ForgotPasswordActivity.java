/*
 * Lets a user ask for a password reset by email. The button checks that the field is not empty and
 * that the device is online, then a background task posts the email. In the background the reply's
 * error code is turned into a message from the string resource named after that code. On success a
 * dialog shows that message and closes the screen when OK is tapped; on failure an error alert
 * shows it and the screen stays open.
 */
package com.lorlanix.deliva.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class ForgotPasswordActivity extends MyActivity {
	
	private TextView txtTitle;
	private Button btnMyOrder, btnReset;
	private EditText etEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forgot_password);
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnMyOrder = (Button) findViewById(R.id.btn_my_orders);
		btnMyOrder.setVisibility(View.GONE);
		etEmail = (EditText) findViewById(R.id.txt_registered_email);
		btnReset = (Button) findViewById(R.id.btn_reset_password);
		
		txtTitle.setText(getString(R.string.ResetPassword));
		
		btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is not trimmed, so an entry made only of spaces passes the length check
				// and is sent.
				String registeredEmail = etEmail.getText().toString();
				
				if(registeredEmail.length() > 0){
					if (NetworkUtility.hasConnection(ForgotPasswordActivity.this)) {
						new ForgotPasswordAsyncTask().execute(registeredEmail);
					} else {
						showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
					}					
				}else{
					showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseInputYourRegisteredEmail));
				}
			}
		});
	}
	
	class ForgotPasswordAsyncTask extends AsyncTask<String, Void, Boolean>{
		
		/**
		 * Set in doInBackground and shown in onPostExecute; it stays empty when no resource
		 * matches the returned code.
		 */
		private String message = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showProgressDialog(getString(R.string.Updating));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("email", params[0]));
			
			JSONObject object = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaForgotPassword", param);
			
			if(object != null){
				try{
					// Unlike the restaurant login reply, this code sits at the top level of the
					// JSON object.
					int errorCode = object.getInt("errorCode");
					
					// Only use the message if a string resource exists for this error code
					if(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()) != 0){
						message = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()));
					}
					
					if(errorCode == 0){
						return true;
					}
					
				}catch(JSONException e){
					// If the code cannot be read, the message stays empty and the task returns
					// false, so an error alert with no text is shown.
					e.printStackTrace();
				}
			}else{
				// A null reply, meaning no usable response, is reported with the maintenance text
				// instead of a code-based one.
				message = getString(R.string.WeArePerformingServerMaintenance);
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			dismissProgressDialog();
			
			if(result){
				AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this)
											.setTitle(getString(R.string.ResetPassword))
											.setMessage(message)
											.setNeutralButton(getString(R.string.OK), new AlertDialog.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// The screen closes only after the user acknowledges
													// the dialog, not as soon as the reset succeeds.
													ForgotPasswordActivity.this.finish();
												}
											})
											.create();
				
				alertDialog.show();
			}else{
				showAlertDialog(getString(R.string.Error), message);
			}
		}
	}	
}
