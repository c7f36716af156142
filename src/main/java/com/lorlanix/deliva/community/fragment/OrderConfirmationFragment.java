/*
 * Reads every choice from AppInstance each time the screen resumes, so the sub-screens opened from
 * here change state there and this screen shows it on return. Submitting checks the payment,
 * address and phone, then totals the cart from the database. It then either submits at once or
 * starts CreditsConfirmActivity, and on the way back onResume sees isConfirmOrder and submits.
 * submit builds one JSON request per restaurant with lines and records refused restaurants as
 * errors. SubmitOrdersAsyncTask posts the requests in order, then either shows the collected
 * errors or empties the cart and opens OrderSuccessfulFragment.
 */
package com.lorlanix.deliva.community.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.CreditsConfirmActivity;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.ComboOrder;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.CreditsUtilities;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery or collection, address, time, payment and contact details of the cart, then one order
 * per restaurant to the API server. Credits to be used are confirmed first on
 * CreditsConfirmActivity, whose result (request 2) comes back through the activity as
 * isConfirmOrder.
 */
public class OrderConfirmationFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set from outside while this screen is not resumed. onResume resets it before submitting, so
	 * one confirmation submits only once.
	 */
	public boolean isConfirmOrder = false;

	private RadioButton rbDelivery, rbCollection;
	private TextView txtAddress, txtDeliveryTime, txtPayment, txtPhone, txtMessage, txtOrderName;
	private CheckBox cbSaveOrder;
	private UserInfo customer;
	/**
	 * Holds the primary address, else the first one, and is null when the customer has none. show
	 * fills it, and submit reads it.
	 */
	private HashMap<String, Object> address;
	private String phone;
	/**
	 * Computed on the submit click and read later by submit and by the success screen. It is 0
	 * when no credits apply.
	 */
	private double creditsUsed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_confirmation_tab, container, false);
		rbDelivery = (RadioButton) v.findViewById(R.id.rb_delivery);
		rbCollection = (RadioButton) v.findViewById(R.id.rb_collection);
		txtAddress = (TextView) v.findViewById(R.id.txt_address);
		txtDeliveryTime = (TextView) v.findViewById(R.id.txt_delivery_time);
		txtPayment = (TextView) v.findViewById(R.id.txt_payment);
		txtPhone = (TextView) v.findViewById(R.id.txt_phone);
		txtMessage = (TextView) v.findViewById(R.id.txt_message);
		txtOrderName = (TextView) v.findViewById(R.id.txt_order_name);
		cbSaveOrder = (CheckBox) v.findViewById(R.id.cb_save_order);
		// All these views share one listener, and onClick tells them apart by id. txtAddress gets
		// no listener here.
		for (View view : new View[] { rbDelivery, rbCollection, txtDeliveryTime, txtPayment, txtPhone, txtMessage,
				txtOrderName, cbSaveOrder, v.findViewById(R.id.btn_submit) }) {
			view.setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");
		// show must run before submit, because submit reads the customer, address and phone that
		// show fills in.
		show();
		if (isConfirmOrder) {
			// Cleared first, so a later resume does not submit again.
			isConfirmOrder = false;
			submit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
	}

	/** Shows the choices kept in AppInstance, as the sub-screens left them. */
	private void show() {
		// Needs a signed-in customer. MyOrdersFragment opens this screen only when
		// signedInCustomer is not null.
		customer = MyFragmentActivity.signedInCustomer();
		address = null;
		for (HashMap<String, Object> a : customer.getAddresses()) {
			// The first address is taken, and any address flagged "true" then replaces it, so the
			// last primary wins. For example, A, B (primary), C gives B, while A, B, C with none
			// flagged gives A.
			if (address == null || "true".equals(a.get("isPrimary"))) {
				address = a;
			}
		}
		// Delivery type 1 means delivery, and any other value means collection; the address line
		// shows only for delivery.
		boolean isDelivery = AppInstance.getInstance().getDeliveryType() == 1;
		rbDelivery.setChecked(isDelivery);
		rbCollection.setChecked(!isDelivery);
		txtAddress.setVisibility(isDelivery ? View.VISIBLE : View.GONE);
		if (address == null) {
			txtAddress.setText(getString(R.string.enter_address));
		} else {
			txtAddress.setText(address.get("NickName") + ": " + address.get("ADDRESS_LINE1"));
		}

		String time = AppInstance.getInstance().getDeliveryTime();
		txtDeliveryTime.setText(time.equals("asap") ? getString(R.string.ASAP) : time);
		String pm = AppInstance.getInstance().getSelectedPaymentMethod();
		// The payment method name doubles as a string resource name. getIdentifier returns 0 when
		// no such string exists, and then the raw method text is shown.
		int pmName = getResources().getIdentifier(pm, "string", getActivity().getPackageName());
		String pmText = pm;
		// The text "null" marks that no payment method has been chosen yet.
		if (pm.equals("null")) {
			pmText = getString(R.string.PleaseSelect);
		} else if (pmName != 0) {
			pmText = getString(pmName);
		}
		txtPayment.setText(getString(R.string.paymentType) + ": " + pmText);
		// A phone entered on the change screen wins over the profile mobile. When both are empty,
		// the prompt is shown and the submit click is refused.
		phone = AppInstance.getInstance().getDeliveryPhone();
		if (phone.equals("")) {
			phone = customer.getMobile();
		}
		txtPhone.setText(phone.equals("") ? getString(R.string.EnterPhone) : phone);
		String message = AppInstance.getInstance().getDeliveryMessage();
		txtMessage.setText(message.equals("") ? getString(R.string.EnterMessage) : message);
		String orderName = AppInstance.getInstance().getOrderName();
		txtOrderName.setText(orderName.equals("") ? getString(R.string.OrderName) : orderName);
		cbSaveOrder.setChecked(AppInstance.getInstance().isSaveOrder());
	}

	/** Pushes a sub-screen in this tab; the Back routing of the activity needs the tab in curTab. */
	private void open(Fragment fragment) {
		TabFragmentActivity activity = (TabFragmentActivity) getActivity();
		activity.curTab = activity.getmTabHost().getCurrentTabTag();
		((MyBaseFragment) getParentFragment()).replaceFragment(activity.getContainerLayoutId(), fragment, true);
	}

	@Override
	public void onClick(View v) {
		TabFragmentActivity activity = (TabFragmentActivity) getActivity();
		switch (v.getId()) {
		case R.id.rb_delivery:
		case R.id.rb_collection:
			// The click writes the type and redraws everything, which also shows or hides the
			// address line.
			AppInstance.getInstance().setDeliveryType(v.getId() == R.id.rb_delivery ? 1 : 0);
			show();
			break;
		case R.id.txt_delivery_time:
			activity.selectTimeFragment = new SelectTimeFragment();
			open(activity.selectTimeFragment);
			break;
		case R.id.txt_payment:
			activity.selectPaymentFragment = SelectPaymentFragment.newInstance(false);
			open(activity.selectPaymentFragment);
			break;
		case R.id.txt_phone:
		case R.id.txt_message:
		case R.id.txt_order_name:
			// One change screen serves three fields. Exactly one of the three flags is true, and
			// all three current values go along.
			activity.changeConfirmationInfoFragment = ChangeConfirmationInfoFragment.newInstance(
					v.getId() == R.id.txt_phone, v.getId() == R.id.txt_message, v.getId() == R.id.txt_order_name, phone,
					AppInstance.getInstance().getDeliveryMessage(), AppInstance.getInstance().getOrderName());
			open(activity.changeConfirmationInfoFragment);
			break;
		case R.id.cb_save_order:
			// The checkbox has already toggled when the click arrives, so isChecked gives the new
			// state.
			AppInstance.getInstance().setSaveOrder(cbSaveOrder.isChecked());
			break;
		case R.id.btn_submit:
			// The checks run in order and stop at the first failure: payment, then address (for
			// delivery only), then phone.
			if (AppInstance.getInstance().getSelectedPaymentMethod().equals("null")) {
				activity.showAlertDialog(getString(R.string.Alert),
						getString(R.string.PleaseSelect) + " " + getString(R.string.paymentType));
			} else if (rbDelivery.isChecked() && address == null) {
				activity.showAlertDialog(getString(R.string.Alert), getString(R.string.enter_address));
			} else if (phone.equals("")) {
				activity.showAlertDialog(getString(R.string.Alert), getString(R.string.EnterPhone));
			} else {
				// Credits the customer holds pay part of the order once confirmed on their own screen.
				double total = 0;
				DbAdapter.getInstance(getActivity()).open();
				for (OrderDetails od : DbAdapter.getInstance(getActivity()).getListOrderDetails()) {
					// Each line costs its price less its percent discount, times its quantity. For
					// example, price 10, discount 20 and quantity 3 give 10 * 80 / 100 * 3 = 24.
					total += od.getPrice() * (100 - od.getDiscount()) / 100 * od.getQuantity();
				}
				DbAdapter.getInstance(getActivity()).close();
				// The allowed credits come from CreditsUtilities, using the cart total, the
				// current balance and getPrs. Any positive amount needs confirmation first.
				creditsUsed = CreditsUtilities.calculatingAllowedPoint(total,
						AppInstance.getInstance().getCurrentBalance(), AppInstance.getInstance().getPrs());
				if (creditsUsed > 0) {
					Intent i = new Intent(getActivity(), CreditsConfirmActivity.class);
					i.putExtra("creditsUsed", creditsUsed);
					i.putExtra("totalPrice", total);
					// The call is made on the activity, so the activity receives request code 2
					// unchanged.
					getActivity().startActivityForResult(i, 2);
				} else {
					submit();
				}
			}
			break;
		}
	}

	/** The requested time: now for "asap", else SelectTimeFragment's "hh:mm AM Month DD", today or tomorrow. */
	private static Calendar requestedTime() {
		Calendar c = Calendar.getInstance();
		String time = AppInstance.getInstance().getDeliveryTime();
		if (!time.equals("asap")) {
			// The last two characters are the day of the month. When they differ from today, one
			// day is added; for example, a string ending in "05" on the 4th moves to the 5th.
			if (Integer.parseInt(time.substring(time.length() - 2)) != c.get(Calendar.DATE)) {
				c.add(Calendar.DATE, 1);
			}
			// % 12 maps 12 to 0, so 12 AM becomes hour 0. For example, "12:15 PM" gives 0 + 12 =
			// 12, and "07:05 PM" gives 19.
			int hour = Integer.parseInt(time.substring(0, 2)) % 12;
			if (time.substring(6, 8).equals("PM")) {
				hour += 12;
			}
			c.set(Calendar.HOUR_OF_DAY, hour);
			// Seconds stay those of now; later code only formats the date, hour and minute.
			c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
		}
		return c;
	}

	/**
	 * Reads this restaurant's entry from the cached features JSON. Any failure, including an empty
	 * preference or a missing restaurant, yields 0.
	 */
	private static int lastOrderTime(int restaurantId) {
		try {
			JSONObject features = new JSONObject(
					MyFragmentActivity.prefs.getString("CommunityRestaurantGeneralFeatures", ""));
			JSONObject restaurant = new JSONObject(features.getString(String.valueOf(restaurantId)));
			return JSONParser.parseJSONObjectToRestaurantGeneralFeatures(restaurant).getLastOrderTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Error code -> names of the restaurants it came for, joined by "###" as OrderSuccessfulFragment reads them. */
	private static void addError(HashMap<String, String> errorCodes, String code, String name) {
		// For example, code "10" added for A and then for B holds "A###B".
		errorCodes.put(code, errorCodes.containsKey(code) ? errorCodes.get(code) + "###" + name : name);
	}

	/**
	 * One order per restaurant of the cart. A restaurant that is closed at the requested time, or
	 * whose last order time has passed, is left out with error code 10.
	 */
	@SuppressLint("SimpleDateFormat")
	private void submit() {
		HashMap<String, String> errorCodes = new HashMap<String, String>();
		// Insertion order is kept, so the requests go out in cart order and the first entry is the
		// one that carries the credits.
		LinkedHashMap<CommunityRestaurants, JSONObject> requests =
				new LinkedHashMap<CommunityRestaurants, JSONObject>();
		Calendar when = requestedTime();
		String time = new SimpleDateFormat("HH:mm").format(when.getTime());
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so day runs from 0 for Sunday to 6 for
		// Saturday.
		int day = when.get(Calendar.DAY_OF_WEEK) - 1;
		boolean isDelivery = rbDelivery.isChecked();
		DbAdapter db = DbAdapter.getInstance(getActivity());
		db.open();
		try {
			for (CommunityRestaurants cr : db.getListCommunityRestaurants()) {
				ArrayList<OrderDetails> lines = db.getOrderDetailsByRestaurantId(cr.getRestaurantId());
				if (lines.size() == 0) {
					continue;
				}
				String hours = cr.getBusinessHoursCommunity();
				int lastOrderTime = lastOrderTime(cr.getRestaurantId());
				// Both checks get the same day, the same HH:mm time and the restaurant's business
				// hours string.
				if (!AppInstance.getInstance().isInBusinessCommunityHour(day, time, hours)
						|| !AppInstance.getInstance().isInLastOrderTime(day, time, lastOrderTime, hours)) {
					addError(errorCodes, "10", cr.getCustomMenuName());
					continue;
				}
				JSONArray items = new JSONArray();
				for (OrderDetails od : lines) {
					JSONObject item = new JSONObject();
					item.put("itemId", od.getItemId());
					item.put("categoryId", od.getCategoryId());
					item.put("quantity", od.getQuantity());
					item.put("promotionType", od.getPromotionType());
					item.put("offerId", od.getOfferId());
					item.put("isUpSell", od.getIsUpSell() == 1);
					item.put("pricingFormat", od.getPricingFormat());
					item.put("note", od.getNote());
					// Lines whose addedTime contains #combo# carry combo choices. These are looked
					// up by the line's item id and that same addedTime.
					if (od.getAddedTime().contains("#combo#")) {
						JSONArray builders = new JSONArray();
						for (ComboOrder co : db.getComboOrdersByComboItemId(od.getItemId(), od.getAddedTime())) {
							builders.put(co.getComboBuilderId());
						}
						item.put("isCombo", true);
						item.put("comboBuilders", builders);
					}
					items.put(item);
				}
				JSONObject shipping = new JSONObject();
				shipping.put("firstName", customer.getGivenName());
				shipping.put("lastName", customer.getSurname());
				// Collection sends the text "{}" in place of an address. For delivery, the address
				// map is sent as JSON text; the submit checks required an address for delivery.
				shipping.put("address", isDelivery ? new JSONObject(address).toString() : "{}");
				shipping.put("phone", phone);
				String requestedTime = "";
				// asap sends an empty requestedTime; any other choice sends the full date and
				// 24-hour time.
				if (!AppInstance.getInstance().getDeliveryTime().equals("asap")) {
					requestedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(when.getTime());
				}
				JSONObject request = new JSONObject();
				request.put("customerId", customer.getCustomerId());
				request.put("restaurantId", cr.getRestaurantId());
				request.put("communityId", 3);
				request.put("delivaType", isDelivery ? 1 : 0);
				request.put("requestedTime", requestedTime);
				request.put("paymentMethod", AppInstance.getInstance().getSelectedPaymentMethod());
				String orderName = "";
				// The order name is sent only when the save checkbox is on; otherwise the name is
				// empty.
				if (AppInstance.getInstance().isSaveOrder()) {
					orderName = AppInstance.getInstance().getOrderName();
				}
				request.put("orderName", orderName);
				request.put("orderNote", AppInstance.getInstance().getDeliveryMessage());
				// The credits are used once, on the first restaurant's order.
				request.put("creditsUsed", requests.size() == 0 ? creditsUsed : 0);
				request.put("shippingInfo", shipping);
				request.put("items", items);
				requests.put(cr, request);
			}
		} catch (JSONException e) {
			// A JSON failure stops building at that restaurant, and the requests built so far are
			// still sent.
			e.printStackTrace();
		}
		db.close();
		// Runs even when every restaurant was refused, so that the task reports the collected
		// errors.
		new SubmitOrdersAsyncTask(requests, errorCodes).execute();
	}

	/**
	 * Posts the requests one after another on a worker thread. A null reply or an unreadable
	 * status sets isFailed, and any other non-zero code is added to errorCodes under the
	 * restaurant's name.
	 */
	class SubmitOrdersAsyncTask extends AsyncTask<Void, Void, ArrayList<Order>> {
		private LinkedHashMap<CommunityRestaurants, JSONObject> requests;
		private HashMap<String, String> errorCodes;
		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
		 * doInBackground has returned.
		 */
		private boolean isFailed = false;

		SubmitOrdersAsyncTask(LinkedHashMap<CommunityRestaurants, JSONObject> requests,
				HashMap<String, String> errorCodes) {
			this.requests = requests;
			this.errorCodes = errorCodes;
		}

		@Override
		protected void onPreExecute() {
			((TabFragmentActivity) getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected ArrayList<Order> doInBackground(Void... params) {
			ArrayList<Order> orders = new ArrayList<Order>();
			for (Map.Entry<CommunityRestaurants, JSONObject> request : requests.entrySet()) {
				JSONObject reply = JSONParser.executePOSTGetJSONObject(
						"https://app.restaurant-api.example/api/restaurant/DelivaSubmitOrder", request.getValue());
				try {
					int errorCode = reply == null ? -1 : reply.getJSONObject("errorStatus").getInt("errorCode");
					if (errorCode == 0) {
						// Successful orders are collected in request order.
						orders.add(JSONParser.parseJSONObjectToOrderConfirm(request.getKey().getRestaurantId(), reply));
					} else if (errorCode == -1) {
						isFailed = true;
					} else {
						addError(errorCodes, String.valueOf(errorCode), request.getKey().getCustomMenuName());
					}
				} catch (JSONException e) {
					isFailed = true;
				}
			}
			return orders;
		}

		@Override
		protected void onPostExecute(ArrayList<Order> orders) {
			if (!isAdded()) {
				return;
			}
			TabFragmentActivity activity = (TabFragmentActivity) getActivity();
			activity.dismissProgressDialog();
			// Errors are shown here only when no order succeeded. When at least one succeeded,
			// they go on to OrderSuccessfulFragment.
			if (orders.size() == 0) {
				String message = isFailed ? getString(R.string.ErrorGettingDataFromServer) : "";
				for (Map.Entry<String, String> error : errorCodes.entrySet()) {
					int id = getResources().getIdentifier("errorCode" + error.getKey(), "string",
							activity.getPackageName());
					// Adds each code's text, then its restaurant names one per line. For example,
					// code 10 for A and B adds errorCode10's text followed by A and B on their own
					// lines.
					message += getString(id) + "\n" + error.getValue().replace("###", "\n") + "\n";
				}
				// trim removes the trailing newline, and the leading one when message started
				// empty.
				activity.showAlertDialog(getString(R.string.Error), message.trim());
				return;
			}

			// The cart and its combo choices are spent.
			int quantity = 0;
			DbAdapter.getInstance(activity).open();
			for (OrderDetails od : DbAdapter.getInstance(activity).getListOrderDetails()) {
				quantity += od.getQuantity();
			}
			// The whole cart is cleared, including lines of restaurants that were refused with
			// errors.
			DbAdapter.getInstance(activity).deleteAllOrderDetails();
			DbAdapter.getInstance(activity).deleteComboOrdersAfterConfirm();
			DbAdapter.getInstance(activity).close();
			MyActivity.sendLocalBroadcast(activity, "MESSAGE_RECEIVED_ACTION", "reloadCartBtn", "-" + quantity);
			// Marks the cached history stale, so MyOrdersFragment fetches it again the next time
			// it is shown.
			AppInstance.getInstance().setNeedToLoadSubmittedOrders(true);

			activity.orderSuccessfulFragment = OrderSuccessfulFragment.newInstance(orders, errorCodes, creditsUsed);
			// open also records the current tab in curTab before the success screen is pushed.
			open(activity.orderSuccessfulFragment);
		}
	}
}
