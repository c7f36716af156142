/*
 * Changes the signed-in customer's password inside the tab host. While the fragment is in front it
 * asks, by local broadcast, for the cart button to be hidden, and it shows the button again on
 * pause. handleBackEvent checks the two fields and then closes, warns, or starts
 * ChangePasswordAsyncTask, which posts the request. On success it clears the host's
 * changePasswordFragment and curTab before going back. The code casts its activity to
 * TabFragmentActivity throughout, so it only works inside that host.
 */
package com.lorlanix.deliva.community.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for changing the password. Like the other change screens, leaving it goes through
 * handleBackEvent: with both fields empty it just closes, with one empty it refuses, otherwise it
 * closes once the server has accepted the current password and stored the new one.
 */
public class ChangePasswordFragment extends Fragment {
	private EditText txtCurrentPassword, txtNewPassword;
	private TextView txtTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_password_tab, container, false);
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		txtCurrentPassword = (EditText) v.findViewById(R.id.txt_current_password);
		txtNewPassword = (EditText) v.findViewById(R.id.txt_new_password);
		txtTitle.setText(getString(R.string.ChangePassword));
		txtCurrentPassword.requestFocus();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receivers of MESSAGE_RECEIVED_ACTION get "setVisibilityCartBtn" with "false"; onPause
		// sends "true", so the cart button comes back whenever this fragment stops being in front.
		MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
	}

	public void handleBackEvent() {
		// The passwords are not trimmed, unlike on the sign-in screen, so leading and trailing
		// spaces count as characters.
		String currentPassword = txtCurrentPassword.getText().toString();
		String newPassword = txtNewPassword.getText().toString();
		if (currentPassword.equals("") && newPassword.equals("")) {
			((TabFragmentActivity) getActivity()).changePasswordFragment = null;
			((TabFragmentActivity) getActivity()).curTab = "";
			getActivity().onBackPressed();
		} else if (currentPassword.equals("") || newPassword.equals("")) {
			((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert),
					getString(R.string.PleaseFillInformation));
		} else if (NetworkUtility.hasConnection(getActivity())) {
			new ChangePasswordAsyncTask().execute(currentPassword, newPassword);
		} else {
			((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert),
					getString(R.string.NoInternetConnection));
		}
	}

	/** Parameters: the current password, then the new one. */
	class ChangePasswordAsyncTask extends AsyncTask<String, Void, Boolean> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity) getActivity()).showProgressDialog(getString(R.string.Updating));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject object = new JSONObject();
			// A JSONException here only skips the remaining fields; the request is still sent with
			// whatever was already put.
			try {
				object.put("customerId", MyFragmentActivity.signedInCustomer().getCustomerId());
				object.put("oldPassword", params[0]);
				object.put("newPassword", params[1]);
				object.put("communityId", 3);
				object.put("restaurantId", MyFragmentActivity.prefs.getString("restaurantId", ""));
				object.put("deviceType", "Android");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject rs = JSONParser.executePOSTGetJSONObject(
					"https://app.restaurant-service.example/api/restaurant/DelivaChangePassword", object);
			// A null reply gives the generic server-error message; unlike at sign-in, errorCode is
			// read at the top level of the reply, not under errorStatus.
			if (rs == null) {
				msg = getString(R.string.ErrorGettingDataFromServer);
				return false;
			}
			try {
				int errorCode = rs.getInt("errorCode");
				if (errorCode == 0) {
					return true;
				}
				// Use the localized message for this error code, if one exists
				int id = getResources().getIdentifier("errorCode" + errorCode, "string", getActivity().getPackageName());
				// A code with no matching errorCode string leaves msg empty.
				if (id != 0) {
					msg = getString(id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			((TabFragmentActivity) getActivity()).dismissProgressDialog();
			// On success the host fields are cleared and the back press closes the screen; on
			// failure it stays open with the fields as typed.
			if (result) {
				((TabFragmentActivity) getActivity()).changePasswordFragment = null;
				((TabFragmentActivity) getActivity()).curTab = "";
				getActivity().onBackPressed();
			} else {
				((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Error), msg);
			}
		}
	}
}
