package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.fragment.MenuItemDetailFragment;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemMetaData;

import java.util.ArrayList;

/**
 * Purpose: This is the pager adapter that is used to view the menuItems
 * details.
 * 
 */
public class MenuItemDetailPagerAdapter extends FragmentStatePagerAdapter {
	Context context;
	ArrayList<MenuItem> miList;

	public MenuItemDetailPagerAdapter(FragmentManager fm, Context context,
			ArrayList<MenuItem> miList) {
		super(fm);
		this.context = context;
		// Stores the caller's list itself, so its changes reach getCount and getItem.
		this.miList = miList;
	}

	// returns the fragment for the current page
	@Override
	public Fragment getItem(int position) {
		// The database is opened for each page and closed before returning, so the metadata lookup
		// must stay in between.
		DbAdapter.getInstance(context).open();
		int menuItemId = miList.get(position).getMenuItemId();
		MenuItemMetaData mimd = DbAdapter.getInstance(context)
				.getMenuItemMetaDataById(menuItemId);

		// generates a fragment for each item at the given index
		MenuItemDetailFragment midf = MenuItemDetailFragment.newInstance(
				"item", false, null, null, miList.get(position), mimd);
		DbAdapter.getInstance(context).close();
		return midf;
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so notifyDataSetChanged rebuilds all fragments and list
		// edits show.
		return POSITION_NONE;
	}

	// returns the number of pages
	@Override
	public int getCount() {
		return miList.size();
	}

	/**
	 * Gets the index that matches the menuItemId of an item in the list, or 0
	 * if no item matches.
	 * 
	 */
	public int getIndex(int menuItemId) {
		for (MenuItem mi : miList) {
			if (mi.getMenuItemId() == menuItemId) {
				return miList.indexOf(mi);
			}
		}
		// This is also the first item's index, so "no match" looks the same as position 0.
		return 0;
	}

}
