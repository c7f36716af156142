/*
 * Lists the menu items of one restaurant category, with an icon for the current delivery type and
 * a discount banner. Tapping an item asks the parent MyBaseFragment to replace this screen with a
 * MenuItemDetailPagerFragment opened at the tapped position. For supermarkets a suggest-item panel
 * is shown, and its button opens SendMessageActivity. A local broadcast receiver is registered in
 * onCreateView and unregistered in onDestroyView, and it swaps the icon when another screen
 * changes the delivery type.
 */
package com.lorlanix.deliva.community.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.SendMessageActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.viewadapter.MenuItemAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MenuItemFragment extends Fragment implements View.OnClickListener {
	/**
	 * Value of the MESSAGE_EXTRA extra that marks a delivery-type change broadcast.
	 */
	public static final String CHANGE_DELIVERY_TYPE = "changeDeliveryType";
	private ImageButton btnMenuPopup;
	private ListView listMenuItem;
	private TextView txtDiscountItem;
	private EditText etSearch;
	private ImageView imgSearchLine;
	private LinearLayout suggestItemPanel;
	private Button btnSuggestItem;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_item_tab, container, false);
        btnMenuPopup = (ImageButton)v.findViewById(R.id.btn_menu_popup);
        listMenuItem = (ListView)v.findViewById(R.id.list_menu_item);  
        txtDiscountItem = (TextView)v.findViewById(R.id.txt_discount_items);
        etSearch = (EditText)v.findViewById(R.id.txt_search);
        imgSearchLine = (ImageView)v.findViewById(R.id.img_search_line);
        suggestItemPanel = (LinearLayout)v.findViewById(R.id.suggest_item_panel);
        btnSuggestItem = (Button)v.findViewById(R.id.btn_suggest_item);
        
        // Only sets the starting icon; later changes come through messageReceiver.
        int deliveryType = AppInstance.getInstance().getDeliveryType();
		// 0 means collection (takeaway)
		if (deliveryType == 0) {
			btnMenuPopup.setImageDrawable(getResources().getDrawable(R.drawable.takeaway_icon));
		} else {
			btnMenuPopup.setImageDrawable(getResources().getDrawable(R.drawable.delivery_icon));
		}
		
		final int restaurantId = getArguments().getInt("restaurantId");
        final int menuCategoryId = getArguments().getInt("menuCategoryId");
        
        DbAdapter.getInstance(getActivity()).open();
		List<MenuItem> menuItems = DbAdapter.getInstance(getActivity()).getListMenuItem(restaurantId, menuCategoryId);
		DbAdapter.getInstance(getActivity()).close();
		
		MenuItemAdapter adapter = new MenuItemAdapter(getActivity(), R.layout.menu_item_item, menuItems);
		adapter.setCurrentFragment(MenuItemFragment.this);
		
        listMenuItem.setAdapter(adapter);
        
        listMenuItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				// The casts need the host activity to be a TabFragmentActivity and the parent
				// fragment to be a MyBaseFragment, otherwise a ClassCastException is thrown. The
				// clicked position becomes the pager's starting page.
				int layoutId = ((TabFragmentActivity)getActivity()).getContainerLayoutId();
				MenuItemDetailPagerFragment detailPager = MenuItemDetailPagerFragment.newInstance(position, restaurantId, menuCategoryId);
				((MyBaseFragment)getParentFragment()).replaceFragment(layoutId, detailPager, true);
			}
		});
        
        // Current local time as year-month-day hour:minute:second, passed to the discount lookup.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
		// The cast drops any fraction of the discount, so a value below 1 becomes 0 and hides the
		// banner.
		int restaurantDiscount = (int)AppInstance.getInstance().getRestaurantDiscount(date);
		if (restaurantDiscount != 0) {
			txtDiscountItem.setVisibility(View.VISIBLE);
			// The number goes after a space and is followed directly by the second string, so any
			// spacing or percent sign after the number has to come from that resource.
			txtDiscountItem.setText(getString(R.string.WeAreCurrentlyOffering) + " " + restaurantDiscount + getString(R.string.DiscountOnAllItemsForOrder));
		} else {
			txtDiscountItem.setVisibility(View.GONE);
		}
		
		// Both branches hide the search field and its underline; only the suggest-item panel and
		// its click handler depend on this flag.
		boolean isSupermarket = getArguments().getBoolean("isSupermarket");
		if (isSupermarket) {
			etSearch.setVisibility(View.GONE);
			suggestItemPanel.setVisibility(View.VISIBLE);
			imgSearchLine.setVisibility(View.GONE);
			btnSuggestItem.setOnClickListener(this);
		} else {
			etSearch.setVisibility(View.GONE);
			suggestItemPanel.setVisibility(View.GONE);
			imgSearchLine.setVisibility(View.GONE);
		}
        
		// Registered each time the view is created and paired with the unregister in
		// onDestroyView, so a recreated view does not add a second receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
			    messageReceiver, new IntentFilter("MESSAGE_RECEIVED_ACTION"));
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}
	
	/**
	 * restaurantId and menuCategoryId are forwarded to the detail pager when an item is tapped.
	 */
	public static MenuItemFragment newInstance(int restaurantId, int menuCategoryId, boolean isSupermarket){
		MenuItemFragment f = new MenuItemFragment();
		Bundle args = new Bundle();
		args.putInt("restaurantId", restaurantId);
		args.putInt("menuCategoryId", menuCategoryId);
		args.putBoolean("isSupermarket", isSupermarket);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onClick(final View v) {
		// Only the suggest-item button is given this listener, and only in the supermarket case.
		switch (v.getId()) {
		case R.id.btn_suggest_item:
			Intent i = new Intent(getActivity(), SendMessageActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	// Updates the delivery type icon when the delivery type changes elsewhere
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Bundle bundle = intent.getExtras();
	        String messageExtra = bundle.getString("MESSAGE_EXTRA");
	        
	        // Broadcasts carrying any other MESSAGE_EXTRA value are ignored.
	        if (messageExtra.equals(CHANGE_DELIVERY_TYPE)) {
	            final String deliveryType = bundle.getString("MESSAGE_UPDATE");
	            
	            // MESSAGE_UPDATE must be exactly "Collection" or "Delivery"; any other value
	            // leaves the icon as it is.
	            if (deliveryType.equals("Collection")) {
	            	
					// getResources needs the fragment to be attached, so the icon is only updated
					// while it is added.
					if (MenuItemFragment.this.isAdded()) {
						btnMenuPopup.setImageDrawable(getResources().getDrawable(R.drawable.takeaway_icon));
					} 
				} else if (deliveryType.equals("Delivery"))	{
					
					if (MenuItemFragment.this.isAdded()) {
						btnMenuPopup.setImageDrawable(getResources().getDrawable(R.drawable.delivery_icon));
					}
	            } 
	        }
	    }
	};
}
