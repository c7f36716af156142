/*
 * Switches one layout between three views: the cart built from local database lines, the list of
 * submitted orders, and the lines of one order. The cart path reads community restaurants and
 * their lines from DbAdapter and shapes them into typed rows for OrderDetailsAdapter, which
 * computes the totals. A background credits request refreshes those totals once the balance
 * arrives. The history path uses orders cached in AppInstance and fetches them from the server
 * when the cache is flagged stale or empty, then shows them again after the reply. Through local
 * broadcasts, the cart button elsewhere is hidden while this screen is resumed and shown again on
 * pause.
 */
package com.lorlanix.deliva.community.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.OrderDetailsIL;
import com.lorlanix.deliva.community.model.PromosBenefit;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.viewadapter.OrderCommentsAdapter;
import com.lorlanix.deliva.community.viewadapter.OrderDetailHistoryAdapter;
import com.lorlanix.deliva.community.viewadapter.OrderDetailsAdapter;
import com.lorlanix.deliva.community.viewadapter.OrderHistoryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart ("My order") and the order history. OrderDetailsAdapter and OrderCommentsAdapter work on
 * the cart views through the static fields below, so these belong to the screen shown last.
 */
public class MyOrdersFragment extends Fragment implements View.OnClickListener {
	/**
	 * These fields are static so the adapters can reach the views without a fragment reference.
	 * Each onCreateView overwrites them with the newest view's widgets.
	 */
	public static ListView listComments;
	public static View svContent, txtOrderEmpty1, txtOrderEmpty2, ivOrderEmpty, minOrderAlert;
	public static TextView txtTotalCCDiscount, txtMinAlert, txtTotalOrders, txtCreditsDiscount, txtDeliveryFee;
	public static TextView txtGrandTotal;
	/**
	 * This field is private but static so that the static resizeListView can size it.
	 */
	private static ListView listOrders;

	private TextView txtTitle;
	private View cartPanel;
	private ListView listOrderHistory, listOrderDetailHistory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_orders_tab, container, false);
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		cartPanel = v.findViewById(R.id.cart_panel);
		listOrderHistory = (ListView) v.findViewById(R.id.list_order_history);
		listOrderDetailHistory = (ListView) v.findViewById(R.id.list_order_detail_history);
		listOrders = (ListView) v.findViewById(R.id.list_orders);
		listComments = (ListView) v.findViewById(R.id.list_comments);
		svContent = v.findViewById(R.id.sv_content);
		txtOrderEmpty1 = v.findViewById(R.id.txt_order_empty1);
		txtOrderEmpty2 = v.findViewById(R.id.txt_order_empty2);
		ivOrderEmpty = v.findViewById(R.id.iv_order_empty);
		minOrderAlert = v.findViewById(R.id.min_order_alert);
		txtMinAlert = (TextView) v.findViewById(R.id.txt_min_alert);
		txtTotalCCDiscount = (TextView) v.findViewById(R.id.txt_total_cc_discount);
		txtTotalOrders = (TextView) v.findViewById(R.id.txt_total_orders);
		txtCreditsDiscount = (TextView) v.findViewById(R.id.txt_credits_discount);
		txtDeliveryFee = (TextView) v.findViewById(R.id.txt_delivery_fee);
		txtGrandTotal = (TextView) v.findViewById(R.id.txt_grand_total);

		v.findViewById(R.id.btn_my_order).setOnClickListener(this);
		v.findViewById(R.id.btn_order_history).setOnClickListener(this);
		v.findViewById(R.id.btn_confirm).setOnClickListener(this);
		listOrderHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showOrder((Order) parent.getAdapter().getItem(position));
			}
		});

		// The promo validated on ApplyPromosFragment (cached as CommunityPromotionBenefit) is the
		// one OrderDetailsAdapter takes off the lines it covers.
		AppInstance.getInstance().setPromosBenefit(validDiscountPromo());
		// The freshly inflated view is passed in because getView still returns null inside
		// onCreateView; onClick passes getView instead.
		showCart(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks MESSAGE_RECEIVED_ACTION listeners to hide the cart button while this screen is
		// resumed; onPause sends "true" to show it again.
		MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
	}

	/**
	 * Builds the cart the way OrderDetailsAdapter reads it: per community restaurant with lines, a
	 * header (menu name), its lines and a footer {menu name, restaurant id, service}. The comments
	 * list holds the same OrderDetails objects, each "free" line followed by an entry for its free
	 * item, since the adapter finds and removes them by identity.
	 */
	private void showCart(View v) {
		txtTitle.setText(getString(R.string.MyOrder));
		cartPanel.setVisibility(View.VISIBLE);
		listOrderHistory.setVisibility(View.GONE);
		listOrderDetailHistory.setVisibility(View.GONE);

		List<OrderDetailsIL> rows = new ArrayList<OrderDetailsIL>();
		List<OrderDetails> comments = new ArrayList<OrderDetails>();
		DbAdapter db = DbAdapter.getInstance(getActivity());
		// The database is opened before the reads and closed after them. A restaurant with no
		// lines is skipped, so it gets neither a header nor a footer.
		db.open();
		for (CommunityRestaurants cr : db.getListCommunityRestaurants()) {
			ArrayList<OrderDetails> lines = db.getOrderDetailsByRestaurantId(cr.getRestaurantId());
			if (lines.size() == 0) {
				continue;
			}
			// Row types are 0 for a header, 1 for a line and 2 for a footer. For example,
			// restaurants with 2 and 0 lines give header, line, line, footer: four rows, with none
			// from the empty restaurant.
			rows.add(row(0, cr.getCustomMenuName()));
			for (OrderDetails od : lines) {
				rows.add(row(1, od));
				comments.add(od);
				if (od.getPromotionType().equals("free")) {
					// The extra entry is built from the paying line's restaurant id, free item id,
					// quantity and item id. Every other constructor argument is zero or empty.
					comments.add(new OrderDetails(od.getRestaurantId(), 0, "", 0, 0, 0, 0, 0, "", 0, 0, 0,
							od.getFreeItemId(), 0, od.getQuantity(), "", 0, 0, od.getItemId(), ""));
				}
			}
			// String.valueOf turns the restaurant id into text because the footer payload is a
			// String array.
			rows.add(row(2, new String[] { cr.getCustomMenuName(), String.valueOf(cr.getRestaurantId()),
					cr.getIsSupermarket() == 1 ? "supermaket" : "fooddelivery" }));
		}
		db.close();

		OrderDetailsAdapter adapter = new OrderDetailsAdapter(getActivity(), R.layout.order_details_item, rows);
		adapter.setCurrentFragment(this);
		listOrders.setAdapter(adapter);
		listComments.setAdapter(new OrderCommentsAdapter(getActivity(), R.layout.order_comments_item, comments));

		// Emptiness is measured on rows, which only gets entries for restaurants with at least one
		// line. An empty cart hides the scroll content and shows the two empty texts and the
		// image.
		boolean isEmpty = rows.size() == 0;
		svContent.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		txtOrderEmpty1.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		txtOrderEmpty2.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		ivOrderEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		if (!isEmpty) {
			// The card discount is taken off only for a customer's first card payment, as the
			// offers screen announces it, and once card is the chosen payment.
			UserInfo customer = MyFragmentActivity.signedInCustomer();
			// For example, with CommunityCCDiscount 5, a customer who has not paid by card yet and
			// method "cc", both the label and the value are shown. Any failing condition,
			// including no signed-in customer, hides both.
			int ccVisibility = MyFragmentActivity.prefs.getInt("CommunityCCDiscount", 0) > 0 && customer != null
					&& !customer.isPurchasedByCC() && AppInstance.getInstance().getSelectedPaymentMethod().equals("cc")
					? View.VISIBLE : View.GONE;
			txtTotalCCDiscount.setVisibility(ccVisibility);
			v.findViewById(R.id.txt_cc_discount_label).setVisibility(ccVisibility);
			// Runs on every showCart; the credits task below calls it again once the balance
			// arrives.
			adapter.updateTotal();
			resizeListView();
			// The credits the customer holds come off the total once the balance is known.
			if (customer != null && AppInstance.getInstance().getTransactionHistorys() == null) {
				new GetCreditsAsyncTask().execute();
			}
		}
	}

	/**
	 * Type and payload are set together, so no row exists without a type.
	 */
	private static OrderDetailsIL row(int type, Object object) {
		OrderDetailsIL item = new OrderDetailsIL();
		item.setType(type);
		item.setObject(object);
		return item;
	}

	/** Both lists sit in the cart's ScrollView, so they take the height of all their rows. */
	public static void resizeListView() {
		ListViewUtility.setListViewHeightBasedOnChildren(listOrders);
		ListViewUtility.setListViewHeightBasedOnChildren(listComments);
	}

	/** The first cached discount promo that has not expired, or null. */
	@SuppressLint("SimpleDateFormat")
	private static PromosBenefit validDiscountPromo() {
		String json = MyFragmentActivity.prefs.getString("CommunityPromotionBenefit", "");
		// An empty preference means nothing is cached, and null is returned without parsing.
		if (!json.equals("")) {
			try {
				// The yyyy-MM-dd form sorts the same way as text and as dates, so compareTo can
				// compare them. An expiry equal to today still counts, because compareTo then
				// returns 0.
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				for (PromosBenefit benefit : JSONParser.parseJSONObjectToPromosBenefits(new JSONObject(json))) {
					// Only discountpercent benefits qualify, and the first in parser order is
					// returned.
					if (benefit.getType().equals("discountpercent") && today.compareTo(benefit.getExpires()) <= 0) {
						return benefit;
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is logged and treated as no promo.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_order:
			// The view already exists here, so getView gives the same view that onCreateView
			// passed.
			showCart(getView());
			break;
		case R.id.btn_order_history:
			showHistory();
			break;
		case R.id.btn_confirm:
			// Below the minimum the alert above already says how much is missing.
			if (minOrderAlert.getVisibility() == View.VISIBLE) {
				break;
			}
			TabFragmentActivity activity = (TabFragmentActivity) getActivity();
			// A guest gets an alert asking to sign in, and nothing is opened.
			if (MyFragmentActivity.signedInCustomer() == null) {
				activity.showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseLogin));
				break;
			}
			// The screen is stored on the activity before it is pushed. The push goes through the
			// parent's replaceFragment, so the parent fragment must be a MyBaseFragment.
			activity.orderConfirmationFragment = new OrderConfirmationFragment();
			((MyBaseFragment) getParentFragment()).replaceFragment(activity.getContainerLayoutId(),
					activity.orderConfirmationFragment, true);
			break;
		}
	}

	/**
	 * The customer's submitted orders, fetched again whenever the activity has come back or a push
	 * told of a status change. Showing them clears the order alert.
	 */
	private void showHistory() {
		txtTitle.setText(getString(R.string.OrderHistory));
		cartPanel.setVisibility(View.GONE);
		listOrderDetailHistory.setVisibility(View.GONE);
		listOrderHistory.setVisibility(View.VISIBLE);
		// The alert is cleared before any fetch, so it goes away even when the list only appears
		// after the reply.
		if (AppInstance.getInstance().isShowOrderAlert()) {
			AppInstance.getInstance().setShowOrderAlert(false);
			((MyFragmentActivity) getActivity()).removeOrderAlert();
		}
		UserInfo customer = MyFragmentActivity.signedInCustomer();
		if (customer == null) {
			// Without a customer the cache becomes an empty list, so the adapter below gets a
			// non-null list and shows nothing.
			AppInstance.getInstance().setSubmittedOrders(new ArrayList<Order>());
		} else if (AppInstance.getInstance().isNeedToLoadSubmittedOrders()
				|| AppInstance.getInstance().getSubmittedOrders() == null) {
			// Returns without setting an adapter. On success the task calls showHistory again,
			// which then finds the flag cleared and the cache filled.
			new GetSubmittedOrdersAsyncTask().execute(customer.getCustomerId());
			return;
		}
		listOrderHistory.setAdapter(new OrderHistoryAdapter(getActivity(), R.layout.order_history_item,
				AppInstance.getInstance().getSubmittedOrders()));
	}

	/** Shows one order's lines and remembers it as viewed (CommunityOrderViewed, ids joined by "###"). */
	private void showOrder(Order order) {
		String viewed = MyFragmentActivity.prefs.getString("CommunityOrderViewed", "");
		// Wrapping both sides in ### makes the check match whole ids only. For example, with
		// viewed "12###7", order 1 is not taken as viewed, because "###1###" does not occur in
		// "###12###7###".
		if (!("###" + viewed + "###").contains("###" + order.getOrderId() + "###")) {
			// The first id is stored bare and later ones are appended after ###, so the string
			// never starts or ends with the separator.
			viewed = viewed.equals("") ? order.getOrderId() : viewed + "###" + order.getOrderId();
			MyFragmentActivity.prefs.edit().putString("CommunityOrderViewed", viewed).commit();
		}
		txtTitle.setText(order.getOrderId());
		ArrayList<OrderDetails> lines = JSONParser.parseJSONStringToOrderHistory2(order.getOrderDetails(),
				order.getRestaurantId());
		listOrderDetailHistory.setAdapter(new OrderDetailHistoryAdapter(getActivity(),
				R.layout.order_detail_history_item, lines));
		listOrderHistory.setVisibility(View.GONE);
		listOrderDetailHistory.setVisibility(View.VISIBLE);
	}

	/** Back from an order's lines returns to the history; otherwise this screen is left. */
	public void handleBackEvent() {
		if (listOrderDetailHistory.getVisibility() == View.VISIBLE) {
			showHistory();
			return;
		}
		((TabFragmentActivity) getActivity()).myOrdersFragment = null;
		((TabFragmentActivity) getActivity()).curTab = "";
		getActivity().onBackPressed();
	}

	/**
	 * The balance and the points restriction setting, loaded as Purchase credits loads them; then
	 * the cart's total again.
	 */
	class GetCreditsAsyncTask extends AsyncTask<Void, Void, JSONObject[]> {
		@Override
		protected JSONObject[] doInBackground(Void... params) {
			// Runs on the AsyncTask worker thread, off the main thread, because it makes the
			// network request.
			return PurchaseOptionsFragment.requestCredits();
		}

		@Override
		protected void onPostExecute(JSONObject[] replies) {
			// A null result leaves the totals as they are.
			if (replies == null) {
				return;
			}
			PurchaseOptionsFragment.keepCredits(replies);
			// The reply is kept even when the fragment has gone; only the total refresh needs this
			// screen to be attached.
			if (isAdded()) {
				((OrderDetailsAdapter) listOrders.getAdapter()).updateTotal();
			}
		}
	}

	class GetSubmittedOrdersAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			((TabFragmentActivity) getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("customerId", params[0]));
			// The default zone's raw offset is converted to whole hours by integer division. For
			// example, a raw offset of 7200000 ms gives 2.
			int zoneOffset = TimeZone.getDefault().getRawOffset() / 3600000;
			param.add(new BasicNameValuePair("zoneOffset", String.valueOf(zoneOffset)));
			param.add(new BasicNameValuePair("zoneId", "abc"));
			param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
			return JSONParser.executePOSTGetJSONObject(
					"https://app.example/api/restaurant/DelivaGetCustomerOrders", param);
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			// Nothing runs after detach, because getActivity and getString need an attached
			// fragment.
			if (!isAdded()) {
				return;
			}
			TabFragmentActivity activity = (TabFragmentActivity) getActivity();
			activity.dismissProgressDialog();
			try {
				// A null reply maps to -1, which selects the generic server error. Any other
				// non-zero code looks up the string resource "errorCode" + code, so 4 looks up
				// errorCode4.
				int errorCode = object == null ? -1 : object.getJSONObject("errorStatus").getInt("errorCode");
				if (errorCode == 0) {
					AppInstance.getInstance().setSubmittedOrders(JSONParser.parseJSONObjectToSubmittedOrder(object));
					// The same reply holds what Favourites shows once the flag is cleared.
					AppInstance.getInstance().setPreviousOrder(JSONParser.parseJSONObjectToPreviousOrder(object));
					AppInstance.getInstance().setSavedOrders(JSONParser.parseJSONObjectToSavedOrders(object));
					AppInstance.getInstance().setNeedToLoadSubmittedOrders(false);
					// showHistory now finds the flag false and the list cached, so it sets the
					// adapter instead of fetching again.
					showHistory();
				} else {
					String msg = getString(R.string.ErrorGettingDataFromServer);
					if (errorCode != -1) {
						msg = getString(getResources().getIdentifier("errorCode" + errorCode, "string",
								activity.getPackageName()));
					}
					activity.showAlertDialog(getString(R.string.Error), msg);
				}
			} catch (JSONException e) {
				// JSON errors are only logged. The progress dialog was already dismissed above.
				e.printStackTrace();
			}
		}
	}
}
