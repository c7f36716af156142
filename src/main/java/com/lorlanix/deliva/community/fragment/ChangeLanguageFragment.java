/*
 * Shows the app's available languages in a list and applies the one the user taps. The list comes
 * from the "CommnunityAppLanguages" preference, parsed by JSONParser. A tap gives the activity the
 * language code, broadcasts CHANGE_LANGUAGE with the language id, saves that id as
 * "CommunityAppLanguageId", and goes back. A local receiver, registered when the view is built and
 * unregistered when it is destroyed, resets the title text when a CHANGE_LANGUAGE message arrives.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.LanguageItem;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.viewadapter.LanguageAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLanguageFragment extends Fragment implements
		View.OnClickListener {

	private ListView listLanguage;
	private TextView txtTitle;
	private Button btnMyOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_language_tab2, container,
				false);
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		btnMyOrder = (Button) v.findViewById(R.id.btn_my_orders);
		btnMyOrder.setVisibility(View.GONE);

		listLanguage = (ListView) v.findViewById(R.id.list_language);

		txtTitle.setText(getString(R.string.selectLanguage));

		JSONObject object = null;

		// If the preference is missing or not valid JSON, object stays null and is still passed to
		// parseJSONObjectToLanguage.
		try {
			object = new JSONObject(MyFragmentActivity.prefs.getString(
					"CommnunityAppLanguages", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<LanguageItem> languages = JSONParser
				.parseJSONObjectToLanguage(object);

		LanguageAdapter adapter = new LanguageAdapter(getActivity(),
				R.layout.menu_language_item, languages);
		listLanguage.setAdapter(adapter);

		listLanguage
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						LanguageItem item = (LanguageItem) parent.getAdapter()
								.getItem(position);

						((TabFragmentActivity) getActivity())
								.setAppLanguageId(item.getLanguageCode());
						// The broadcast carries the numeric id, while the activity was given the
						// language code; both come from the same item.
						MyActivity.sendLocalBroadcast(getActivity(),
								"MESSAGE_RECEIVED_ACTION",
								"CHANGE_LANGUAGE", String.valueOf(item
										.getLanguageId()));

						SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
						editor.putInt("CommunityAppLanguageId",
								item.getLanguageId());
						
						// commit writes synchronously, so the new id is stored before the screen
						// is popped.
						editor.commit();
						getActivity().onBackPressed();
					}
				});

		// Registered here and removed in onDestroyView, so each view creation is paired with one
		// removal.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				messageReceiver,
				new IntentFilter("MESSAGE_RECEIVED_ACTION"));

		return v;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				messageReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the cart button while this screen is visible; onPause shows it again.
		MyActivity.sendLocalBroadcast(getActivity(),
				"MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyActivity.sendLocalBroadcast(getActivity(),
				"MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}

	// Refreshes the title text after the app language changes
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects each intent on this action to carry a MESSAGE_EXTRA string; only
			// CHANGE_LANGUAGE is acted on, and other messages such as setVisibilityCartBtn are
			// ignored.
			String message = intent.getExtras().getString(
					"MESSAGE_EXTRA");

			if (message.equals("CHANGE_LANGUAGE")) {
				// The isAdded check keeps getString and the title update from running once the
				// fragment is detached.
				if (isAdded()) {
					txtTitle.setText(getString(R.string.selectLanguage));
				}
			}

		}
	};

}
