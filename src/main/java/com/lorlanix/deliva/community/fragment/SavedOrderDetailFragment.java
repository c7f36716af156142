/*
 * Shows a saved order's lines, parsed from a JSON string in the fragment arguments, and on a
 * button tap re-adds them to the current cart in a background task. Each line is kept only if its
 * restaurant is in the local community restaurant table: kept lines are added once per unit of
 * quantity through TabFragmentActivity.addOrderDetail, and their item ids that have how-cooked
 * questions are gathered into a '#'-joined string. For a line whose restaurant is missing, that
 * restaurant's stored order details are deleted and the cart button is told the count to subtract.
 * Afterwards HowCookedActivity is opened for the gathered ids, with the batch timestamp, and the
 * activity switches to its my-order view. A local broadcast receiver, registered with the view and
 * unregistered when it is destroyed, hides the button once the list is empty.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.HowCookedActivity;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.viewadapter.SavedOrderDetailAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class SavedOrderDetailFragment extends Fragment {
	private TextView txtTitle;
	private TextView txtOrderName;
	private Button btnOrderSet;
	private ListView listOrderDetails;
	ArrayList<OrderDetails> orderDetails;
	/**
	 * Value the receiver compares against the MESSAGE_EXTRA string of a MESSAGE_RECEIVED_ACTION
	 * broadcast.
	 */
	public static final String RELOAD_ORDER_SET = "ReloadOrderSet";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {        
        View v = inflater.inflate(R.layout.saved_order_detail_tab, container, false);
        
        txtTitle = (TextView) v.findViewById(R.id.txt_title);
        txtOrderName = (TextView) v.findViewById(R.id.txt_order_name);
        btnOrderSet = (Button) v.findViewById(R.id.btn_order_set);
        listOrderDetails = (ListView) v.findViewById(R.id.list_order_details);
        
        txtTitle.setText(getString(R.string.SavedOrder));
        // These argument keys match those written by newInstance, so the fragment must be created
        // through it or getArguments() is null.
        txtOrderName.setText(getArguments().getString("orderName"));
        int restaurantId = getArguments().getInt("restaurantId");
        
        // The restaurant id is passed to the parser together with the saved JSON, and the parsed
        // lines feed the adapter.
        ArrayList<OrderDetails> orderDetails = JSONParser.parseJSONStringToOrderHistory(getArguments().getString("orderDetails"), restaurantId);
        
        SavedOrderDetailAdapter adapter = new SavedOrderDetailAdapter(getActivity(), R.layout.saved_order_detail_item, orderDetails);
        listOrderDetails.setAdapter(adapter);
        
        btnOrderSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The click reads the adapter's current objects, not the list parsed above, so it
				// re-orders whatever the adapter holds at that moment.
				final ArrayList<OrderDetails> ods = (ArrayList<OrderDetails>) ((SavedOrderDetailAdapter) listOrderDetails.getAdapter()).getObjects();

				new AsyncTask<Void, Void, Void>(){
					// Item ids that have how-cooked questions, joined by '#', e.g. items 12 and 40
					// give "12#40"; an empty string means none.
					String menuItemIds = "";
					String addedTime = "";
					@Override
					protected Void doInBackground(Void... params) {
						// One timestamp is taken for the whole batch, so every line added in this
						// run and the how-cooked screen share the same addedTime.
						addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
						// Language used to check whether an item has how-cooked questions; 0 when
						// no preference is stored.
						int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
						if(ods.size() > 0) {
							for(int i = 0; i < ods.size(); i++) {
								OrderDetails od = ods.get(i);
								boolean isExist = false;
								// The restaurant table is reopened, read and closed again for
								// every line, so each line is checked against the current table.
								DbAdapter.getInstance(getActivity()).open();
								ArrayList<CommunityRestaurants> crs = DbAdapter.getInstance(getActivity()).getListCommunityRestaurants();
								DbAdapter.getInstance(getActivity()).close();
								for(CommunityRestaurants cr : crs) {
									if(od.getRestaurantId() == cr.getRestaurantId()) {
										isExist = true;
										break;
									}
								}
								if(isExist) {
									int itemId = od.getItemId(); int categoryId = od.getCategoryId(); boolean isCollection = false;
									int offerId = od.getOfferId(); boolean isUpSell = false;
									// The collection flag is passed to addOrderDetail and also
									// decides below which item ids are checked for questions.
									if(od.getPromotionType().equals("collection"))
										isCollection = true;
									// For an up-sell line, a stored up-sell row keeps the saved
									// offer id; without one, the offer id comes from an individual
									// offer for the item, or 0 when there is none.
									if(od.getIsUpSell() == 1) {
										DbAdapter.getInstance(getActivity()).open();
										UpSell us = DbAdapter.getInstance(getActivity()).getUpSellByItemId(od.getItemId());
										isUpSell = us != null;
										if(us == null) {																				
											IndividualOffer io = DbAdapter.getInstance(getActivity()).getIndividualOfferByMenuItemId(od.getItemId());
											if(io != null) 
												offerId = io.getOfferId();
											else offerId = 0;
										}
										DbAdapter.getInstance(getActivity()).close();
									}
									// The line is added, once for each of its quantity, before its
									// how-cooked ids are collected, so the questions refer to items
									// already in the order.
									for(int q = 0; q < od.getQuantity(); q++)
										TabFragmentActivity.addOrderDetail(getActivity(), itemId, categoryId, isCollection, offerId, isUpSell, addedTime);
									DbAdapter.getInstance(getActivity()).open();
									// For a collection, the ids checked are the items of the
									// collection offer, not the line's own item.
									if(od.getPromotionType().equals("collection")) {
										ArrayList<CollectionOffer> cos = DbAdapter.getInstance(getActivity()).getCollectionOfferByOfferId(od.getOfferId());
										if(cos.size() > 0) {
											for(int j = 0; j < cos.size(); j++) {
												int menuItemId = cos.get(j).getItemId();
												if(DbAdapter.getInstance(getActivity()).isItemExistInHowCookedQuestions(menuItemId, appLanguageId))
												if(menuItemIds.equals("")) {
													menuItemIds = String.valueOf(menuItemId);
												} else {
													menuItemIds += "#" + menuItemId; 
												}
											}
										}
									} else {
										// A line with a category carries its sub-items as
										// '#'-separated ids, e.g. "5#9" is checked as 5 and 9; a
										// part that is not a number makes Integer.parseInt throw.
										if(od.getCategoryId() != 0) {
											for(int j = 0; j < od.getSubItems().split("#").length; j++) {
												int menuItemId = Integer.parseInt(od.getSubItems().split("#")[j]);
												if(DbAdapter.getInstance(getActivity()).isItemExistInHowCookedQuestions(menuItemId, appLanguageId))
												if(menuItemIds.equals("")) {
													menuItemIds = String.valueOf(menuItemId);
												} else {
													menuItemIds += "#" + menuItemId; 
												}
											}
										} else {
											// A free-item promotion checks both the bought item
											// and its free item, the bought one first.
											if(od.getPromotionType().equals("free")) {
												if(DbAdapter.getInstance(getActivity()).isItemExistInHowCookedQuestions(od.getItemId(), appLanguageId))
												if(menuItemIds.equals("")) {
													menuItemIds = String.valueOf(od.getItemId());
												} else {
													menuItemIds += "#" + od.getItemId(); 
												}
												if(DbAdapter.getInstance(getActivity()).isItemExistInHowCookedQuestions(od.getFreeItemId(), appLanguageId))
												if(menuItemIds.equals("")) {
													menuItemIds = String.valueOf(od.getFreeItemId());
												} else {
													menuItemIds += "#" + od.getFreeItemId(); 
												}
											} else {
												if(DbAdapter.getInstance(getActivity()).isItemExistInHowCookedQuestions(od.getItemId(), appLanguageId))
												if(menuItemIds.equals("")) {
													menuItemIds = String.valueOf(od.getItemId());
												} else {
													menuItemIds += "#" + od.getItemId(); 
												}
											}
										}
									}
									DbAdapter.getInstance(getActivity()).close();
								} else {
									DbAdapter.getInstance(getActivity()).open();
									// The restaurant is no longer listed, so its stored order
									// details are removed and the cart button receives the
									// negative row count, e.g. 3 deleted rows send "-3".
									int affectedRow = DbAdapter.getInstance(getActivity()).deleteOrderDetailsByRestaurantId(od.getRestaurantId());
									if(affectedRow > 0) {
										MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "reloadCartBtn", "-" + affectedRow);
									}	
									DbAdapter.getInstance(getActivity()).close();
								}
							}
							return null;
						} else return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// The fragment may have been detached while the task ran; without an
						// activity there is nothing to start or switch.
						if(getActivity() == null) return;
						// The how-cooked screen is only opened when at least one added item has
						// questions; editTime ties its answers to this batch.
						if(!menuItemIds.equals("")) {
							Intent i = new Intent(getActivity(), HowCookedActivity.class);
							i.putExtra("howCookedItems", menuItemIds);
							i.putExtra("editTime", addedTime);
							startActivity(i);
						}
						// The activity switches to its my-order view when the saved order had any
						// lines, after the how-cooked screen has been started.
						if(ods.size() > 0) {
							((TabFragmentActivity)getActivity()).btnMyOrderClick(v);
						}
					}	
				}.execute();
			}
		});
        
        // Registered on every view creation and paired with the unregister in onDestroyView, so no
        // receiver outlives the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
			      messageReceiver, new IntentFilter("MESSAGE_RECEIVED_ACTION"));
		
        return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}
	
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getExtras().getString("MESSAGE_EXTRA");
			if (msg.equals(RELOAD_ORDER_SET)) {
				// The isAdded check keeps a late broadcast from touching views of a fragment that
				// is no longer attached.
				if(isAdded()){									
					if(listOrderDetails.getAdapter().getCount() == 0)
						btnOrderSet.setVisibility(View.GONE);
				}
			} 
		}
	};
	
	/**
	 * Copies the order's name, restaurant id and JSON details into the arguments that onCreateView
	 * reads.
	 */
	public static SavedOrderDetailFragment newInstance(Order order) {
		SavedOrderDetailFragment f = new SavedOrderDetailFragment();
		
		Bundle args = new Bundle();
		args.putString("orderName", order.getOrderName());
		args.putInt("restaurantId", order.getRestaurantId());
		args.putString("orderDetails", order.getOrderDetails());
		
		f.setArguments(args);
		
		return f;
	}
}
