/*
 * Shows a swipeable pager of menu-item detail pages for one restaurant category, opened at a
 * chosen item. newInstance packs the item position, restaurant id and category id into the
 * arguments. onCreateView reads them back, loads the category's items from the database and hands
 * them to a pager adapter built on this fragment's child fragment manager.
 */
package com.lorlanix.deliva.community.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.viewadapter.MenuItemDetailPagerAdapter;

import java.util.ArrayList;

public class MenuItemDetailPagerFragment extends Fragment {
	private ViewPager viewPager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_item_view_pager, container, false);
        viewPager = (ViewPager)v.findViewById(R.id.pager);
        
        // Position of the tapped row in MenuItemFragment's list, which loads its items with the
        // same getListMenuItem call and the same two ids.
        int selectedItem = getArguments().getInt("selectedItem");
        
        int restaurantId = getArguments().getInt("restaurantId");
        int menuCategoryId = getArguments().getInt("menuCategoryId");
        
        // The open, query, close bracket runs on the shared database singleton; the returned list
        // stays in memory after close.
        DbAdapter.getInstance(getActivity()).open();
		ArrayList<MenuItem> miList = DbAdapter.getInstance(getActivity()).getListMenuItem(restaurantId, menuCategoryId);
		DbAdapter.getInstance(getActivity()).close();
		
		MenuItemDetailPagerAdapter adapter = new MenuItemDetailPagerAdapter(
                getChildFragmentManager(), getActivity(), miList); 
        viewPager.setAdapter(adapter);
        // Called after setAdapter because a pager with no adapter has no pages to select.
        viewPager.setCurrentItem(selectedItem);
        
		return v;
	}
	
	/**
	 * These keys must match the getInt keys read in onCreateView.
	 */
	public static MenuItemDetailPagerFragment newInstance(int selectedItem, int restaurantId, int menuCategoryId){
		MenuItemDetailPagerFragment f = new MenuItemDetailPagerFragment();
		Bundle args = new Bundle();
		args.putInt("selectedItem", selectedItem);
		args.putInt("restaurantId", restaurantId);
		args.putInt("menuCategoryId", menuCategoryId);
		f.setArguments(args);
		return f;
	}

}
