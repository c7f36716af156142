/*
 * Lists past orders as rows showing the restaurant's custom menu name, the order id, the received
 * time, the status, the total, an action indicator and a survey indicator. getView looks up the
 * restaurant locally, rewrites the received timestamp in 12-hour form, maps the step name to a
 * string resource and the step number to a colour, and derives the shown total from discounts and
 * the delivery fee. It parses the order's detail JSON to find declined lines. It then reads the
 * ids saved under "CommunityOrderViewed" in MyFragmentActivity.prefs to grey out cancelled orders
 * already seen. Item ids are list positions.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.DateTimeUtilities;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends ArrayAdapter<Order> {
	private Context context;
	private int resource;
	private List<Order> objects;

	public OrderHistoryAdapter(Context context, int resource,
			List<Order> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		OrderHistoryHolder holder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);
			holder = new OrderHistoryHolder();

			holder.txtMenuName = (TextView) row.findViewById(R.id.txt_menu_name);
			holder.txtOrderId = (TextView) row.findViewById(R.id.txt_order_id);
			holder.txtOrderTime = (TextView) row.findViewById(R.id.txt_time);
			holder.txtOrderStatus = (TextView) row.findViewById(R.id.txt_status);
			holder.txtOrderTotal = (TextView) row.findViewById(R.id.txt_total);
			holder.ivAction = (ImageView) row.findViewById(R.id.iv_action);
			holder.txtAction = (TextView) row.findViewById(R.id.txt_action);
			holder.imgSurvey = (ImageView) row.findViewById(R.id.img_survey);
			holder.txtSurvey = (TextView) row.findViewById(R.id.txt_survey);
			
			row.setTag(holder);
		} else {
			holder = (OrderHistoryHolder) row.getTag();
		}

		Order order = objects.get(position);
		// The restaurant id drives both the menu-name lookup and the parsing of the order's lines
		// below.
		int restaurantId = order.getRestaurantId();
		// get menu name
		CommunityRestaurants comRes;
		String menuName;

		// The database is open only around the restaurant lookup; an unknown restaurant gives an
		// empty menu name.
		DbAdapter.getInstance(context).open();
		comRes = DbAdapter.getInstance(context)
				.getCommunityRestaurantByRestaurantId(restaurantId);
		if (comRes != null) {
			menuName = comRes.getCustomMenuName();
		} else {
			menuName = "";
		}
		DbAdapter.getInstance(context).close();
		holder.txtMenuName.setText(menuName);
		// order id
		holder.txtOrderId.setText(order.getOrderId());

		// order received time
		String time = order.getReceivedTime();
		// The received time is sliced by fixed character positions: year 0-3, month 5-6, day 8-9,
		// hour 11-12, minute 14-15. A string that is shorter or has non-digits there throws.
		int month = Integer.parseInt(time.substring(5, 7));
		String day = time.substring(8, 10);
		String year = time.substring(0, 4);
		String amPm = "AM";
		int hour = Integer.parseInt(time.substring(11, 13));
		// Hours 12 through 23 are PM.
		if (hour >= 12) {
			amPm = "PM";
		}
		// convert to 12-hour clock
		if (hour > 12) {
			// For example, hour 13 becomes 1 PM, hour 0 becomes 12 AM, and hour 12 stays 12 PM.
			hour = hour - 12;
		} else if (hour == 0) {
			hour = 12;
		}
		String min = time.substring(14, 16);

		// The month is passed as month - 1, so month 1 maps to index 0.
		String receiveTime = DateTimeUtilities.convertMonthToString(month - 1)
				+ " " + day + ", " + year + " "
				+ DateTimeUtilities.addPrefix(hour) + ":" + min + " " + amPm;
		holder.txtOrderTime.setText(receiveTime);

		// "Authorizing" shows the Pending string. Any other trimmed step name is looked up as a
		// string resource of the same name, and a name with no such resource clears the status.
		if (order.getStepName().trim().equals("Authorizing")) {
			holder.txtOrderStatus.setText(context.getString(R.string.Pending));
		} else
		if (context.getResources().getIdentifier(order.getStepName().trim(), "string",
			    context.getPackageName())== 0) {
			holder.txtOrderStatus.setText("");
		}else {
			holder.txtOrderStatus.setText(context.getResources().
					getIdentifier(order.getStepName().trim(), "string", 
							context.getPackageName()));
		}
		// Steps 1 to 7 each get their own colour; any other step leaves the view's current text
		// colour unchanged.
		if (order.getCurrentStep() == 1) {
			holder.txtOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.pending_color));
		} else if (order.getCurrentStep() == 2) {
			holder.txtOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.accepted_color));
		} else if (order.getCurrentStep() == 3) {
			holder.txtOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.preparing_color));
		} else if (order.getCurrentStep() == 4) {
			holder.txtOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.ready_color));
		} else if (order.getCurrentStep() == 5) {
			holder.txtOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.delivering_color));
		} else if (order.getCurrentStep() == 6) {
			holder.txtOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.complete_color));
		} else if (order.getCurrentStep() == 7) {
			holder.txtOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.canceled_color));
		}

		// order total
		double orderTotal = order.getOrderTotal();
		// subtract ccDiscount
		if (order.getCcDiscount() > 0) {
			// Discounts are percentages applied one after the other, each to the already reduced
			// total.
			orderTotal = orderTotal - orderTotal * order.getCcDiscount() / 100;
		}
		// subtract promo discount
		if (order.getPromoDiscount() > 0) {
			orderTotal = orderTotal - orderTotal * order.getPromoDiscount()
					/ 100;
		}
		// The delivery fee is added after discounting, so a total of 100 with ccDiscount 10 and
		// promoDiscount 5 becomes 90, then 85.5, plus a fee of 3 gives 88.5.
		orderTotal = orderTotal + order.getDeliveryFee();

		holder.txtOrderTotal.setText(CurrencyUtility.formatCurrency(context,
				orderTotal));

		// items is declined
		boolean isDeclinedItems = false;
		// get Order items
		if (!order.isDeclined()) {
			// Lines are parsed only for orders that are not declined. Any declined line shows the
			// ActionRequired indicator; if there are none, the indicator is hidden.
			ArrayList<OrderDetails> orderDetails = JSONParser
					.parseJSONStringToOrderHistory(order.getOrderDetails(),
							restaurantId);
			for (int i = 0; i < orderDetails.size(); i++) {
				if (orderDetails.get(i).isDeclined()) {
					isDeclinedItems = true;
					break;
				}
			}
			if (isDeclinedItems) {
				holder.ivAction.setVisibility(View.VISIBLE);
				holder.txtAction.setVisibility(View.VISIBLE);
				holder.txtAction.setText(context.getResources().getString(R.string.ActionRequired));
			} else {
				holder.ivAction.setVisibility(View.GONE);
				holder.txtAction.setVisibility(View.GONE);
			}
		} else {
			// A declined order always shows the OrderCanceled indicator.
			holder.ivAction.setVisibility(View.VISIBLE);
			holder.txtAction.setVisibility(View.VISIBLE);
			holder.txtAction.setText(context.getResources().getString(R.string.OrderCanceled));
		}
		
		// process for viewed orders
		boolean isViewed = false;
		// Viewed order ids are kept as one string joined by "###"; an empty string means no order
		// has been viewed.
		String orderViewed = MyFragmentActivity.prefs.getString("CommunityOrderViewed",
				"");
		if (!orderViewed.equals("")) {

			String[] viewedIds = orderViewed.split("###");
			// Matching is exact string equality against each stored id.
			for (String viewedId : viewedIds) {
				if (order.getOrderId().equals(viewedId)) {
					isViewed = true;
				}
			}
		}

		// Only a viewed "Canceled" order with no declined lines is greyed out and loses its action
		// indicator. For declined orders, isDeclinedItems is always false because their lines are
		// never parsed. Other rows take the layout's colours back, which a recycled row may have
		// lost to the grey.
		holder.txtOrderTotal.setTextColor(Color.parseColor("#000000"));
		holder.txtOrderId.setTextColor(Color.parseColor("#616161"));
		holder.txtOrderTime.setTextColor(Color.parseColor("#616161"));
		if (isViewed) {
			if (!isDeclinedItems) {
				// Unlike the status lookup above, this compares the step name to "Canceled"
				// exactly, without trimming.
				if (order.getStepName().equals("Canceled")) {
					holder.ivAction.setVisibility(View.GONE);
					holder.txtAction.setVisibility(View.GONE);
					// change color of text
					holder.txtOrderTotal.setTextColor(context.getResources().
							getColor(R.color.gray_order_history));
					holder.txtOrderId.setTextColor(context.getResources().
							getColor(R.color.gray_order_history));
					holder.txtOrderTime.setTextColor(context.getResources().
					getColor(R.color.gray_order_history));
					holder.txtOrderStatus.setTextColor(context.getResources().
					getColor(R.color.gray_order_history));
				}
			}
		}
				
		// survey view
		if (order.getCurrentStep() == 6 && !order.isFeedbacked()) {
			// The survey indicator appears only at step 6 when no feedback has been given;
			// otherwise it is hidden.
			holder.imgSurvey.setVisibility(View.VISIBLE);
			holder.txtSurvey.setVisibility(View.VISIBLE);
		}else {
			holder.imgSurvey.setVisibility(View.GONE);
			holder.txtSurvey.setVisibility(View.GONE);
		}
		
		
		return row;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Order getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same order gets a different id if the list is reordered.
		return position;
	}

	static class OrderHistoryHolder {
		TextView txtMenuName;
		TextView txtOrderId;
		TextView txtOrderTime;
		TextView txtOrderStatus;
		TextView txtOrderTotal;
		ImageView ivAction;
		TextView txtAction;
		ImageView imgSurvey;
		TextView txtSurvey;
	}
}
