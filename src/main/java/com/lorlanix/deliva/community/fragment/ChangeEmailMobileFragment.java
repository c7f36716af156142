/*
 * Edits either the user's email or their phone number, chosen by the isEmail argument, and saves
 * it in two server steps. handleBackEvent refuses empty input, closes the screen if nothing
 * changed, and otherwise runs ChangeEmailOrMobileAsyncTask, which posts the cached customer record
 * with only the edited field replaced. When that succeeds, it starts SaveCustomerInfoAsyncTask,
 * which fetches the customer record again and stores the whole response as the "customerInfo"
 * preference. The new value is broadcast and the screen closes only after that fetch succeeds; any
 * failure leaves the screen open with an alert.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailMobileFragment extends Fragment {
	private EditText txtEditText;
	private TextView txtTitle;
	private Button btnMyOrder;

	/**
	 * Trimmed starting value, compared with the untrimmed edit, so adding only whitespace still
	 * triggers a save.
	 */
	private String oldText = "";
	/**
	 * Written in handleBackEvent and read in SaveCustomerInfoAsyncTask.onPostExecute for the
	 * reload broadcast.
	 */
	private String newText = "";

	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.change_edit_text_tab, container, false);
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		btnMyOrder = (Button) v.findViewById(R.id.btn_my_orders);
		btnMyOrder.setVisibility(View.GONE);
		txtEditText = (EditText) v.findViewById(R.id.txt_edit_text);

		// getBoolean returns false when the key is absent, so a missing flag opens the phone
		// variant.
		boolean isEmail = getArguments().getBoolean("isEmail");
		if (isEmail) {
			txtTitle.setText(getString(R.string.EnterEmail));
			txtEditText.setText(getArguments().getString("email"));
		}

		else {
			txtTitle.setText(getString(R.string.EnterPhone));
			txtEditText
					.setRawInputType(Configuration.KEYBOARD_12KEY);
			txtEditText.setText(getArguments().getString("phone"));
		}

		txtEditText.requestFocus();
		// The baseline is taken after the stored email or phone is shown.
		oldText = txtEditText.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MyActivity.sendLocalBroadcast(getActivity(),
				"MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyActivity.sendLocalBroadcast(getActivity(),
				"MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
	}

	/**
	 * Only the value that matches isEmail is stored; the other argument is dropped.
	 */
	public static ChangeEmailMobileFragment newInstance(boolean isEmail,
			String email, String phone) {
		ChangeEmailMobileFragment f = new ChangeEmailMobileFragment();
		Bundle args = new Bundle();
		args.putBoolean("isEmail", isEmail);
		if (isEmail)
			args.putString("email", email);
		else
			args.putString("phone", phone);
		f.setArguments(args);
		return f;
	}

	public void handleBackEvent() {
		newText = txtEditText.getText().toString();
		// Empty input is refused and the screen stays open; text made only of spaces is not empty
		// here and goes on to the comparison.
		if (newText.equals("")) {
			((TabFragmentActivity) getActivity()).showAlertDialog(
					getString(R.string.Alert),
					getString(R.string.PleaseFillInformation));
		}

		else if (!newText.equals(oldText)) {
			if (NetworkUtility.hasConnection(getActivity()))
				new ChangeEmailOrMobileAsyncTask().execute(newText);
			else
				((TabFragmentActivity) getActivity()).showAlertDialog(
						getString(R.string.Alert),
						getString(R.string.NoInternetConnection));
		}

		else {
			((TabFragmentActivity) getActivity()).changeEmailMobileFragment = null;
			((TabFragmentActivity) getActivity()).curTab = "";
			// Unchanged input clears the activity's reference and curTab, then goes back without a
			// request.
			getActivity().onBackPressed();
		}
	}

	/**
	 * Builds the update body from the cached record, replacing phone or email according to
	 * isEmail; no customerCode key is written. If the cache is missing or not valid JSON, an empty
	 * object is returned.
	 */
	private JSONObject buildJSONObjectToUpdateUserInfo(String newText) {
		JSONObject root = new JSONObject();

		JSONObject object = null;

		try {
			object = new JSONObject(MyFragmentActivity.prefs.getString(
					"customerInfo", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object != null) {
			userInfo = JSONParser.parseJSONObjectToUserInfo(object);

			try {
				root.put("deviceToken", MyFragmentActivity.prefs.getString(
						"CommunityRegId", ""));
				root.put("lastName", userInfo.getSurname());
				JSONArray addresses = new JSONArray();

				for (int i = 0; i < userInfo.getAddresses().size(); i++) {
					JSONObject address = new JSONObject();

					HashMap<String, Object> properties = (HashMap<String, Object>) userInfo
							.getAddresses().get(i);

					Iterator<Map.Entry<String, Object>> it = properties.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<String, Object> en = it.next();
						try {
							address.put(en.getKey(), en.getValue());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					addresses.put(address);
				}

				// Addresses are sent as the string form of the array.
				root.put("addresses", addresses.toString());

				// The edited value replaces exactly one of phone or email; the other comes from
				// the cached record.
				boolean isEmail = getArguments().getBoolean("isEmail");
				if (isEmail) {
					root.put("phone", userInfo.getMobile());
					root.put("email", newText);
				}

				else {
					root.put("phone", newText);
					root.put("email", userInfo.getEmail());
				}

				root.put("firstName", userInfo.getGivenName());
				root.put("appName", getString(R.string.app_name));
				root.put("customerId", userInfo.getCustomerId());
				root.put("country", userInfo.getCountry());
				root.put("communityId", 3);
				root.put("restaurantId", MyFragmentActivity.prefs.getString(
						"restaurantId", ""));
				root.put("deviceType", "Android");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return root;
	}

	class ChangeEmailOrMobileAsyncTask extends AsyncTask<String, Void, Boolean> {
		String msg = "";
		/**
		 * Taken from the sent body once the POST returns, then passed to the follow-up fetch.
		 */
		String customerId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity) getActivity())
					.showProgressDialog(getString(R.string.Updating));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject object = buildJSONObjectToUpdateUserInfo(params[0]);

			JSONObject rs = JSONParser
					.executePOSTGetJSONObject(
							"https://app.restaurant-service.example/api/restaurant/DelivaSetCustomerInfo2",
							object);
			if (rs != null) {
				try {
					// If the built body has no customerId, getString throws and the task fails
					// with an empty message.
					customerId = object.getString("customerId");
					// The update response carries errorCode at the top level; the fetch response
					// below nests it under errorStatus.
					int errorCode = rs.getInt("errorCode");

					if (errorCode == 0)
						return true;
					else {
						// Use the localized message for this error code, if one exists
						if (getResources().getIdentifier(
								"errorCode" + errorCode, "string",
								getActivity().getPackageName()) != 0)
							msg = getString(getResources().getIdentifier(
									"errorCode" + errorCode, "string",
									getActivity().getPackageName()));
						// For example, errorCode 7 shows the errorCode7 string if the app defines
						// one; otherwise the alert message is empty.
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				// A null result from the POST is reported as a server error.
				msg = getString(R.string.ErrorGettingDataFromServer);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// All UI work is skipped if the fragment was detached during the request, since
			// getActivity() would then be null.
			if (!isAdded())
				return;
			((TabFragmentActivity) getActivity()).dismissProgressDialog();

			if (result) {
				// A successful update alone does not close the screen; the cached record must be
				// refreshed first. If the connection is gone at this point, the update has already
				// succeeded but the screen stays open with an alert.
				if (NetworkUtility.hasConnection(getActivity()))
					new SaveCustomerInfoAsyncTask().execute(customerId,
							MyFragmentActivity.prefs.getString(
									"restaurantId", ""));
				else
					((TabFragmentActivity) getActivity()).showAlertDialog(
							getString(R.string.Alert),
							getString(R.string.NoInternetConnection));
			} else
				((TabFragmentActivity) getActivity()).showAlertDialog(
						getString(R.string.Error), msg);
		}

	}

	/**
	 * Fetches the customer record by customerId and restaurant id, then replaces the cached record
	 * with the raw response.
	 */
	class SaveCustomerInfoAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity) getActivity())
					.showProgressDialog("Please wait...");
		}

		@Override
		protected Boolean doInBackground(String... params) {

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("customerId", params[0]));
			param.add(new BasicNameValuePair("restaurantID", params[1]));
			JSONObject object = JSONParser.executePOSTGetJSONObject(
					"https://app.restaurant-service.example/api/restaurant/DelivaGetCustomerInfo2",
					param);
			if (object != null) {
				try {
					// Success is read from errorStatus.errorCode; a response without it throws, is
					// caught, and falls through to false.
					int errorCode = object.getJSONObject("errorStatus").getInt(
							"errorCode");
					if (errorCode == 0) {
						SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
						// The whole response object, including errorStatus, replaces the previous
						// "customerInfo".
						editor.putString("customerInfo",
								object.toString());
						editor.commit();
						return true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Any failure returns false. onPostExecute then shows an alert and the screen stays open.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isAdded())
				return;
			((TabFragmentActivity) getActivity()).dismissProgressDialog();
			if (result) {
				// isEmail is read again from the arguments to choose which reload message carries
				// newText.
				boolean isEmail = getArguments().getBoolean("isEmail");
				if (isEmail) {
					MyActivity.sendLocalBroadcast(getActivity(),
							"MESSAGE_RECEIVED_ACTION",
							"reloadEmail", newText);
				}

				else {
					MyActivity.sendLocalBroadcast(getActivity(),
							"MESSAGE_RECEIVED_ACTION",
							"reloadTel", newText);
				}

				((TabFragmentActivity) getActivity()).changeEmailMobileFragment = null;
				((TabFragmentActivity) getActivity()).curTab = "";
				// Clears the activity's reference and curTab before going back, as the unchanged
				// path does.
				getActivity().onBackPressed();
			} else
				((TabFragmentActivity) getActivity()).showAlertDialog(
						getString(R.string.Error),
						getString(R.string.ErrorGettingDataFromServer));
		}

	}
}
