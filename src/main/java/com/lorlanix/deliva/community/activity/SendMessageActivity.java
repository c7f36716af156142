/*
 * Lets a logged-in customer write a message and email it to contacts picked from a community list.
 * onCreate starts GetCommunityEmailAsyncTask when online; on success it fills emailLists and
 * addListEmail builds one row per contact with a tappable check image. The send button first
 * requires stored customer info, then sendMessage gathers the checked contacts, validates the
 * input and starts SendEmailAsyncTask. addListEmail and sendMessage share emailLists and the view
 * ids 1..n given to the check images, and each image keeps its selected state as a Boolean tag.
 */
package com.lorlanix.deliva.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.model.EmailItem;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends MyActivity implements View.OnClickListener{

	private TextView txtTitle;
	private Button btnSend, btnMyOrders;
	private EditText txtMessage;
	private LinearLayout emailPanel;
	/**
	 * Stays null until the contact list loads successfully; while null, sendMessage finds no
	 * receivers and reports the PeopleCount error.
	 */
	private ArrayList<EmailItem> emailLists;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		// The send action uses the second header button from the layout; the first header button
		// is hidden below.
		btnSend = (Button) findViewById(R.id.btn_my_orders2);
		btnMyOrders = (Button) findViewById(R.id.btn_my_orders);
		txtMessage = (EditText) findViewById(R.id.txt_message);
		emailPanel = (LinearLayout) findViewById(R.id.email_panel);
		
		txtTitle.setText(getString(R.string.SendMessage));
		btnSend.setText(getString(R.string.Send));
		btnSend.setVisibility(View.VISIBLE);
		btnMyOrders.setVisibility(View.GONE);
		
		btnSend.setOnClickListener(this);
		
		if(NetworkUtility.hasConnection(this)) {
			new GetCommunityEmailAsyncTask().execute();
		} else {
			showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_my_orders2:
			// An empty stored customerInfo means nobody is logged in, so the user is sent to
			// UserLoginActivity and this screen is finished instead of sending.
			if(MyFragmentActivity.prefs.getString("customerInfo", "").equals("")) {
				AlertDialog alertDialog = new AlertDialog.Builder(SendMessageActivity.this).create();
				alertDialog.setTitle(getString(R.string.Alert));
				alertDialog.setMessage(getString(R.string.PleaseFirstLoginToSendMessage));
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.OK), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						Intent intent = new Intent(SendMessageActivity.this, UserLoginActivity.class);
						intent.putExtra("isResumeTabHost", true);
						startActivity(intent);
						SendMessageActivity.this.finish();
					}

				});

				alertDialog.show();
			} else {
				if(NetworkUtility.hasConnection(SendMessageActivity.this)) {
					sendMessage(v);
				} else {
					showAlertDialog(getString(R.string.Error), getString(R.string.NoInternetConnection));
				}
				
			}
			break;
		}
	}

	private void sendMessage(View v) {
		// Hides the keyboard using the clicked button's window token before any dialog is shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        JSONObject object = null;
        try {
			 // Reads the logged-in customer's stored JSON to get the sender address; on a
			 // JSONException the object stays null.
			 object = new JSONObject(prefs.getString("customerInfo", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        UserInfo userInfo = JSONParser.parseJSONObjectToUserInfo(object);
        
		String message = txtMessage.getText().toString().trim();
		String sender = userInfo.getEmail();
		String receivers = "";
		
		// Builds a comma-separated list from the checked rows, with no leading comma; for example,
		// checking the first and third of three contacts with emails a and c gives "a,c".
		if(emailLists != null) {
			for(int i = 0; i < emailLists.size(); i++) {
				// Row i's check image was given id i+1 in addListEmail, so this lookup depends on
				// emailLists keeping the same order and size it had when the rows were built.
				ImageView check = (ImageView) findViewById(i+1);
				if((Boolean)check.getTag()) {
					if(receivers.equals("")) {
						receivers += emailLists.get(i).getEmail();
					} else {
						receivers += "," + emailLists.get(i).getEmail();
					}
				}
			}
		}
		
		// The empty message is checked first, then missing receivers, and the connection last, so
		// only one error dialog appears per tap.
		if(message.equals("")) {
			showAlertDialog(getString(R.string.Error), getString(R.string.EnterMessage2));
		} else if(receivers.equals("")) {
			showAlertDialog(getString(R.string.Error), getString(R.string.PeopleCount));
		} else if(NetworkUtility.hasConnection(this)) {
			// The argument order sender, receivers, message must match the params indexes read in
			// SendEmailAsyncTask.doInBackground.
			new SendEmailAsyncTask().execute(sender, receivers, message);
		} else {
			showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
		}
	}
	
	private void addListEmail(LinearLayout emailPanel, ArrayList<EmailItem> emailLists) {
		for(int i = 0; i < emailLists.size(); i++) {
			final LinearLayout row = new LinearLayout(this);
			// Each contact row is a fixed 35 dp tall, with the check image and the name laid out
			// side by side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(35));
			row.setLayoutParams(lp);
			row.setPadding(dpToPx(20), 0, dpToPx(10), 0);
			row.setOrientation(LinearLayout.HORIZONTAL);
			
			ImageView check = new ImageView(this);
			// The ids start at 1 rather than 0; sendMessage uses id i+1 to find row i's image
			// again.
			check.setId(i+1);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dpToPx(23), dpToPx(23));
			lp1.gravity = Gravity.CENTER_VERTICAL;
			check.setLayoutParams(lp1);
			check.setImageResource(R.drawable.uncheck);
			// The tag has to start as a Boolean, because sendMessage and the click listener cast
			// it to Boolean and unbox it.
			check.setTag(false);
			check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping flips the tag and swaps the drawable so the image matches the
					// selection state.
					if((Boolean)v.getTag()) {
						v.setTag(false);
						((ImageView) v).setImageResource(R.drawable.uncheck);
					} else {
						v.setTag(true);
						((ImageView) v).setImageResource(R.drawable.check);
					}
				}
				
			});
			row.addView(check);
			
			MyTextView name = new MyTextView(this);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.gravity = Gravity.CENTER_VERTICAL;
			lp2. setMargins(dpToPx(15), 0, 0, 0);
			name.setLayoutParams(lp2);
			name.setEllipsize(android.text.TextUtils.TruncateAt.END);
			name.setSingleLine(true);
			name.setText(emailLists.get(i).getName());
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			name.setCustomFont(this, getString(R.string.font_helvetica_light));
			row.addView(name);
			
			emailPanel.addView(row);
		}
	}
	
	class GetCommunityEmailAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private JSONObject object;
		private String msg = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Both requests send the same fixed communityId of 3.
			param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
			object = JSONParser.executeGETGetJSONObject("https://api.restaurant-app.example/api/restaurant/CommunityGetEmailSetup", param);
			if(object != null) {
				try {
					int errorCode = object.getInt("errorCode");
					// Only errorCode 1 counts as a successful load here; any other code falls
					// through and returns false.
					if(errorCode == 1)
						return true;
					else {
						// getIdentifier returns 0 when there is no string resource with that name.
						// For example, errorCode 5 looks up a string named errorCode5, and if that
						// string is missing, msg stays empty.
						if(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()) != 0)
							msg = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()));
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
			if(!result) {
				showAlertDialog(getString(R.string.Alert), msg);
			} else {
				// The response object is kept in a field, so the list can be parsed here on the UI
				// thread before the rows are added.
				emailLists = JSONParser.parseJSONObjectToEmail(object);
				addListEmail(emailPanel, emailLists);
			}
		}
		
	}
	
	class SendEmailAsyncTask extends AsyncTask<String, Void, Boolean> {

		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.Sending));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The result starts as true, but each path below sets it explicitly, so only errorCode
			// 0 ends up as success.
			boolean result = true;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
			param.add(new BasicNameValuePair("sender", params[0]));
			param.add(new BasicNameValuePair("receivers", params[1]));
			param.add(new BasicNameValuePair("message", params[2]));
			
			// The sender, receivers and message are posted as form parameters, together with the
			// community id.
			JSONObject object = JSONParser.executePOSTGetJSONObject("https://api.restaurant-app.example/api/restaurant/CommunitySendEmails",param);						
			
			if(object != null) {
				try {
					int errorCode = object.getInt("errorCode");
					if(errorCode == 0) {
						result = true;
					} else {
						if(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()) != 0)
							msg = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()));
						result = false;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					result = false;
				}
			} else {
				// A null response is treated as a lost connection, and the user sees the
				// NoInternetConnection text.
				msg = getString(R.string.NoInternetConnection);
				result = false;
			}
				
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if(result) {
				AlertDialog alertDialog = new AlertDialog.Builder(SendMessageActivity.this).create();
				alertDialog.setTitle(getString(R.string.Alert));
				alertDialog.setMessage(getString(R.string.MessageSuccess));
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.OK), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// After the user confirms the success dialog, the screen is closed through
						// the normal back navigation.
						onBackPressed();
					}

				});

				alertDialog.show();
			} else {
				showAlertDialog(getString(R.string.Error), msg);
			}
		}
		
	}
}
