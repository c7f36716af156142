/*
 * Shows saved orders as list rows, each with the order's name, its item names one per line, a
 * computed total and an add button. For each row, getView parses the order's stored details and
 * prices each one by promotion type against the local database, multiplied by its quantity. The
 * add button starts a background task that puts each detail back into the cart when its restaurant
 * is still in the community list and deletes that restaurant's cart lines otherwise. When the task
 * ends, HowCookedActivity opens if any added item has how-cooked questions. At the same time a
 * fly-to-cart animation runs on the hosting TabFragmentActivity.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.utilities.AnimatorPath;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SavedOrderAdapter extends ArrayAdapter<Order>{
	private Context context;
	private int resource;
	/**
	 * The same list handed to the superclass; getCount, getItem and getView read it directly.
	 */
	private List<Order> objects;
	
	public SavedOrderAdapter(Context context, int resource, List<Order> objects){
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View-holder pattern: a fresh row is inflated and its views looked up once, then the
		// holder rides in the row's tag so recycled rows skip findViewById.
		SavedOrderHolder holder = null;
		View row = convertView;
		if(row == null){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);
			holder = new SavedOrderHolder();
			holder.txtOrderName = (TextView) row.findViewById(R.id.txt_order_name);
			holder.txtItemsName = (TextView) row.findViewById(R.id.txt_items_name);
			holder.txtTotal = (TextView) row.findViewById(R.id.txt_total);
			holder.btnAdd = (ImageButton) row.findViewById(R.id.btn_add);
			
			row.setTag(holder);
		}
		else
			holder = (SavedOrderHolder) row.getTag();
		
		// A focusable button inside a ListView row would take focus and stop the row itself from
		// receiving item clicks.
		holder.btnAdd.setFocusable(false);
		
		Order order = objects.get(position);
		
		String nameItems = "";
		float total = 0;
		// Defaults to 0 when the preference is absent; the language id picks localized names, and
		// each branch falls back to the base name when no language row exists.
		int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
		
		// Final so the click listener's task reuses this row's parsed details instead of parsing
		// them again.
		final ArrayList<OrderDetails> orderDetails = JSONParser.parseJSONStringToOrderHistory(order.getOrderDetails(), order.getRestaurantId());
		for(int i = 0; i < orderDetails.size(); i++){
			OrderDetails od = orderDetails.get(i);
			// The branches below add one unit's price; the line counts it for each of its quantity.
			float totalBefore = total;
			
			// The database is opened and closed around each detail, so every lookup in the
			// branches below must stay between this call and the close at the end of the loop
			// body.
			DbAdapter.getInstance(context).open();
			// Branch order decides pricing: a collection is checked first, so any other detail
			// with a non-zero category id is priced as a category even if its promotion type is
			// item or free.
			if(od.getPromotionType().equals("collection")){
				ArrayList<CollectionOffer> cos = DbAdapter.getInstance(context).getCollectionOfferByOfferId(od.getOfferId());
				if(cos != null && cos.size() > 0){
					float coTotal = 0;
					for(CollectionOffer co: cos)
						coTotal += DbAdapter.getInstance(context).getMenuItemByMenuItemId(co.getItemId()).getPrice();

					// Sums the menu prices of every item in the collection, then applies the first
					// entry's discount, e.g. items 4 and 6 with discount 20 give 10 * 80 / 100 =
					// 8. Only the first entry's name is listed.
					total += coTotal * (100 - cos.get(0).getDiscount()) / 100.0F;
					nameItems += cos.get(0).getName() + "\n";
				}
			}
			else if(od.getCategoryId() != 0){
				MenuCategory mc = DbAdapter.getInstance(context).getMenuCategoryById(od.getCategoryId());
				MenuCategoryLanguage mcl = DbAdapter.getInstance(context).getMenuCategoryLanguage(od.getCategoryId(), appLanguageId);
				// A category is charged its own price; its sub-items add nothing here.
				total += mc.getPrice();
				nameItems += mcl != null ? mcl.getMenuCategoryName() + "\n" : mc.getName() + "\n";
			}
			else if(od.getPromotionType().equals("item")){
				// The offer is found by offer id, then by the detail's menu item id, and full
				// price is used when neither exists. The discount applies to the offer's
				// discounted item, e.g. price 5.00 with discount 10 gives 4.50.
				IndividualOffer io = DbAdapter.getInstance(context).getIndividualOfferById(od.getOfferId());
				if(io != null)
					total += DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemDiscountId()).getPrice() * (100 - io.getDiscountNumber()) / 100.0F;
				else{
					io = DbAdapter.getInstance(context).getIndividualOfferByMenuItemId(od.getItemId());
					if(io != null)
						total += DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemDiscountId()).getPrice() * (100 - io.getDiscountNumber()) / 100.0F;
					else
						total += DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId()).getPrice();
				}
				
				MenuItem item = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(od.getItemId(), appLanguageId);
				nameItems += mil != null ? mil.getName() + "\n" : item.getName() + "\n";
			}
			else if(od.getPromotionType().equals("free")){
				// A free-item detail is charged only the price of the offer's bought item; the
				// free item adds nothing.
				IndividualOffer io = DbAdapter.getInstance(context).getIndividualOfferById(od.getOfferId());
				if(io != null)
					total += DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemBuyId()).getPrice();
				else{
					io = DbAdapter.getInstance(context).getIndividualOfferByMenuItemId(od.getItemId());
					if(io != null)
						total += DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemBuyId()).getPrice();
					else
						total += DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId()).getPrice();
				}
				
				MenuItem item = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(od.getItemId(), appLanguageId);
				nameItems += mil != null ? mil.getName() + "\n" : item.getName() + "\n";
			}
			else if(od.getIsUpSell() == 1){
				UpSell us = DbAdapter.getInstance(context).getUpSellByItemId(od.getItemId());
				MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
				// The up-sell price wins when an up-sell row exists for the item, otherwise the
				// normal menu price is used.
				total += us != null ? us.getUpSellPrice() : mi.getPrice(); 
				
				MenuItem item = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(od.getItemId(), appLanguageId);
				nameItems += mil != null ? mil.getName() + "\n" : item.getName() + "\n";
			}
			else{
				MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
				// A plain item that is flagged as an offer is discounted by the individual offer
				// found through its menu item id.
				if(DbAdapter.getInstance(context).isMenuItemIsOffer(od.getItemId())){
					IndividualOffer io = DbAdapter.getInstance(context).getIndividualOfferByMenuItemId(od.getItemId());
					total += mi.getPrice() * (100 - io.getDiscountNumber()) / 100.0F;
				}
				else
					total += mi != null ? mi.getPrice() : 0;
				
				MenuItem item = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
				if(item != null){
					MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(od.getItemId(), appLanguageId);
					nameItems += mil != null ? mil.getName() + "\n" : item.getName() + "\n";
				}
			}
			// Scales only what this detail added, e.g. totalBefore 10, branch added 3, quantity 2
			// gives 10 + 3 * 2 = 16. A quantity of 0 removes its price while its name stays
			// listed.
			total = totalBefore + (total - totalBefore) * od.getQuantity();
			DbAdapter.getInstance(context).close();
		}
		
		holder.txtOrderName.setText(order.getOrderName());
		holder.txtItemsName.setText(nameItems);
		holder.txtTotal.setText(CurrencyUtility.formatCurrency(context, total));

		// Set again on every getView so a recycled row's button acts on the details of its current
		// order.
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, Void>(){
					
					// Ids of items needing how-cooked answers, joined with '#'; addedTime is one
					// timestamp shared by every detail added in this click and is passed on as the
					// edit time.
					String menuItemIds = "";
					String addedTime = "";
					
					@Override
					protected Void doInBackground(Void... params) {
						
						addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
						int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
						for(int i = 0; i < orderDetails.size(); i++){
							OrderDetails od = orderDetails.get(i);
							
							boolean isExist = false;
							
							DbAdapter.getInstance(context).open();
							// The community restaurant list is read again for each detail, between
							// its own open and close.
							ArrayList<CommunityRestaurants> crs = DbAdapter.getInstance(context).getListCommunityRestaurants();
							DbAdapter.getInstance(context).close();
							
							for(CommunityRestaurants cr: crs){
								if(od.getRestaurantId() == cr.getRestaurantId()){
									isExist = true;
									break;
								}
							}
							
							if(isExist){
								boolean isCollection = false;
								if(od.getPromotionType().equals("collection"))
									isCollection = true;
								boolean isUpSell = false;
								if(od.getIsUpSell() == 1)
									isUpSell = true;
								// The detail goes into the cart, once for each of its quantity,
								// before its how-cooked ids are gathered.
								for(int q = 0; q < od.getQuantity(); q++)
									TabFragmentActivity.addOrderDetail(context, od.getItemId(), od.getCategoryId(), isCollection, od.getOfferId(), isUpSell, addedTime);
								
								DbAdapter.getInstance(context).open();
								if(od.getPromotionType().equals("collection")){
									ArrayList<CollectionOffer> cos = DbAdapter.getInstance(context).getCollectionOfferByOfferId(od.getOfferId());
									// For a collection, each item in the offer is checked for
									// how-cooked questions.
									if(cos.size() > 0){
										for(int j = 0; j < cos.size(); j++){
											int menuItemId = cos.get(j).getItemId();
		
											if(DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(menuItemId, appLanguageId))
												if(menuItemIds.equals(""))
													menuItemIds = String.valueOf(menuItemId);
												else
													menuItemIds = menuItemIds +"#"+ menuItemId;
										}
									}
								}
								else if(od.getCategoryId() != 0){
									// Sub-items are a '#'-separated string, e.g. "12#15" yields 12
									// and 15; each piece must parse as an integer.
									for(int j = 0; j < od.getSubItems().split("#").length; j++){
										int menuItemId = Integer.parseInt(od.getSubItems().split("#")[j]);
										if(DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(menuItemId, appLanguageId))
											if(menuItemIds.equals(""))
												menuItemIds = String.valueOf(menuItemId);
											else
												menuItemIds = menuItemIds +"#"+ menuItemId;
									}
								}
								else if(od.getPromotionType().equals("free")){
									if(DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(od.getItemId(), appLanguageId))
										if(menuItemIds.equals(""))
											menuItemIds = String.valueOf(od.getItemId());
										else
											menuItemIds = menuItemIds +"#"+ od.getItemId();
									// For a free-item detail, both the bought item and the free
									// item are checked.
									if(DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(od.getFreeItemId(), appLanguageId))
										if(menuItemIds.equals(""))
											menuItemIds = String.valueOf(od.getFreeItemId());
										else
											menuItemIds = menuItemIds +"#"+ od.getFreeItemId();
								}
								else{
									// Ids are appended once per detail, not per unit of quantity,
									// and two details with the same item both append it.
									if(DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(od.getItemId(), appLanguageId))
										if(menuItemIds.equals(""))
											menuItemIds = String.valueOf(od.getItemId());
										else
											menuItemIds = menuItemIds +"#"+ od.getItemId();
								}
								DbAdapter.getInstance(context).close();
							}
							else{
								// Restaurant no longer in the community: drop its items from the cart
								DbAdapter.getInstance(context).open();
								// The broadcast carries the deleted count with a minus sign, e.g.
								// "-3", for the cart button to reload.
								int affectedRow = DbAdapter.getInstance(context).deleteOrderDetailsByRestaurantId(od.getRestaurantId());
								if(affectedRow > 0)
									MyActivity.sendLocalBroadcast(context, "MESSAGE_RECEIVED_ACTION", 
											"reloadCartBtn", "-" + affectedRow);
								DbAdapter.getInstance(context).close();
							}
						}
						return null;
					}
			
					@Override
			        protected void onPostExecute(Void result) {
			            super.onPostExecute(result);
			            
			            // HowCookedActivity only opens when at least one id was gathered; this
			            // runs on the UI thread after the background work.
			            if(!menuItemIds.equals("")){
			            	Intent i = new Intent(context, HowCookedActivity.class);
							i.putExtra("howCookedItems", menuItemIds);
							i.putExtra("editTime", addedTime);
			            	context.startActivity(i);
			            }
			        }
				}.execute();
				
				// Starts right after execute, so the animation runs while the background task is
				// still working.
				startAnimation(context, v);
			}
		});
		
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
		// Uses the position as the id.
		return position;
	}
	
	/**
	 * Builds a path that starts one button height above the button, curves 50 pixels to its left
	 * and ends at y 20 over its x. The context must be a TabFragmentActivity, and a running
	 * animation is cancelled before the new one starts.
	 */
	public void startAnimation(Context context, View v){
		int[] position = new int[2];
		v.getLocationOnScreen(position);

		AnimatorPath path = new AnimatorPath();
		path.moveTo(position[0], position[1]-v.getHeight());
		path.curveTo(position[0]-50, position[1], position[0]-50, 20, position[0], 20);
		((TabFragmentActivity) context).initAnimationPath(path);
		if(((TabFragmentActivity) context).getAnim().isRunning())
			((TabFragmentActivity) context).getAnim().cancel();
		((TabFragmentActivity) context).addImageButton(v.getLayoutParams());
		((TabFragmentActivity) context).getAnim().start();
	}

	/**
	 * Cached row views, stored in each row's tag by getView.
	 */
	static class SavedOrderHolder	{
		TextView txtOrderName;
		TextView txtItemsName;
		TextView txtTotal;
		ImageButton btnAdd;
	}
}
