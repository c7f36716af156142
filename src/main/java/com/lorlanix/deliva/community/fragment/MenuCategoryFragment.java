/*
 * Shows one level of a restaurant's menu category tree, read from the local database, in a list.
 * Tapping a row either pushes another instance of this fragment for that category or a
 * MenuItemFragment, through the parent fragment's replaceFragment. The fragment also sets the
 * delivery/collection icon and a discount banner, and a local broadcast receiver (registered in
 * onCreateView, unregistered in onDestroyView) updates the icon or reloads the list after a sync.
 * For category id 1 with a connection, onResume starts a background check that posts the
 * restaurant's last update time to the server and offers a dialog leading to SyncDataActivity;
 * onPause cancels it.
 */
package com.lorlanix.deliva.community.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.SyncDataActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.viewadapter.MenuCategoryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create instances through newInstance, because onCreateView reads all four argument keys from
 * getArguments().
 */
public class MenuCategoryFragment extends Fragment {
	/**
	 * Both constants are compared against the "MESSAGE_EXTRA" string of broadcasts received by
	 * messageReceiver.
	 */
	public static final String CHANGE_DELIVERY_TYPE = "changeDeliveryType";
	public static final String RELOAD_MENU_AFTER_SYNC = "reloadMenuAfterSync";
	private ListView list;
	private ImageButton btnMenuPopup;
	private TextView txtDiscountItem;
	/**
	 * Id whose child categories are listed; the value 1 also enables the update check in onResume.
	 */
	private int menuCategoryId;
	private int restaurantId;
	private boolean isSupermarket, isOtherSupermarket;
	/**
	 * Kept in a field so onPause can cancel a task that is still running.
	 */
	private CheckRestaurantUpdated checkRestaurantUpdated;

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_category_tab, container, false);

		list = (ListView) v.findViewById(R.id.list_category);
		btnMenuPopup = (ImageButton) v.findViewById(R.id.btn_menu_popup);
		txtDiscountItem = (TextView) v.findViewById(R.id.txt_discount_items);

		/*
		 * Initialize the delivery/collection selection
		 */
		int delivaType = AppInstance.getInstance().getRestaurantFeatures()
				.getDelivaType();
		// delivaType 0 forces collection and 1 forces delivery; 2 keeps the user's current choice
		// and only mirrors it in the icon. Any other value leaves the layout's default icon.
		if (delivaType == 0) {
			AppInstance.getInstance().setDeliveryType(0);
			btnMenuPopup.setImageDrawable(getResources().getDrawable(
					R.drawable.takeaway_icon));
		} else if (delivaType == 1) {
			AppInstance.getInstance().setDeliveryType(1);
			btnMenuPopup.setImageDrawable(getResources().getDrawable(
					R.drawable.delivery_icon));
		} else if (delivaType == 2) {
			int deliveryType = AppInstance.getInstance().getDeliveryType();
			if (deliveryType == 0) {
				btnMenuPopup.setImageDrawable(getResources().getDrawable(
						R.drawable.takeaway_icon));
			} else if (deliveryType == 1) {
				btnMenuPopup.setImageDrawable(getResources().getDrawable(
						R.drawable.delivery_icon));
			}
		}

		// These keys must match the ones written in newInstance.
		menuCategoryId = getArguments().getInt("menuCategoryId");
		restaurantId = getArguments().getInt("restaurantId");
		isSupermarket = getArguments().getBoolean("isSupermarket");
		isOtherSupermarket = getArguments().getBoolean("isOtherSupermarket");

		// The shared adapter is opened and closed around each query, and the query runs on the UI
		// thread.
		DbAdapter.getInstance(getActivity()).open();
		List<MenuCategory> rootCategory = DbAdapter.getInstance(getActivity())
				.getListMenuCategory(restaurantId, menuCategoryId);
		DbAdapter.getInstance(getActivity()).close();

		MenuCategoryAdapter adapter = new MenuCategoryAdapter(getActivity(),
				R.layout.menu_category_item, rootCategory);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuCategory mc = (MenuCategory) parent.getAdapter().getItem(
						position);
				MenuCategoryFragment child;
				DbAdapter.getInstance(getActivity()).open();
				boolean isRoot = DbAdapter.getInstance(getActivity()).isParent(
						mc);
				DbAdapter.getInstance(getActivity()).close();
				// isParent decides the target: true pushes another category level for mc, false
				// opens the item list for mc.
				if (isRoot) {
					child = MenuCategoryFragment.newInstance(restaurantId,
							mc.getMenuCategoryId(), isSupermarket,
							isOtherSupermarket);
					((MyBaseFragment) getParentFragment()).replaceFragment(
							R.id.services_container_layout, child, true);
				} else {
					MenuItemFragment menuItem = MenuItemFragment.newInstance(
							restaurantId, mc.getMenuCategoryId(),
							isSupermarket);
					((MyBaseFragment) getParentFragment()).replaceFragment(
							R.id.services_container_layout, menuItem, true);
				}
			}
		});

		// Discount valid at the current time
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(Calendar.getInstance().getTime());
		// The cast drops any fraction, so a discount of 12.5 is shown as 12; zero hides the
		// banner.
		int restaurantDiscount = (int) AppInstance.getInstance()
				.getRestaurantDiscount(date);
		if (restaurantDiscount != 0) {
			txtDiscountItem.setVisibility(View.VISIBLE);
			// No space is inserted after the number, so a discount of 10 reads as "<offer text>
			// 10<discount text>".
			txtDiscountItem.setText(getString(R.string.WeAreCurrentlyOffering)
					+ " "
					+ restaurantDiscount
					+ getString(R.string.DiscountOnAllItemsForOrder));
		} else {
			txtDiscountItem.setVisibility(View.GONE);
		}

		// This runs after the discount block, so an empty category hides the banner even when a
		// discount is active.
		if (rootCategory.size() == 0) {
			list.setVisibility(View.GONE);
			txtDiscountItem.setVisibility(View.GONE);
		} else {
			list.setVisibility(View.VISIBLE);
		}

		// Registered on every onCreateView and balanced by the unregister in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				messageReceiver, new IntentFilter("MESSAGE_RECEIVED_ACTION"));

		return v;
	}

	/**
	 * Packs the ids and the two supermarket flags into the arguments that onCreateView and the
	 * reload path read back.
	 */
	public static MenuCategoryFragment newInstance(int restaurantId,
			int menuCategoryId, boolean isSupermarket, boolean isOtherSupermarket) {
		MenuCategoryFragment f = new MenuCategoryFragment();
		Bundle args = new Bundle();
		args.putInt("restaurantId", restaurantId);
		args.putInt("menuCategoryId", menuCategoryId);
		args.putBoolean("isSupermarket", isSupermarket);
		args.putBoolean("isOtherSupermarket", isOtherSupermarket);
		f.setArguments(args);

		return f;
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast must carry extras with a non-null "MESSAGE_EXTRA", otherwise the
			// equals call throws.
			Bundle bundle = intent.getExtras();
			String message = bundle.getString("MESSAGE_EXTRA");
			if (message.equals(CHANGE_DELIVERY_TYPE)) {
				String deliveryType = bundle
						.getString("MESSAGE_UPDATE");

				if (deliveryType.equals("Collection")) {
					// isAdded guards getResources, which needs the fragment attached to an
					// activity.
					if (isAdded()) {
						btnMenuPopup.setImageDrawable(getResources()
								.getDrawable(R.drawable.takeaway_icon));
					}
				} else if (deliveryType.equals("Delivery")) {
					if (isAdded()) {
						btnMenuPopup.setImageDrawable(getResources()
								.getDrawable(R.drawable.delivery_icon));
					}
				}
			} else if (message.equals(RELOAD_MENU_AFTER_SYNC)) {
				if (isAdded()) {
					// Repeats the onCreateView query but not the discount check, so an empty
					// result hides the banner while a non-empty one does not show it again.
					int menuCategoryId = getArguments()
							.getInt("menuCategoryId");
					int restaurantId = getArguments().getInt("restaurantId");
					DbAdapter.getInstance(getActivity()).open();
					List<MenuCategory> rootCategory = DbAdapter.getInstance(
							getActivity()).getListMenuCategory(restaurantId,
							menuCategoryId);
					DbAdapter.getInstance(getActivity()).close();

					MenuCategoryAdapter adapter = new MenuCategoryAdapter(
							getActivity(), R.layout.menu_category_item,
							rootCategory);
					list.setAdapter(adapter);

					if (rootCategory.size() == 0) {
						list.setVisibility(View.GONE);
						txtDiscountItem.setVisibility(View.GONE);
					} else {
						list.setVisibility(View.VISIBLE);
					}
				}
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Only the fragment showing category id 1 runs the check, and only when a network
		// connection is present.
		if (menuCategoryId == 1 && NetworkUtility.hasConnection(getActivity())) {
			checkRestaurantUpdated = new CheckRestaurantUpdated();
			checkRestaurantUpdated.execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (checkRestaurantUpdated != null
				&& checkRestaurantUpdated.getStatus() == AsyncTask.Status.RUNNING) {
			// After cancel, AsyncTask skips onPostExecute, so no dialog appears for a paused
			// fragment.
			checkRestaurantUpdated.cancel(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}

	class CheckRestaurantUpdated extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Written by doInBackground and read by onPostExecute only when the result is true.
		 */
		JSONObject resultObj;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Uses its own DbAdapter instance rather than the shared one used on the UI thread.
			DbAdapter db = new DbAdapter(getActivity()).open();
			ArrayList<CommunityRestaurants> communityRestaurants;
			// The list source depends on the flags: other supermarkets, or community restaurants
			// filtered by isSupermarket mapped to 1 or 0.
			if (isOtherSupermarket) {
				communityRestaurants = db.getListOtherSupermarket();
			} else {
				communityRestaurants = db.getListCommunityRestaurants(isSupermarket ? 1
						: 0);
			}
			db.close();

			try {
				JSONObject object = new JSONObject();
				object.put("communityId", 3);

				JSONArray restaurants = new JSONArray();
				// The preference holds a JSON object keyed by restaurant id strings; each value is
				// itself a JSON string whose "lastUpdate" field is sent as "time".
				JSONObject cResObject = new JSONObject(MyFragmentActivity.prefs
						.getString("CommunityRestaurantGeneralFeatures", ""));

				// Only the current restaurant is sent, and the break stops at the first match, so
				// the array has at most one entry, e.g.
				// {"communityId":3,"restaurants":[{"restaurantId":5,"menuId":2,"time":...}]}.
				for (CommunityRestaurants cr : communityRestaurants) {
					if (cResObject.has(String.valueOf(cr.getRestaurantId()))
							&& cr.getRestaurantId() == restaurantId) {
						JSONObject restaurant = new JSONObject();
						restaurant.put("restaurantId", cr.getRestaurantId());
						restaurant.put("menuId", cr.getMenuId());
						String time = new JSONObject(
								cResObject.getString(String.valueOf(cr
										.getRestaurantId())))
								.getString("lastUpdate");
						restaurant.put("time", time);

						restaurants.put(restaurant);
						break;
					}
				}
				object.put("restaurants", restaurants);

				// With no matching restaurant no request is made and the task returns false.
				if (restaurants.length() > 0) {
					resultObj = JSONParser
							.executePOSTGetJSONObject(
									"https://app.example/api/restaurant/CommunityIsUpdate",
									object);

					// True only means a response arrived; whether an update is needed is decided
					// per restaurant in onPostExecute.
					return resultObj != null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			boolean isUpdateAvailable = result.booleanValue();

			try {
				if (isUpdateAvailable) {
					String updatedRes = "";
					JSONArray restaurants = resultObj
							.getJSONArray("restaurants");
					// Ids flagged "isNeedUpdate" are joined with "###", so restaurants 5 and 8
					// give "5###8", which is passed to SyncDataActivity as "communityResIds".
					for (int i = 0; i < restaurants.length(); i++) {
						JSONObject restaurant = restaurants.getJSONObject(i);
						if (restaurant.getBoolean("isNeedUpdate")) {
							int restaurantId = restaurant
									.getInt("restaurantId");
							if (updatedRes.equals("")) {
								updatedRes += restaurantId;
							} else {
								updatedRes += "###"
										+ restaurant.getInt("restaurantId");
							}
						}
					}

					if (!updatedRes.equals("")) {
						final String restaurantIds = updatedRes;
						// The button labelled OK is the negative button and starts the sync,
						// finishing the current activity; the Cancel label is on the positive
						// button and only dismisses.
						AlertDialog syncDialog = new AlertDialog.Builder(
								getActivity())
								.setTitle(getString(R.string.Alert))
								.setMessage(
										getString(R.string.MenuUpdateMessage))
								.setNegativeButton(
										getString(R.string.OK),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent i = new Intent(
														getActivity(),
														SyncDataActivity.class);
												i.putExtra(
														"isNeedUpdateCommunity",
														true);
												i.putExtra(
														"communityResIds", restaurantIds);
												startActivity(i);
												getActivity().finish();
											}
										})
								.setPositiveButton(
										getString(R.string.Cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						syncDialog.show();
					}
				}
			} catch (JSONException e) {
				// A malformed response is only logged, so no dialog is shown.
				e.printStackTrace();
			}
		}
	}
}
