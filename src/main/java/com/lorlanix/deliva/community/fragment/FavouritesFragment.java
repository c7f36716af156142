/*
 * Builds a favourites tab out of four panels: popular items and favourite items come from the
 * local database, and previous and saved orders come either from the AppInstance cache or from a
 * server request. onCreateView fills each panel or hides it, then shows the "no favourites" text
 * only when all four panels are gone. It also registers a local broadcast receiver that rebuilds
 * only the favourites panel, and onDestroyView unregisters it. GetCustomerOrdersAsyncTask fetches
 * orders, fills the order panels, stores the results in AppInstance and clears the load flag so
 * that later views read the cache.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.model.OffersIL;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.viewadapter.MenuItemAdapter;
import com.lorlanix.deliva.community.viewadapter.OfferAdapter;
import com.lorlanix.deliva.community.viewadapter.PreviousOrderAdapter;
import com.lorlanix.deliva.community.viewadapter.SavedOrderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritesFragment extends MyBaseFragment {
	/**
	 * Message value the receiver compares with the intent's MESSAGE_EXTRA string; a sender must
	 * put exactly this text to trigger a reload.
	 */
	public static final String RELOAD_FAVOURITES = "reloadFavouritesList";
	/**
	 * Written by both the cached branch of onCreateView and onPostExecute of the fetch task, so it
	 * holds whichever source filled the panel last.
	 */
	private Order previousOrder;
	private ArrayList<Order> savedOrder;
	private ListView listFavourites, listPopularItems, listPreviousOrders, listSavedOrders;
	private TextView txtTitle, txtNoFavourites;
	private LinearLayout favouritesPanel, popularItemPanel, previousOrderPanel, savedOrderPanel;
	private ScrollView content;
	// Reloads the favourites list when a reload message is broadcast
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Senders must include a MESSAGE_EXTRA string, since the extras and the message are
			// dereferenced without checks; isAdded keeps getActivity and the views from being used
			// after the fragment is detached.
			String message = intent.getExtras().getString("MESSAGE_EXTRA");
			if (message.equals(RELOAD_FAVOURITES) && isAdded()) {
				// DbAdapter is opened and closed around each batch of queries, so the loop below
				// reopens it rather than holding one connection across the UI work.
				DbAdapter.getInstance(getActivity()).open();
				ArrayList<MenuItem> favouriteItems = DbAdapter.getInstance(getActivity()).getFavouriteItems();
				DbAdapter.getInstance(getActivity()).close();

				if (favouriteItems.size() > 0) {
					favouritesPanel.setVisibility(View.VISIBLE);

					// add to favourite fragment
					ArrayList<OffersIL> favouritesObj = new ArrayList<OffersIL>();
					DbAdapter.getInstance(getActivity()).open();
					for (MenuItem mi : favouriteItems) {
						// An item becomes an individual offer (type 1) only when the database
						// marks it as an offer and its individual offer's discount type is not
						// "free". For example, an offer item whose discount type is "free" falls
						// to type 2 and is shown as a plain MenuItem.
						boolean isOffer = DbAdapter.getInstance(getActivity()).isMenuItemIsOffer(mi.getMenuItemId());
						IndividualOffer io = DbAdapter.getInstance(getActivity()).getIndividualOfferByMenuItemId(
								mi.getMenuItemId());
						if (io != null && io.getDiscountType().equals("free")) {
							isOffer = false;
						}

						OffersIL o = new OffersIL();
						if (isOffer) {
							o.setType(1);
							o.setObject(io);
							favouritesObj.add(o);
						} else {
							o.setType(2);
							o.setObject(mi);
							favouritesObj.add(o);
						}
					}
					DbAdapter.getInstance(getActivity()).close();

					OfferAdapter favouriteAdapter = new OfferAdapter(getActivity(), R.layout.offer_item, favouritesObj);
					listFavourites.setAdapter(favouriteAdapter);
					// The list sits inside a ScrollView, so its height is set from its rows to
					// show them all instead of scrolling on its own.
					ListViewUtility.setListViewHeightBasedOnChildren(listFavourites);

					listFavourites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Dispatches on the OffersIL type: 0 opens collection detail, 1 opens
							// individual-offer detail, and 2 looks up the item's metadata before
							// opening item detail; favourites pass true as the second argument,
							// whereas popular items pass false.
							OffersIL offer = (OffersIL) parent.getAdapter().getItem(position);
							if (offer.getType() == 0) {
								CollectionOffer co = (CollectionOffer) offer.getObject();
								MenuItemDetailFragment collectionOfferDetail = MenuItemDetailFragment.newInstance(
										"collection", true, co, null, null, null);
								replaceFragment(R.id.favourites_container_layout, collectionOfferDetail, true);
							} else if (offer.getType() == 1) {
								IndividualOffer io = (IndividualOffer) offer.getObject();
								MenuItemDetailFragment individualOfferDetail = MenuItemDetailFragment.newInstance(
										"individual", true, null, io, null, null);
								replaceFragment(R.id.favourites_container_layout, individualOfferDetail, true);
							} else if (offer.getType() == 2) {
								MenuItem mi = (MenuItem) offer.getObject();
								DbAdapter.getInstance(getActivity()).open();
								MenuItemMetaData mimd = DbAdapter.getInstance(getActivity()).getMenuItemMetaDataById(
										mi.getMenuItemId());
								DbAdapter.getInstance(getActivity()).close();
								MenuItemDetailFragment detail = MenuItemDetailFragment.newInstance("item", true, null,
										null, mi, mimd);
								replaceFragment(R.id.favourites_container_layout, detail, true);
							}
						}
					});
				} else {
					favouritesPanel.setVisibility(View.GONE);
				}

				// The same empty-state rule used in onCreateView and onPostExecute: the message
				// replaces the scroll content only when all four panels are GONE.
				if (popularItemPanel.getVisibility() == View.GONE
						&& favouritesPanel.getVisibility() == View.GONE
						&& previousOrderPanel.getVisibility() == View.GONE
						&& savedOrderPanel.getVisibility() == View.GONE) {
					txtNoFavourites.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
				} else {
					txtNoFavourites.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached to the container here; the fragment manager attaches the
		// returned view.
		View v = inflater.inflate(R.layout.favourites_tab, container, false);

		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		txtNoFavourites = (TextView) v.findViewById(R.id.txt_no_favourites);
		content = (ScrollView) v.findViewById(R.id.sv_content);
		favouritesPanel = (LinearLayout) v.findViewById(R.id.favourites_panel);
		popularItemPanel = (LinearLayout) v.findViewById(R.id.popular_items_panel);
		previousOrderPanel = (LinearLayout) v.findViewById(R.id.previous_order_panel);
		savedOrderPanel = (LinearLayout) v.findViewById(R.id.saved_order_panel);
		listFavourites = (ListView) v.findViewById(R.id.list_favourite_items);
		listPopularItems = (ListView) v.findViewById(R.id.list_popular_items);
		listPreviousOrders = (ListView) v.findViewById(R.id.list_previous_order);
		listSavedOrders = (ListView) v.findViewById(R.id.list_saved_order);

		txtTitle.setText(getString(R.string.Favourites));

		// A single open covers both queries; the favourites loop further down reopens the database
		// for its per-item offer lookups.
		DbAdapter.getInstance(getActivity()).open();
		ArrayList<MenuItem> favouriteItems = DbAdapter.getInstance(getActivity()).getFavouriteItems();
		ArrayList<MenuItem> popularItems = DbAdapter.getInstance(getActivity()).getMostPopularItems();
		DbAdapter.getInstance(getActivity()).close();

		// Only the hide case is set here, so a non-empty list relies on the panel's visibility in
		// the layout.
		if (popularItems.size() > 0) {
			MenuItemAdapter popularAdapter = new MenuItemAdapter(getActivity(), R.layout.menu_item_item, popularItems);
			listPopularItems.setAdapter(popularAdapter);
			ListViewUtility.setListViewHeightBasedOnChildren(listPopularItems);
			listPopularItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MenuItem mi = (MenuItem) parent.getAdapter().getItem(position);
					DbAdapter.getInstance(getActivity()).open();
					MenuItemMetaData mimd = DbAdapter.getInstance(getActivity()).getMenuItemMetaDataById(
							mi.getMenuItemId());
					DbAdapter.getInstance(getActivity()).close();
					MenuItemDetailFragment detail = MenuItemDetailFragment.newInstance("item", false, null, null, mi,
							mimd);
					replaceFragment(R.id.favourites_container_layout, detail, true);
				}
			});
		} else {
			popularItemPanel.setVisibility(View.GONE);
		}

		// Same type-1/type-2 classification as the broadcast receiver, so a reload produces the
		// same rows as a fresh view.
		if (favouriteItems.size() > 0) {

			// add to favourite fragment
			ArrayList<OffersIL> favouritesObj = new ArrayList<OffersIL>();
			DbAdapter.getInstance(getActivity()).open();
			for (MenuItem mi : favouriteItems) {
				boolean isOffer = DbAdapter.getInstance(getActivity()).isMenuItemIsOffer(mi.getMenuItemId());
				IndividualOffer io = DbAdapter.getInstance(getActivity()).getIndividualOfferByMenuItemId(
						mi.getMenuItemId());
				if (io != null && io.getDiscountType().equals("free")) {
					isOffer = false;
				}
				OffersIL o = new OffersIL();
				if (isOffer) {
					o.setType(1);
					o.setObject(io);
					favouritesObj.add(o);
				} else {
					o.setType(2);
					o.setObject(mi);
					favouritesObj.add(o);
				}
			}
			DbAdapter.getInstance(getActivity()).close();

			OfferAdapter favouriteAdapter = new OfferAdapter(getActivity(), R.layout.offer_item, favouritesObj);
			listFavourites.setAdapter(favouriteAdapter);
			ListViewUtility.setListViewHeightBasedOnChildren(listFavourites);

			listFavourites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					OffersIL offer = (OffersIL) parent.getAdapter().getItem(position);
					if (offer.getType() == 0) {
						CollectionOffer co = (CollectionOffer) offer.getObject();
						MenuItemDetailFragment collectionOfferDetail = MenuItemDetailFragment.newInstance(
								"collection", true, co, null, null, null);
						replaceFragment(R.id.favourites_container_layout, collectionOfferDetail, true);
					} else if (offer.getType() == 1) {
						IndividualOffer io = (IndividualOffer) offer.getObject();
						MenuItemDetailFragment individualOfferDetail = MenuItemDetailFragment.newInstance(
								"individual", true, null, io, null, null);
						replaceFragment(R.id.favourites_container_layout, individualOfferDetail, true);
					} else if (offer.getType() == 2) {
						MenuItem mi = (MenuItem) offer.getObject();
						DbAdapter.getInstance(getActivity()).open();
						MenuItemMetaData mimd = DbAdapter.getInstance(getActivity()).getMenuItemMetaDataById(
								mi.getMenuItemId());
						DbAdapter.getInstance(getActivity()).close();
						MenuItemDetailFragment detail = MenuItemDetailFragment.newInstance("item", true, null, null,
								mi, mimd);
						replaceFragment(R.id.favourites_container_layout, detail, true);
					}
				}
			});

		} else {
			favouritesPanel.setVisibility(View.GONE);
		}

		// Load submitted orders and saved orders
		String customerInfo = MyFragmentActivity.prefs.getString("customerInfo", "");
		// An empty stored customerInfo hides both order panels and skips any server call.
		if (!customerInfo.equals("")) {
			// The server is queried only while AppInstance asks for a load; otherwise the previous
			// and saved orders are read from the AppInstance cache.
			if (AppInstance.getInstance().isNeedToLoadSubmittedOrders()) {
				// Without a connection an alert is shown and no task runs, so both order panels
				// keep their visibility from the layout.
				if (NetworkUtility.hasConnection(getActivity())) {
					try {
						// A customerInfo string that fails to parse is only logged, and no fetch
						// task is started.
						UserInfo userInfo = JSONParser.parseJSONObjectToUserInfo(new JSONObject(customerInfo));
						if (userInfo != null) {
							new GetCustomerOrdersAsyncTask().execute(userInfo);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				} else {
					((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert),
							getString(R.string.NoInternetConnection));
				}
			} else {
				previousOrder = AppInstance.getInstance().getPreviousOrder();
				if (previousOrder != null) {
					previousOrderPanel.setVisibility(View.VISIBLE);
					// The previous order keeps its details as a JSON string, which is parsed
					// together with its restaurant id into the rows for the adapter.
					ArrayList<OrderDetails> orderDetails = JSONParser.parseJSONStringToOrderHistory(
							previousOrder.getOrderDetails(), previousOrder.getRestaurantId());
					PreviousOrderAdapter previousOrderAdapter = new PreviousOrderAdapter(getActivity(),
							R.layout.menu_item_item, orderDetails);
					listPreviousOrders.setAdapter(previousOrderAdapter);
					ListViewUtility.setListViewHeightBasedOnChildren(listPreviousOrders);
				} else {
					previousOrderPanel.setVisibility(View.GONE);
				}

				savedOrder = AppInstance.getInstance().getSavedOrders();

				// The cached list may be null or empty; either case hides the saved-order panel.
				if (savedOrder != null && savedOrder.size() > 0) {
					savedOrderPanel.setVisibility(View.VISIBLE);
					SavedOrderAdapter savedOrderAdapter = new SavedOrderAdapter(getActivity(),
							R.layout.saved_order_item, savedOrder);
					listSavedOrders.setAdapter(savedOrderAdapter);
					ListViewUtility.setListViewHeightBasedOnChildren(listSavedOrders);
				} else {
					savedOrderPanel.setVisibility(View.GONE);
				}
			}

			// Set in both branches so that saved-order rows filled later by the async task are
			// clickable too.
			listSavedOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Order order = (Order) parent.getAdapter().getItem(position);
					SavedOrderDetailFragment fragment = SavedOrderDetailFragment.newInstance(order);
					replaceFragment(R.id.favourites_container_layout, fragment, true);
				}
			});
		} else {
			previousOrderPanel.setVisibility(View.GONE);
			savedOrderPanel.setVisibility(View.GONE);
		}

		// When a fetch has been started, this check runs before any result arrives; onPostExecute
		// repeats it once the order panels are settled.
		if (popularItemPanel.getVisibility() == View.GONE && favouritesPanel.getVisibility() == View.GONE
				&& previousOrderPanel.getVisibility() == View.GONE && savedOrderPanel.getVisibility() == View.GONE) {
			txtNoFavourites.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		} else {
			txtNoFavourites.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		}

		// This registers messageReceiver to receive messages.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver,
				new IntentFilter("MESSAGE_RECEIVED_ACTION"));

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration at the end of onCreateView, so each created view holds
		// exactly one receiver registration.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}

	/**
	 * Fetches the customer's orders off the UI thread behind a progress dialog, and reads and
	 * writes the enclosing fragment's panels and fields.
	 */
	class GetCustomerOrdersAsyncTask extends AsyncTask<UserInfo, Void, Boolean> {

		/**
		 * Stays empty when no matching error string is found or when the JSON is malformed, and
		 * the error alert then shows an empty message.
		 */
		private String msg = "";
		/**
		 * Kept as a field so that onPostExecute can parse submitted, previous and saved orders
		 * from the same response.
		 */
		private JSONObject object;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity) getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Boolean doInBackground(UserInfo... params) {
			// raw offset in whole hours
			int zoneOffset = TimeZone.getDefault().getRawOffset() / 3600000;
			boolean result;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Only the first UserInfo passed to execute is used.
			param.add(new BasicNameValuePair("customerId", params[0].getCustomerId()));
			param.add(new BasicNameValuePair("zoneOffset", String.valueOf(zoneOffset)));
			param.add(new BasicNameValuePair("zoneId", "abc"));
			param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
			// Blocking POST on the background thread; a null result means no usable response and
			// is reported with the generic server error text.
			object = JSONParser.executePOSTGetJSONObject(
					"https://app.example/api/restaurant/DelivaGetCustomerOrders", param);
			// If the fragment has been detached there is no activity for resource lookups, so the
			// task gives up; onPostExecute then returns before touching any view.
			if (getActivity() == null) {
				return false;
			}
			if (object != null) {
				try {
					// The response must contain errorStatus.errorCode, where 0 means success; a
					// missing key throws JSONException and becomes a failure with an empty
					// message.
					JSONObject errorStatus = object.getJSONObject("errorStatus");
					int errorCode = errorStatus.getInt("errorCode");
					if (errorCode == 0) {
						result = true;
					} else {
						result = false;
						// The error text is looked up by resource name, e.g. code 12 looks for a
						// string named errorCode12; getIdentifier returns 0 when no such string
						// exists, and msg then stays empty.
						int msgId = getResources().getIdentifier("errorCode" + errorCode, "string",
								getActivity().getPackageName());
						if (msgId != 0) {
							msg = getString(msgId);
						}
					}
				} catch (JSONException e) {
					result = false;
					e.printStackTrace();
				}
			} else {
				result = false;
				msg = getString(R.string.ErrorGettingDataFromServer);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Checked before the dialog or any view is touched, since the fragment may have left
			// its activity while the request ran.
			if (getActivity() == null) {
				return;
			}
			((TabFragmentActivity) getActivity()).dismissProgressDialog();
			if (result) {
				// Submitted orders are cached in AppInstance but are not shown in any panel here.
				AppInstance.getInstance().setSubmittedOrders(JSONParser.parseJSONObjectToSubmittedOrder(object));

				// A null previous order hides its panel and leaves the cached previous order in
				// AppInstance unchanged.
				previousOrder = JSONParser.parseJSONObjectToPreviousOrder(object);
				if (previousOrder != null) {
					previousOrderPanel.setVisibility(View.VISIBLE);
					// update Previous Order to appInstance
					AppInstance.getInstance().setPreviousOrder(previousOrder);

					ArrayList<OrderDetails> orderDetails = JSONParser.parseJSONStringToOrderHistory(
							previousOrder.getOrderDetails(), previousOrder.getRestaurantId());
					PreviousOrderAdapter previousOrderAdapter = new PreviousOrderAdapter(getActivity(),
							R.layout.menu_item_item, orderDetails);
					listPreviousOrders.setAdapter(previousOrderAdapter);
					ListViewUtility.setListViewHeightBasedOnChildren(listPreviousOrders);
				} else {
					previousOrderPanel.setVisibility(View.GONE);
				}

				savedOrder = JSONParser.parseJSONObjectToSavedOrders(object);

				// The AppInstance cache is updated only when the list is non-empty, so an empty
				// response hides the panel but keeps any earlier saved orders in the cache.
				if (savedOrder.size() > 0) {
					savedOrderPanel.setVisibility(View.VISIBLE);
					// update saved orders to appInstance
					AppInstance.getInstance().setSavedOrders(savedOrder);
					SavedOrderAdapter savedOrderAdapter = new SavedOrderAdapter(getActivity(),
							R.layout.saved_order_item, savedOrder);
					listSavedOrders.setAdapter(savedOrderAdapter);
					ListViewUtility.setListViewHeightBasedOnChildren(listSavedOrders);
				} else {
					savedOrderPanel.setVisibility(View.GONE);
				}

				if (popularItemPanel.getVisibility() == View.GONE && favouritesPanel.getVisibility() == View.GONE
						&& previousOrderPanel.getVisibility() == View.GONE && savedOrderPanel.getVisibility() == View.GONE) {
					txtNoFavourites.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
				} else {
					txtNoFavourites.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					// Scrolls back to the top after the order panels have changed the height of
					// the content.
					content.smoothScrollTo(0, 0);
				}

				// Cleared only on success, so a failed fetch is retried the next time the view is
				// created.
				AppInstance.getInstance().setNeedToLoadSubmittedOrders(false);

			} else {
				((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Error), msg);
			}
		}
	}
}
