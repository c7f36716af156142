/*
 * Lets the user edit their customer code in one text field and sends it to the server when they
 * leave the screen. newInstance passes the current code in the arguments, onCreateView shows it
 * and records it as the starting value, and handleBackEvent compares the edited text against that
 * value. A change starts the ChangeCustomerCode task, which rebuilds the customer record from the
 * cached "customerInfo" preference with the new code in it, posts it, and on success writes the
 * new code back into that cache. If the text is unchanged, the screen only clears the activity's
 * references and goes back.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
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
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCustomerCodeFragment extends Fragment {

	private EditText txtEditText;
	private TextView txtTitle;
	private Button btnMyOrder;

	/**
	 * Trimmed text present when the view is built; handleBackEvent compares the untrimmed edit
	 * against it, so adding only trailing spaces still counts as a change.
	 */
	private String oldText = "";
	/**
	 * Set in handleBackEvent before the task starts; the task's onPostExecute reads this field,
	 * not its own argument, for the broadcast and the cache update.
	 */
	private String newText = "";

	/**
	 * Filled as a side effect of buildJSONObjectToUpdateUserInfo; nothing else in this class reads
	 * it.
	 */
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

		txtTitle.setText(getString(R.string.CustomerCode));
		// Supplied by newInstance; a null or empty code leaves the field blank.
		String customerCode = getArguments().getString("customerCode");
		if (!StringUtilities.isStringIsNullOrEmpty(customerCode))
			txtEditText.setText(customerCode);
		txtEditText.requestFocus();

		// Limits typed input to 10 characters.
		txtEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });

		// The baseline is taken after the argument is shown, so it equals the passed-in code,
		// trimmed.
		oldText = txtEditText.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the focused field can be typed into at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the cart button while this screen is in front; onPause sends the matching "true"
		// to show it again.
		MyActivity.sendLocalBroadcast(getActivity(),
				"MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyActivity.sendLocalBroadcast(getActivity(),
				"MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
	}

	public static ChangeCustomerCodeFragment newInstance(String customerCode) {
		ChangeCustomerCodeFragment f = new ChangeCustomerCodeFragment();
		Bundle args = new Bundle();
		args.putString("customerCode", customerCode);
		f.setArguments(args);
		return f;
	}

	public void handleBackEvent() {
		newText = txtEditText.getText().toString();
		// Both empty and changed input reach the server here; only text that exactly matches the
		// starting value skips the request.
		if (!newText.equals(oldText)) {
			if (NetworkUtility.hasConnection(getActivity()))
				new ChangeCustomerCode().execute(newText);

			else
				((TabFragmentActivity) getActivity()).showAlertDialog(
						getString(R.string.Alert),
						getString(R.string.NoInternetConnection));
		}

		else {
			((TabFragmentActivity) getActivity()).changeCustomerCodeFragment = null;
			((TabFragmentActivity) getActivity()).curTab = "";
			// Clearing changeCustomerCodeFragment and curTab before going back resets the
			// activity's tracking of this screen; the same steps run after a successful save.
			getActivity().onBackPressed();
		}
	}

	class ChangeCustomerCode extends AsyncTask<String, Void, Boolean> {

		String msg = "";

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
					// An errorCode of 0 means success; any other value is a failure.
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
						// With no matching string resource msg stays empty, so the alert has no
						// message text; for example, errorCode 5 looks up errorCode5.
						return false;
					}
				} catch (JSONException e) {
					// A response without an integer errorCode counts as a failure with an empty
					// message.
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
			// The fragment may have been detached while the request ran; getActivity() would then
			// return null and the dialog calls below would fail.
			if (!isAdded())
				return;
			((TabFragmentActivity) getActivity()).dismissProgressDialog();
			if (result) {
				// Listeners get the new code before the screen closes.
				MyActivity.sendLocalBroadcast(getActivity(),
						"MESSAGE_RECEIVED_ACTION",
						"reloadCustomerCode", newText);

				JSONObject object = null;

				try {
					// If the cache is missing or not valid JSON, it is left as it was, but the
					// screen still closes.
					object = new JSONObject(MyFragmentActivity.prefs.getString(
							"customerInfo", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (object != null) {
					try {
						object.put("customerCode", newText);

						SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
						editor.putString("customerInfo",
								object.toString());
						// commit writes synchronously, so the cached code is updated before
						// onBackPressed runs.
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				((TabFragmentActivity) getActivity()).changeCustomerCodeFragment = null;
				((TabFragmentActivity) getActivity()).curTab = "";
				getActivity().onBackPressed();
			}

			else
				((TabFragmentActivity) getActivity()).showAlertDialog(
						getString(R.string.Error), msg);
		}
	}

	/**
	 * Builds the request body from the cached customer record and sets customerCode to the
	 * argument. If "customerInfo" is absent or not valid JSON, the parse throws, object stays
	 * null, and an empty JSON object is returned. A JSONException while the fields are being
	 * filled stops the filling there, so the body can be partial.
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

					// Each address is a map of field names to values, copied key by key into a
					// JSON object; the cast throws if the list holds any other map type.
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

				// The address array is sent as its string form, not as a nested JSON array.
				root.put("addresses", addresses.toString());

				root.put("phone", userInfo.getMobile());
				root.put("email", userInfo.getEmail());
				root.put("firstName", userInfo.getGivenName());
				root.put("appName", getString(R.string.app_name));
				root.put("customerId", userInfo.getCustomerId());
				root.put("country", userInfo.getCountry());
				root.put("communityId", 3);
				root.put("restaurantId", MyFragmentActivity.prefs.getString(
						"restaurantId", ""));
				root.put("customerCode", newText);
				root.put("deviceType", "Android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return root;
	}
}
