/*
 * Lists upsell offers grouped by restaurant for restaurants that already have order lines, then
 * moves on to the orders screen. The list mixes header rows and item rows in one flat list for
 * UpSellAdapter. The shared DbAdapter singleton is opened before the queries and closed only after
 * the adapter is set. Both buttons lead to MyOrdersFragment when there is a network connection.
 */
package com.lorlanix.deliva.community.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.model.UpSellsIL;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.viewadapter.UpSellAdapter;

import java.util.ArrayList;

public class UpSellFragment extends Fragment implements View.OnClickListener {
	private ListView listUpSell;
	private Button btnMyOrder, btnNext;
	private TextView txtSpecialOffer, txtTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.up_sell_tab, container, false);

		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		txtSpecialOffer = (TextView) v.findViewById(R.id.txt_special_offer);
		btnMyOrder = (Button) v.findViewById(R.id.btn_my_orders);
		btnNext = (Button) v.findViewById(R.id.btn_next);
		listUpSell = (ListView) v.findViewById(R.id.list_up_sell);

		txtTitle.setText(getString(R.string.Special));

		// The special-offer banner follows a flag held by the AppInstance singleton.
		boolean isSpecialOffer = AppInstance.getInstance().isSpecialOffer();
		if (isSpecialOffer) {
			txtSpecialOffer.setVisibility(View.VISIBLE);
		} else {
			txtSpecialOffer.setVisibility(View.GONE);
		}

		// Display upsell items only for restaurants that have entries in the OrderDetails table
		DbAdapter.getInstance(getActivity()).open();

		ArrayList<UpSellsIL> objects = new ArrayList<UpSellsIL>();
		ArrayList<CommunityRestaurants> communityRestaurants = DbAdapter.getInstance(getActivity()).getListCommunityRestaurants();
		// Example: restaurant A has two order detail rows and three upsells, and restaurant B has
		// no order detail rows. The list then gets A's header plus three items, four entries in
		// total, and nothing for B.
		for (int i = 0; i < communityRestaurants.size(); i++) {
			int communityRestaurantId = communityRestaurants.get(i).getRestaurantId();

			if (DbAdapter.getInstance(getActivity()).getOrderDetailsByRestaurantId(communityRestaurantId).size() > 0) {
				ArrayList<UpSell> upSells = DbAdapter.getInstance(getActivity()).getListUpSellByRestaurantId(communityRestaurantId);
				// Restaurants with orders but no upsells add no header, so no empty section
				// appears.
				if (upSells.size() > 0) {
					String menuName = DbAdapter.getInstance(getActivity()).getCommunityRestaurantByRestaurantId(communityRestaurantId).getCustomMenuName();

					// Section header with the menu name
					UpSellsIL item = new UpSellsIL();
					// Type 1 marks a section header that holds the menu name string. Type 0 marks
					// an upsell row that holds the UpSell object.
					item.setType(1);
					item.setObject(new String(menuName));

					objects.add(item);

					for (UpSell us : upSells) {
						item = new UpSellsIL();
						item.setType(0);
						item.setObject(us);

						objects.add(item);
					}
				}
			}
		}
		
		UpSellAdapter adapter = new UpSellAdapter(getActivity(), R.layout.up_sell_item, objects);
		listUpSell.setAdapter(adapter);

		DbAdapter.getInstance(getActivity()).close();

		btnMyOrder.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		final int layoutId = ((TabFragmentActivity) getActivity()).getContainerLayoutId();

		switch (v.getId()) {
		case R.id.btn_my_orders:
		case R.id.btn_next:
			// Both buttons do the same thing. The new orders fragment and the current tab tag are
			// stored on the activity before the switch. The swap goes through the parent fragment,
			// which must be a MyBaseFragment.
			if (NetworkUtility.hasConnection(getActivity())) {
				((TabFragmentActivity) getActivity()).myOrdersFragment = new MyOrdersFragment();
				((TabFragmentActivity) getActivity()).curTab = ((TabFragmentActivity) getActivity()).getmTabHost().getCurrentTabTag();
				((MyBaseFragment) getParentFragment()).replaceFragment(layoutId, ((TabFragmentActivity) getActivity()).myOrdersFragment, true);
			} else {
				((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
			}
			break;
		default:
			break;
		}
	}
}
