/*
 * Hosts five bottom tabs in a FragmentTabHost, each backed by a root fragment whose child back
 * stack this activity manages. onCreate builds the tabs and picks the starting tab from whether
 * any offers are stored. It then wires tab-change and re-tap handlers, seeds the cart badge from
 * stored order quantities, registers a local broadcast receiver and, when online, starts an update
 * runnable. The static addOrderDetail and the receiver share the cart badge through
 * "reloadCartBtn" broadcasts that carry a quantity delta. A floating copy of the add button is
 * moved along a path by an ObjectAnimator and removed when the animation ends. The update refresh
 * chains async tasks: an update prompt, a general-features download, then a languages download
 * that hands over to SyncDataActivity.
 */
package com.lorlanix.deliva.community.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.fragment.AboutUsFragment;
import com.lorlanix.deliva.community.fragment.FavouritesFragment;
import com.lorlanix.deliva.community.fragment.MyAccountFragment;
import com.lorlanix.deliva.community.fragment.MyBaseFragment;
import com.lorlanix.deliva.community.fragment.OffersFragment;
import com.lorlanix.deliva.community.fragment.ServicesFragment;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.utilities.AnimatorPath;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.PathEvaluator;
import com.lorlanix.deliva.community.utilities.PathPoint;
import com.lorlanix.deliva.community.utilities.StringUtilities;
import com.lorlanix.deliva.community.utilities.UpdateRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFragmentActivity extends MyFragmentActivity {
	/**
	 * Index of the tab last accepted by the tab-change listener; it is set once the starting tab
	 * is chosen and again on each accepted change.
	 */
	private int previousTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_activity_tabs);
		mTabHost = (FragmentTabHost) findViewById(R.id.fragment_tab_host);
		// setup must run before any tab is added, because FragmentTabHost needs the fragment
		// manager and the content container id to attach each tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
		
		// Each tag has three uses: the receiver reads it as a string resource name for the label,
		// and the touch and back handlers use it to find that tab's fragment by tag. Tab indexes
		// follow this call order, starting at 0 for NewsInfo.
		this.addCustomTab(this.getApplicationContext(), "NewsInfo", getResources().getDrawable(R.drawable.btn_about_us), AboutUsFragment.class, mTabHost);
		this.addCustomTab(getApplicationContext(), "Services", getResources().getDrawable(R.drawable.btn_menu), ServicesFragment.class, mTabHost);
		this.addCustomTab(getApplicationContext(), "Offers", getResources().getDrawable(R.drawable.btn_offer), OffersFragment.class, mTabHost);
		this.addCustomTab(getApplicationContext(), "Favourites", getResources().getDrawable(R.drawable.btn_favourite), FavouritesFragment.class, mTabHost);
		this.addCustomTab(getApplicationContext(), "MyDetails", getResources().getDrawable(R.drawable.btn_my_detail), MyAccountFragment.class, mTabHost);
		
		//Set current tab
		DbAdapter.getInstance(this).open();
		// All three offer lists are read inside one open/close pair on the shared adapter.
		ArrayList<CollectionOffer> cos = DbAdapter.getInstance(this).getAllCollectionOffer();
		ArrayList<IndividualOffer> ios = DbAdapter.getInstance(this).getAllIndividualOffer();
		ArrayList<MenuItem> mis = DbAdapter.getInstance(this).getAllMenuItemOffer();
		DbAdapter.getInstance(this).close();
		// With no collection, individual or menu-item offers stored, the app opens on Services
		// (index 1); otherwise it opens on Offers (index 2).
		if (cos.size() == 0 && ios.size() == 0 && mis.size() == 0) {
			mTabHost.setCurrentTab(1);
		} else {
			mTabHost.setCurrentTab(2);
		}
		
		previousTab = mTabHost.getCurrentTab();
		
		//Change text color to active
		if (mTabHost.getTabWidget().getChildAt(previousTab) instanceof RelativeLayout) {
			RelativeLayout relativeLayout = (RelativeLayout)mTabHost.getTabWidget().getChildAt(previousTab);
			for (int j = 0; j < relativeLayout.getChildCount(); j++) {
				if (relativeLayout.getChildAt(j) instanceof TextView) {
					((TextView)relativeLayout.getChildAt(j)).setTextColor(getResources().getColor(R.color.tab_selected_color));
				}
			}
		}
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Leaving a tab clears curTab, which is what the back handler matches against for
				// several nested fragments.
				curTab = "";
				String userInfo = prefs.getString("customerInfo", "");
				// Opening MyDetails without stored customer info sends the user to GuideActivity
				// and finishes this activity, so previousTab and the resume flag are left
				// unchanged in that case.
				if (tabId.equals("MyDetails") && StringUtilities.isStringIsNullOrEmpty(userInfo)) {
					Intent intent = new Intent(TabFragmentActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					previousTab = mTabHost.getCurrentTab();
					AppInstance.getInstance().setResumeCurrentTab(true);
				}
				
				// Recolours every label on each change: the label of the selected index gets the
				// selected colour and all other labels get the normal colour.
				int currentTab = mTabHost.getCurrentTab();
				int numberOfTabs = mTabHost.getTabWidget().getChildCount();
				for (int t = 0; t < numberOfTabs; t++) {
					if (mTabHost.getTabWidget().getChildAt(t) instanceof RelativeLayout) {
						RelativeLayout relativeLayout = (RelativeLayout)mTabHost.getTabWidget().getChildAt(t);
						for (int j = 0; j < relativeLayout.getChildCount(); j++) {
							if (relativeLayout.getChildAt(j) instanceof TextView) {
								if (currentTab == t) {
									((TextView)relativeLayout.getChildAt(j)).setTextColor(getResources().getColor(R.color.tab_selected_color));
								} else {
									((TextView)relativeLayout.getChildAt(j)).setTextColor(getResources().getColor(R.color.tab_color));
								}
							}
						}
					}
				}
			}
		});
		
		//Listen to touch event
		int numberOfTabs = mTabHost.getTabWidget().getChildCount();
		for (int t = 0; t < numberOfTabs; t++) {
			// Re-tapping the selected tab on ACTION_UP clears that tab's child back stack back to
			// its root fragment and returns true, which consumes the tap. Any other touch returns
			// false, so the tab host switches tabs as usual.
			mTabHost.getTabWidget().getChildAt(t).setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						String currentSelectedTag = mTabHost.getCurrentTabTag();
						String currentTag = (String)v.getTag();
						if (currentSelectedTag.equals(currentTag)) {
							if (currentSelectedTag.equals("NewsInfo")) {
								((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("NewsInfo")).
									getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							} else if (currentSelectedTag.equals("Services")) {
								((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("Services")).
									getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							} else if (currentSelectedTag.equals("Offers")) {
								((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("Offers")).
									getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							} else if (currentSelectedTag.equals("Favourites")) {
								((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("Favourites")).
									getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							} else if (currentSelectedTag.equals("MyDetails")) {
								((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("MyDetails")).
									getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
							// The nested fragments were just popped, so these references are
							// dropped to keep the back handler from offering back events to them.
							myOrdersFragment = null;
							changePasswordFragment = null;
							changeEmailMobileFragment = null;
							changeConfirmationInfoFragment = null;
							selectTimeFragment = null;
							curTab = "";
							return true;
						}
					}
					return false;
				}
	        });
		}
		
		//Show total item quantity on cart button
		int totalItems = 0;
		// The badge shows the sum of quantities, not the number of rows. For example, two rows
		// with quantities 2 and 3 give a badge of 5.
		DbAdapter.getInstance(this).open();
		List<OrderDetails> orderDetails = DbAdapter.getInstance(this).getListOrderDetails();
		for (OrderDetails od : orderDetails) {
			totalItems += od.getQuantity();
		}
		DbAdapter.getInstance(this).close();
		// The receiver later parses this text with Integer.parseInt, so the badge must always hold
		// a plain integer.
		addNumberOfOrder(String.valueOf(totalItems));
		if (totalItems <= 0) {
			cartNum.setVisibility(View.GONE);
		} else {
			cartNum.setVisibility(View.VISIBLE);
		}
		
		//Register to receive message.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("MESSAGE_RECEIVED_ACTION"));
		
		//Check update if there is any
		if (NetworkUtility.hasConnection(this)) {
			// The Handler is created on the main thread inside onCreate, so it posts to the main
			// looper.
			UpdateRunnable updateRunnable = new UpdateRunnable(this, new Handler());
			updateRunnable.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is raised on every resume, not only the first one.
		AppInstance.getInstance().setNeedToLoadSubmittedOrders(true);
		if (AppInstance.getInstance().isShowOrderAlert()) {
			addOrderAlert();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate, so the receiver is not left registered after the
		// activity is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
	}
	
	@Override
	public void onBackPressed() {
		// Back is offered to the first visible nested fragment in this fixed priority order. The
		// first six checks also need the current tab to match, either MyDetails or the tab saved
		// in curTab. The payment, customer-code and purchasing fragments are checked on any tab.
		boolean isPopFragment = false;
		String currentTabTag = mTabHost.getCurrentTabTag();
		if (changePasswordFragment != null && changePasswordFragment.isVisible() && currentTabTag.equals("MyDetails")) {
			changePasswordFragment.handleBackEvent();
		} else if (changeEmailMobileFragment != null && changeEmailMobileFragment.isVisible() && currentTabTag.equals("MyDetails")) {
			changeEmailMobileFragment.handleBackEvent();
		} else if (changeConfirmationInfoFragment != null && changeConfirmationInfoFragment.isVisible() && currentTabTag.equals(curTab)) {
			changeConfirmationInfoFragment.handleBackEvent();
		} else if (selectTimeFragment != null && selectTimeFragment.isVisible() && currentTabTag.equals(curTab)) {
			selectTimeFragment.handleBackEvent();
		}  else if (myOrdersFragment != null && myOrdersFragment.isVisible() && currentTabTag.equals(curTab)) {
			myOrdersFragment.handleBackEvent();
		} else if (orderSuccessfulFragment != null && orderSuccessfulFragment.isVisible() && currentTabTag.equals(curTab)) {
			orderSuccessfulFragment.handleBackEvent();
		} else if (selectPaymentFragment != null && selectPaymentFragment.isVisible()) {
			selectPaymentFragment.handleBackEvent();
		} else if (changeCustomerCodeFragment != null && changeCustomerCodeFragment.isVisible()) {
			changeCustomerCodeFragment.handleBackEvent();
		} else if (resultPurchasing != null && resultPurchasing.isVisible()) {
			resultPurchasing.handleBackEvent();
		} else {
			// With no nested fragment visible, the current tab's root fragment is asked to pop.
			// The activity finishes when popFragment returns false.
			if (currentTabTag.equals("NewsInfo")) {
				isPopFragment = ((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("NewsInfo")).popFragment();
			} else if (currentTabTag.equals("Services")) {
				isPopFragment = ((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("Services")).popFragment();
			} else if (currentTabTag.equals("Offers")) {
				isPopFragment = ((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("Offers")).popFragment();
			} else if (currentTabTag.equals("Favourites")) {
				isPopFragment = ((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("Favourites")).popFragment();
			} else if (currentTabTag.equals("MyDetails")) {
				isPopFragment = ((MyBaseFragment)getSupportFragmentManager().findFragmentByTag("MyDetails")).popFragment();
			}
			
			if (!isPopFragment) {
				finish();
			}
		}
	}
	
    //Receive local broadcast messages
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MESSAGE_EXTRA names the action; the two cart actions also carry a MESSAGE_UPDATE
            // string value.
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("MESSAGE_EXTRA");
            if (message.equals("CHANGE_LANGUAGE")) { //Change language
            	// Relabels each RelativeLayout tab by looking up its tag as a string resource
            	// name, so the Services tab reads R.string.Services from the current resources.
            	int numberOfTabs = mTabHost.getTabWidget().getChildCount();
    			for (int t = 0; t < numberOfTabs; t++) {
    				if (mTabHost.getTabWidget().getChildAt(t) instanceof RelativeLayout) {
    					String tag = (String)mTabHost.getTabWidget().getChildAt(t).getTag();
    					RelativeLayout relativeLayout = (RelativeLayout)mTabHost.getTabWidget().getChildAt(t);
    					for (int j = 0; j < relativeLayout.getChildCount(); j++) {
    						if (relativeLayout.getChildAt(j) instanceof TextView) {
    							((TextView)relativeLayout.getChildAt(j)).setText(getResources().getIdentifier(tag, "string", getPackageName()));
    						}
    					}
    				}
    			}
            } else if (message.equals("reloadCartBtn") && cartNum != null) {
	    		//Get quantity and update total item in cart
	    		int amount = Integer.parseInt(bundle.getString("MESSAGE_UPDATE"));
	    		// Applies a delta to the badge's running total. With 3 showing and a delta of -5,
	    		// the sum is -2, which is not above zero, so the badge shows 0. With 0 showing and
	    		// a delta of 1, it shows 1.
	    		int oldAmount = Integer.parseInt(cartNum.getText().toString());
	    		int newAmount = 0;
	    		
	    		if ((oldAmount + amount) > 0) {
	    			newAmount = (oldAmount + amount);
	    		}
	    		
	    		cartNum.setText(String.valueOf(newAmount));
	    		// The badge is made visible again only on the step from 0 to a positive count;
	    		// this branch never hides it when the count falls to 0.
	    		if (oldAmount == 0 && newAmount > 0 && cartNum.getVisibility() == View.GONE) {
	    			cartNum.setVisibility(View.VISIBLE);
	    		}
			} else if (message.equals("setVisibilityCartBtn") && cartNum != null) {
				// The value arrives as text, so any string other than "true" (case ignored) counts
				// as false.
				boolean isVisible = Boolean.parseBoolean(bundle.getString("MESSAGE_UPDATE"));
				setVisibilityOfNumOrder(isVisible);
				// The order alert follows the badge, but only while AppInstance still asks for the
				// alert to be shown.
				if (orderAlert != null) {
					if (isVisible && AppInstance.getInstance().isShowOrderAlert()) {
						orderAlert.setVisibility(View.VISIBLE);
					} else {
						orderAlert.setVisibility(View.GONE);
					}
				}
			}
        }
    };
    
    //New order detail
    public static boolean addOrderDetail(Context context, int itemId, int categoryId, boolean isCollection, int offerId, 
    		boolean upSell, String addedTime) {
    	// Builds one OrderDetails row for an item and either inserts it or raises the quantity of
    	// a matching row; it returns true when the cart changed. Price, restaurant and promotion
    	// come from the first case that applies, in this order: collection offer, whole category,
    	// explicit offer id, up-sell, then a plain item that may carry its own offer.
    	boolean isAdded = false;
    	int restaurantId = 0;
    	int isUpSell = 0;
		// These values stay at their defaults for every row built here, and each add counts as one
		// unit.
		int isSavedOrder = 0;
		int isPreviousOrder = 0;
		int pricingFormat = 0;
		int subMenuItemId = 0;
		String subItems = "";
		int orderId = 0;
		int orderDetailId = 0;
		int quantity = 1;
		String promotionType = "";
		int discount = 0;
		int freeItemId = 0;
		int freeFromItemId = 0;
		float price = 0;
		String note = "";
		int appLanguageId = prefs.getInt("CommunityAppLanguageId", 0);
		int limitAmount = 0;
		boolean isExistHowCooked = false;
		
		DbAdapter.getInstance(context).open();
		// A collection offer spans several rows that share offerId. The first row supplies
		// restaurant and discount. The price is the sum of all member items' prices, so items at
		// 4.5 and 3.0 give 7.5. The how-cooked query stops running once any member needs it.
		if (isCollection) {
			ArrayList<CollectionOffer> cos = DbAdapter.getInstance(context).getCollectionOfferByOfferId(offerId);
			CollectionOffer co = cos.get(0);
			restaurantId = co.getRestaurantId();
			promotionType = "collection";
			discount = co.getDiscount();
			for (CollectionOffer collectionItem : cos) {
				float menuItemPrice = DbAdapter.getInstance(context).getMenuItemByMenuItemId(collectionItem.getItemId()).getPrice();
				price += menuItemPrice;
				if (!isExistHowCooked) {
					isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(collectionItem.getItemId(), appLanguageId);
				}
			}
			limitAmount = DbAdapter.getInstance(context).getLimitAmountById(offerId);
		} else if (categoryId != 0) {
			// A category row is priced from the category itself, and subItems joins the member
			// item ids with '#'. For example, items 12, 15 and 20 give "12#15#20".
			MenuCategory mc = DbAdapter.getInstance(context).getMenuCategoryById(categoryId);
			ArrayList<MenuItem> mis = DbAdapter.getInstance(context).getMenuItemByMenuCategoryId(categoryId);
			float menuItemPrice = mc.getPrice();
			pricingFormat = mc.getPriceFormat();
			restaurantId = mc.getRestaurantId();
			
			for (MenuItem mi : mis) {
				subItems += mi.getMenuItemId();
				if (mis.indexOf(mi) != mis.size() - 1) {
					subItems += "#";
				}
				if (!isExistHowCooked) {
					isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(mi.getMenuItemId(), appLanguageId);
				}
			}
			
			price = menuItemPrice;
		} else if (offerId != 0) { //Get offer
			IndividualOffer io = DbAdapter.getInstance(context).getIndividualOfferByMenuItemId(itemId);
			if (io != null) {
				restaurantId = io.getRestaurantId();
				promotionType = io.getDiscountType();
				if (promotionType.equals("item")) {
					discount = io.getDiscountNumber();
					price = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemDiscountId()).getPrice();
					note = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemDiscountId()).getComment();
					isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId);
				} else if (promotionType.equals("free")) {
					freeItemId = io.getItemDiscountId();
					freeFromItemId = 0;
					price = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemBuyId()).getPrice();
					note = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemBuyId()).getComment();
					isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId);
					if (!isExistHowCooked) {
						isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(freeItemId, appLanguageId);
					}
				}
				limitAmount = DbAdapter.getInstance(context).getLimitAmountById(offerId);
			} else {
				// If the item has no individual offer, it is priced as a plain menu item while
				// keeping the passed offerId, and its limit is looked up by item id.
				MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(itemId);
				restaurantId = mi.getRestaurantId();
				price = mi.getPrice();
				pricingFormat = mi.getPricingFormat();
				note = mi.getComment();
				limitAmount = DbAdapter.getInstance(context).getLimitAmountById(itemId);
				isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId);
			}
		} else if (upSell) {
			// Up-sell rows are flagged with isUpSell 1 and use the up-sell price instead of the
			// menu price.
			UpSell us = DbAdapter.getInstance(context).getUpSellByItemId(itemId);
			restaurantId = us.getRestaurantId();
			isUpSell = 1;
			price = us.getUpSellPrice();
			isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId);
		} else {
			// With no offer id passed, the item is checked for an offer of its own. If it has one,
			// offerId is filled from that offer, so both the stored row and the limit lookup use
			// it.
			boolean isOffer = DbAdapter.getInstance(context).isMenuItemIsOffer(itemId);
			if (isOffer) { //Get offer
				IndividualOffer io = DbAdapter.getInstance(context).getIndividualOfferByMenuItemId(itemId);
				restaurantId = io.getRestaurantId();
				offerId = io.getOfferId();
				promotionType = io.getDiscountType();
				if (promotionType.equals("item")) {
					discount = io.getDiscountNumber();
					price = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemDiscountId()).getPrice();
					note = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemDiscountId()).getComment();
					isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId);
				} else if (promotionType.equals("free")) {
					freeItemId = io.getItemDiscountId();
					freeFromItemId = 0;
					price = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemBuyId()).getPrice();
					note = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemBuyId()).getComment();
					isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId);
					if (!isExistHowCooked) {
						isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(freeItemId, appLanguageId);
					}
				}
				limitAmount = DbAdapter.getInstance(context).getLimitAmountById(offerId);
			} else {
				MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(itemId);
				restaurantId = mi.getRestaurantId();
				price = mi.getPrice();
				pricingFormat = mi.getPricingFormat();
				note = mi.getComment();
				limitAmount = DbAdapter.getInstance(context).getLimitAmountById(itemId);
				isExistHowCooked = DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId);
			}
		}
		
		// addedTime is kept only for items that have how-cooked questions; every other row carries
		// an empty time.
		if (!isExistHowCooked) {
			addedTime = "";
		}
		
		OrderDetails orderDetail = new OrderDetails(restaurantId, isUpSell, addedTime, isSavedOrder, isPreviousOrder, pricingFormat, offerId, 
				subMenuItemId, subItems, categoryId, orderId, orderDetailId, itemId, price, quantity, promotionType, discount, freeItemId, freeFromItemId, note);
		
		// A matching row has its quantity raised by one instead of getting a duplicate. Category
		// and up-sell rows have no cap. Other rows are raised only while the existing quantity is
		// below limitAmount, so with a limit of 3 a row at 3 stays at 3 and the method returns
		// false with no broadcast.
		if (DbAdapter.getInstance(context).getExistOrderDetail(orderDetail) != null) {
			OrderDetails order = DbAdapter.getInstance(context).getExistOrderDetail(orderDetail);
			int oldQty = order.getQuantity();
			if (categoryId != 0 || upSell) {
				order.setQuantity(oldQty + 1);
				DbAdapter.getInstance(context).updateOrderDetail(order);
				isAdded = true;
				// The "1" is the delta the receiver adds to the badge total.
				MyActivity.sendLocalBroadcast(context, "MESSAGE_RECEIVED_ACTION", "reloadCartBtn", "1");
			} else {
				if (oldQty < limitAmount) {
					order.setQuantity(oldQty + 1);
					DbAdapter.getInstance(context).updateOrderDetail(order);
					isAdded = true;
					MyActivity.sendLocalBroadcast(context, "MESSAGE_RECEIVED_ACTION", "reloadCartBtn", "1");
				}
			}
		} else {
			DbAdapter.getInstance(context).insertOrderDetail(orderDetail);
			isAdded = true;
			MyActivity.sendLocalBroadcast(context, "MESSAGE_RECEIVED_ACTION", "reloadCartBtn", "1");
		}
		// The adapter is closed on every path that reaches here, after the last read or write.
		DbAdapter.getInstance(context).close();
    	return isAdded;
    }
	
	/**
	 * Adds a duplicate of the add button to the layout at the
	 * correct position
	 */
	public void addImageButton(ViewGroup.LayoutParams lp) {
		// The copy is created once and reused until removeImageButton clears it, so a repeated
		// call only refreshes rootContainer and ignores the new layout params.
		rootContainer = (FrameLayout) findViewById(getContainerLayoutId());
		if(btnAddDuplicate==null){
			btnAddDuplicate = new ImageButton(this);
			btnAddDuplicate.setLayoutParams(lp);
			btnAddDuplicate.setBackgroundDrawable(getResources().getDrawable(R.drawable.addicon));
			rootContainer.addView(btnAddDuplicate);
		}
	}

	/**
	 * Removes the duplicated button from the layout
	 */
	public void removeImageButton() {
		if(btnAddDuplicate!=null){
			// Nulling the field lets the next addImageButton call create a fresh copy.
			rootContainer.removeView(btnAddDuplicate);
			btnAddDuplicate = null;
		}
	}
	
	public void initAnimationPath(AnimatorPath path) {
		// ObjectAnimator maps the property name buttonLoc to setButtonLoc by reflection, and
		// PathEvaluator produces a point between the path's points on each frame. The animation is
		// only built here; getAnim exposes it to callers.
		anim = ObjectAnimator.ofObject(this, "buttonLoc", new PathEvaluator(), path.getPoints().toArray());
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Both end and cancel remove the copy, so it never outlives the animation.
				removeImageButton();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				removeImageButton();
			}
		});
		// Runs for 500 ms.
		anim.setDuration(500);
	}

	/**
	 * Called on each animation frame. It uses btnAddDuplicate directly, so addImageButton must run
	 * before the animation starts.
	 */
	public void setButtonLoc(PathPoint newLoc) {
		btnAddDuplicate.setTranslationX(newLoc.getmX());
		btnAddDuplicate.setTranslationY(newLoc.getmY());
	}

	public ObjectAnimator getAnim() {
		return anim;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each OK result only sets a flag on the fragment tied to its request code: 1 goes to the
		// order-successful fragment, 2 to order confirmation, and 2000 to the purchasing result.
		// Other results are ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				orderSuccessfulFragment.isBack = true;
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				orderConfirmationFragment.isConfirmOrder = true;
			}
		} else if (requestCode == 2000) {
			if (resultCode == RESULT_OK) {
				resultPurchasing.isReturnClicked = true;
            }
		}
	}

	/************************************************Others*************************************************/
	public void checkUpdate() {
		// Starts the update check, the first step of the refresh chain.
		new CheckUpdateAsyncTask().execute();
	}

	class CheckUpdateAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String msg = "";
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
		protected Boolean doInBackground(Void... params) {
        	// Sends the stored restaurant id together with the last-update time held by the
        	// current restaurant features.
        	String restaurantId = prefs.getString("restaurantId", "");
        	String time = AppInstance.getInstance().getRestaurantFeatures().getLastUpdate();
        	
        	List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("restaurantId", restaurantId));
			param.add(new BasicNameValuePair("time", time));
			
        	JSONObject object = JSONParser.executePOSTGetJSONObject("https://app.restaurant-api.example/api/restaurant/isUpdate", param);
			if (object != null) {
				try {
					// Only errorCode 0 leads to the reply's isUpdate flag being returned. Any
					// other code, a JSON error or a null reply yields false, and no prompt is
					// shown.
					int errorCode = object.getJSONObject("errorStatus").getInt("errorCode");
					if (errorCode == 0) {
						boolean isUpdate = object.getBoolean("isUpdate");
						if (isUpdate) {
							// msg is filled only when an update is reported, and it becomes the
							// dialog text.
							msg = object.getString("message");
						}
						return isUpdate;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(TabFragmentActivity.this)
				.setTitle(getString(R.string.update))
				.setMessage(msg)
				.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming the dialog starts the refresh chain: general features first,
						// then languages, then SyncDataActivity.
						if (NetworkUtility.hasConnection(TabFragmentActivity.this)) {
							new GetRestaurantGeneralFeatures().execute();
						} else {
							showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
						}
					}
				});
				
				builder.create().show();
            }
        }
	}
    
    /*******************************************Other languages*******************************************/
	class GetGeneralFeaturesLanguage extends AsyncTask<Void, Void, Boolean> {
		private String errMsg = "";
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog covers the download and is dismissed in onPostExecute on both
            // outcomes.
            showProgressDialog(getString(R.string.Loading));
        }

        @Override
		protected Boolean doInBackground(Void... params) {
        	List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("restaurantId", prefs.getString("restaurantId", "")));
			
        	JSONObject object = JSONParser.executePOSTGetJSONObject("https://app.restaurant-api.example/api/restaurant/DelivaGetGeneralFeatureLanguages", param);
			if (object != null) {
				try {
					JSONObject errorStatus = object.getJSONObject("errorStatus");
					int errorCode = errorStatus.getInt("errorCode");
					if (errorCode == 0) {
						SharedPreferences.Editor editor = prefs.edit();
						// The whole reply JSON is stored as a string. commit writes synchronously,
						// which runs here on the background thread.
						editor.putString("generalFeatureLanguages", object.toString());
						editor.commit();
						return true;
					} else {
						// Server error codes map to string resources named "errorCode" plus the
						// number, so code 5 reads R.string.errorCode5. A code with no such
						// resource leaves errMsg empty.
						if (getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()) != 0) {
							errMsg = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()));
						}
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				// A null reply is reported to the user as no internet connection.
				errMsg = getString(R.string.NoInternetConnection);
				return false;
			}
		}

		@Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (!result) {
				showAlertDialog(getString(R.string.Error), errMsg);
			} else {
				// Reached only after both the features and the languages downloads succeed.
				// SyncDataActivity then replaces this activity.
				Intent intent = new Intent(TabFragmentActivity.this, SyncDataActivity.class);
				startActivity(intent);
				finish();
			}
        }
	}
	
	/*******************************************Defaults*******************************************/
	class GetRestaurantGeneralFeatures extends AsyncTask<Void, Void, Boolean> {
		private String errMsg = "";
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.Loading));
        }

        @Override
		protected Boolean doInBackground(Void... params) {
        	// The device's raw UTC offset converted to whole hours by integer division. For
        	// example, +5:30 (19,800,000 ms) becomes 5. getRawOffset leaves daylight saving out.
        	int zoneOffset = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
        	
        	List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("restaurantId", prefs.getString("restaurantId", "")));
			param.add(new BasicNameValuePair("zoneOffset", String.valueOf(zoneOffset)));
			param.add(new BasicNameValuePair("zoneId", "A"));
			
        	JSONObject object = JSONParser.executePOSTGetJSONObject("https://app.restaurant-api.example/api/restaurant/DelivaGetGeneralFeatures", param);
			if (object != null) {
				try {
					JSONObject errorStatus = object.getJSONObject("errorStatus");
					int errorCode = errorStatus.getInt("errorCode");
					if (errorCode == 0) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("restaurantGeneralFeatures", object.toString());
						editor.commit();
						// The features are both stored and parsed into AppInstance, so the next
						// update check sends the new last-update time.
						AppInstance.getInstance().setRestaurantFeatures(JSONParser.parseJSONObjectToRestaurantGeneralFeatures(object));
						return true;
					} else {
						if (getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()) != 0) {
							errMsg = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()));
						}
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				errMsg = getString(R.string.NoInternetConnection);
				return false;
			}
		}

		@Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (!result) {
				showAlertDialog(getString(R.string.Error), errMsg);
			} else {
				// The languages download starts only after the features succeed, and only if a
				// connection is still present.
				if (NetworkUtility.hasConnection(TabFragmentActivity.this)) {
					new GetGeneralFeaturesLanguage().execute();
				} else {
					showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
				}
			}
        }
	}
}
