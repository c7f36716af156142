/*
 * Fills the account screen from the signed-in customer when its view is built, and again on a
 * reloadListView broadcast. The single-field broadcasts each patch one text view with the sent
 * text and do not reread the customer. Each row click builds a change screen, stores it on a
 * TabFragmentActivity field where one exists, and pushes it into my_account_container_layout with
 * a back-stack entry. The receiver is registered in onResume and removed in onPause, so broadcasts
 * sent while this fragment is paused never reach it.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.utilities.PListUtility;
import com.lorlanix.deliva.community.viewadapter.AddressAdapter;

import java.util.HashMap;

/**
 * Root of the "MyDetails" tab: shows the signed-in customer from the customerInfo preference and
 * opens the screens that change it in this tab's container. The change screens report new values
 * through MESSAGE_RECEIVED_ACTION broadcasts, which this screen shows while it is resumed.
 */
public class MyAccountFragment extends MyBaseFragment implements View.OnClickListener {
	private TextView txtTitle, txtName, txtPrimaryAddress, txtEmail, txtPhone, txtCustomerCode;
	private ListView listAddresses;

	/**
	 * Each broadcast carries MESSAGE_EXTRA, naming what changed, and MESSAGE_UPDATE, holding the
	 * new text. The four field messages set that text as sent, while reloadListView rebuilds every
	 * view from the stored customer. Any other message does nothing.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getExtras().getString("MESSAGE_EXTRA");
			String update = intent.getExtras().getString("MESSAGE_UPDATE");
			if (message.equals("reloadEmail")) {
				txtEmail.setText(update);
			} else if (message.equals("reloadTel")) {
				txtPhone.setText(update);
			} else if (message.equals("reloadCustomerCode")) {
				txtCustomerCode.setText(update);
			} else if (message.equals("reloadAddress")) {
				txtPrimaryAddress.setText(update);
			} else if (message.equals("reloadListView") && isAdded()) {
				showCustomer();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_account_tab, container, false);
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		txtName = (TextView) v.findViewById(R.id.txt_name);
		txtPrimaryAddress = (TextView) v.findViewById(R.id.txt_primary_address);
		txtEmail = (TextView) v.findViewById(R.id.txt_email);
		txtPhone = (TextView) v.findViewById(R.id.txt_phone);
		txtCustomerCode = (TextView) v.findViewById(R.id.txt_customer_code);
		listAddresses = (ListView) v.findViewById(R.id.list_addresses);

		txtTitle.setText(getString(R.string.MyDetails));
		// All five rows and the add button share onClick, which tells them apart by view id.
		v.findViewById(R.id.row_email).setOnClickListener(this);
		v.findViewById(R.id.row_phone).setOnClickListener(this);
		v.findViewById(R.id.row_customer_code).setOnClickListener(this);
		v.findViewById(R.id.row_password).setOnClickListener(this);
		v.findViewById(R.id.row_language).setOnClickListener(this);
		v.findViewById(R.id.btn_add_address).setOnClickListener(this);

		listAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is the address's index in the stored customerInfo, which
				// ChangeAddressFragment replaces or deletes.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> address = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				replaceFragment(R.id.my_account_container_layout, ChangeAddressFragment.newInstance(position, address), true);
			}
		});

		// The tab is attached for a moment even when no customer is signed in, before the activity
		// moves on to the guide screen; the views then stay empty.
		showCustomer();
		return v;
	}

	/**
	 * Returns early when no customer is signed in and leaves the views as they are. Every address
	 * flagged isPrimary sets the primary line, so when several are flagged the last one wins. When
	 * none is flagged, the primary line keeps its previous text.
	 */
	private void showCustomer() {
		UserInfo userInfo = MyFragmentActivity.signedInCustomer();
		if (userInfo == null) {
			return;
		}
		txtName.setText(userInfo.getGivenName() + " " + userInfo.getSurname());
		txtEmail.setText(userInfo.getEmail());
		txtPhone.setText(userInfo.getMobile());
		txtCustomerCode.setText(userInfo.getCustomerCode());
		for (HashMap<String, Object> address : userInfo.getAddresses()) {
			// isPrimary is stored as a string. Boolean.parseBoolean accepts "true" in any letter
			// case and treats null or any other text as false.
			if (Boolean.parseBoolean((String) address.get("isPrimary"))) {
				txtPrimaryAddress.setText(addressText(address));
			}
		}
		// The adapter gets the customer's own address list, so list positions match the indexes
		// that the item click passes on.
		listAddresses.setAdapter(new AddressAdapter(getActivity(), R.layout.address_item, userInfo.getAddresses()));
		// This is called after setAdapter so that it works on the new adapter's rows.
		ListViewUtility.setListViewHeightBasedOnChildren(listAddresses);
	}

	/**
	 * The address's fields in Address.plist order joined by ", ", with the stored names of city,
	 * district and hotel in place of their ids, as AddAddressFragment writes it for reloadAddress.
	 */
	private String addressText(HashMap<String, Object> address) {
		// When isForTourist is set, the country id is the fixed 99 whatever CommunityCountryId
		// holds; otherwise the stored id is used, or 0 if none is stored.
		int countryId = TabFragmentActivity.prefs.getBoolean("isForTourist", false) ? 99
				: TabFragmentActivity.prefs.getInt("CommunityCountryId", 0);
		String text = "";
		for (Object property : PListUtility.parsePropertiesOfAddress(getActivity(), "Address.plist", countryId)) {
			String key = (String) ((HashMap<?, ?>) property).get("key");
			// A stored display name under key + "Name" wins over the raw value. For example, key
			// "city" with "city" 12 and "cityName" "North" contributes "North".
			Object value = address.get(address.containsKey(key + "Name") ? key + "Name" : key);
			// Null and empty values are skipped, so no empty segment or doubled separator appears.
			// For example, the values "A", "", "B" give "A, B".
			if (value != null && !value.toString().equals("")) {
				text += (text.equals("") ? "" : ", ") + value;
			}
		}
		return text;
	}

	@Override
	public void onClick(View v) {
		// The cast needs the host activity to be a TabFragmentActivity, because the change screens
		// are stored on its fields.
		TabFragmentActivity activity = (TabFragmentActivity) getActivity();
		switch (v.getId()) {
		case R.id.row_email:
		case R.id.row_phone:
			// Back on these screens is routed through the activity field set here.
			activity.changeEmailMobileFragment = ChangeEmailMobileFragment.newInstance(v.getId() == R.id.row_email,
					txtEmail.getText().toString(), txtPhone.getText().toString());
			replaceFragment(R.id.my_account_container_layout, activity.changeEmailMobileFragment, true);
			break;
		case R.id.row_customer_code:
			// The code is taken from the text view, so it includes any reloadCustomerCode update
			// already shown.
			activity.changeCustomerCodeFragment = ChangeCustomerCodeFragment.newInstance(txtCustomerCode.getText().toString());
			replaceFragment(R.id.my_account_container_layout, activity.changeCustomerCodeFragment, true);
			break;
		case R.id.row_password:
			activity.changePasswordFragment = new ChangePasswordFragment();
			replaceFragment(R.id.my_account_container_layout, activity.changePasswordFragment, true);
			break;
		case R.id.row_language:
			// Unlike the other change screens, the language and add-address screens are not kept
			// on an activity field.
			replaceFragment(R.id.my_account_container_layout, new ChangeLanguageFragment(), true);
			break;
		case R.id.btn_add_address:
			replaceFragment(R.id.my_account_container_layout, new AddAddressFragment(), true);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the local broadcast manager, so only broadcasts sent inside this app process
		// arrive. It pairs with the unregister in onPause, so each resume adds the receiver once.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter("MESSAGE_RECEIVED_ACTION"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the receiver here means no broadcast touches the views while another screen
		// covers this one.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}
}
