/*
 * Sizes a ListView to its full content height, so the whole list shows inside a scrolling parent.
 */
package com.lorlanix.deliva.community.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtility {

	/**
	 * Lists inside a ScrollView show one row only: give the list the height of all its rows and
	 * dividers.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Before the first layout the list has no width yet: measure against the screen's.
		int width = listView.getWidth() > 0 ? listView.getWidth()
				: listView.getResources().getDisplayMetrics().widthPixels;
		// AT_MOST lets each row be narrower than the list but never wider, so wrapped text
		// measures to the height it will really have.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build every row afresh, so the cost grows with
			// the row count.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// e.g. 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. An empty adapter gives
		// 0. The adapter and layout params must already be set.
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

}
