/*
 * Shows the community services menu as a list and routes each tapped entry to its screen.
 * onCreateView builds the service list, wires the promos button and sets the item click handler. A
 * local broadcast receiver rebuilds the same list when a reload action arrives. The receiver is
 * only registered between onResume and onPause. Some destinations first check database rows,
 * shared preferences or a sync flag, and may show a dialog before switching fragments.
 */
package com.lorlanix.deliva.community.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.GuideActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.SyncDataActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.Services;
import com.lorlanix.deliva.community.model.Services.ServicesType;
import com.lorlanix.deliva.community.viewadapter.ServiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServicesFragment extends MyBaseFragment implements View.OnClickListener {
	/**
	 * Local broadcast action that makes the receiver rebuild the list. Other components send it to
	 * refresh the services shown here, for example after the other-supermarket data changes.
	 */
	public static final String ACTION_RELOAD_SERVICES = "com.dhhospitality.community.actions.ACTION_RELOAD_SERVICES";
	
	private ListView listServices;
	private ImageButton ibPromos;
	private TextView txtTitle;

	/**
	 * Rebuilds the list in the same order as onCreateView and swaps in a fresh adapter. The item
	 * click listener set in onCreateView stays attached to the ListView.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// isAdded() guards getString and getActivity, which need the fragment to be attached
			// to its activity.
			if (intent.getAction().equals(ACTION_RELOAD_SERVICES) && isAdded()) {
				List<Services> services = new ArrayList<Services>();

				services.add(new Services(ServicesType.FOOD_DELIVERY, getString(R.string.FoodDelivery), "delivery_service_icon"));
				services.add(new Services(ServicesType.LAUNDRY_SERVICE, getString(R.string.LaundryService), "laundry_service_icon"));
				services.add(new Services(ServicesType.SUPERMAKET_DELIVERY, getString(R.string.SupermarketDelivery), "supermarket_service_icon"));

				DbAdapter db = new DbAdapter(getActivity()).open();
				// The other-supermarket entry appears only when the database holds at least one
				// such row. Without rows the list has five entries; with rows it has six, and this
				// entry is fourth.
				if(db.getListOtherSupermarket().size() > 0){
					services.add(new Services(ServicesType.OTHER_SUPERMARKET, getString(R.string.other_supermarket), "supermarket_service_icon"));
				}
				// The adapter opened here is a new instance, separate from the
				// DbAdapter.getInstance singleton that the click handler uses.
				db.close();

				services.add(new Services(ServicesType.MOTORBIKE_TAXIS, getString(R.string.MotorbikeTaxis), "motorbike_taxi_service_icon"));
				services.add(new Services(ServicesType.PURCHASE_CREDITS, getString(R.string.PurchaseCredits), "purchase_credits_service_icon"));

				ServiceAdapter adapter = new ServiceAdapter(getActivity(), R.layout.service_item, services);
				listServices.setAdapter(adapter);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.services_tab, container, false);

		txtTitle = (TextView) v.findViewById(R.id.txt_title);

		listServices = (ListView) v.findViewById(R.id.list_services);
		
		ibPromos = (ImageButton) v.findViewById(R.id.ib_promos);
		
		// The promos button is made visible explicitly here.
		ibPromos.setVisibility(View.VISIBLE);
		ibPromos.setOnClickListener(this);

		txtTitle.setText(getString(R.string.Services));

		List<Services> services = new ArrayList<Services>();

		services.add(new Services(ServicesType.FOOD_DELIVERY, getString(R.string.FoodDelivery), "delivery_service_icon"));
		services.add(new Services(ServicesType.LAUNDRY_SERVICE, getString(R.string.LaundryService), "laundry_service_icon"));
		services.add(new Services(ServicesType.SUPERMAKET_DELIVERY, getString(R.string.SupermarketDelivery), "supermarket_service_icon"));

		// Same conditional other-supermarket entry as in the receiver, so the initial list and a
		// reloaded list match.
		DbAdapter db = new DbAdapter(getActivity()).open();
		if(db.getListOtherSupermarket().size() > 0){
			services.add(new Services(ServicesType.OTHER_SUPERMARKET, getString(R.string.other_supermarket), "supermarket_service_icon"));
		}
		db.close();

		services.add(new Services(ServicesType.MOTORBIKE_TAXIS, getString(R.string.MotorbikeTaxis), "motorbike_taxi_service_icon"));
		services.add(new Services(ServicesType.PURCHASE_CREDITS, getString(R.string.PurchaseCredits), "purchase_credits_service_icon"));

		ServiceAdapter adapter = new ServiceAdapter(getActivity(), R.layout.service_item, services);
		listServices.setAdapter(adapter);

		listServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The target container comes from the host activity, so this fragment must sit in
				// a TabFragmentActivity or the cast fails.
				final int layoutId = ((TabFragmentActivity) getActivity()).getContainerLayoutId();
				
				boolean isExist;
				
				Services service = (Services) parent.getAdapter().getItem(position);
				switch (service.getType()) {
				case FOOD_DELIVERY:
					
					// Food delivery opens the menu only if community restaurants of kind 0 exist;
					// with none, the tap does nothing.
					DbAdapter.getInstance(getActivity()).open();
					isExist = DbAdapter.getInstance(getActivity()).getListCommunityRestaurants(0).size() > 0;
					
					DbAdapter.getInstance(getActivity()).close();
					
					if (isExist) {
						MenuFragment menuFragment = MenuFragment.newInstance(false, false);
						replaceFragment(layoutId, menuFragment, true);
					}
					break;
				case LAUNDRY_SERVICE:
					LaundryServiceFragment laundryFragment = new LaundryServiceFragment();
					replaceFragment(layoutId, laundryFragment, true);
					break;
				case SUPERMAKET_DELIVERY:
					
					DbAdapter.getInstance(getActivity()).open();
					// Kind 1 is checked for supermarket delivery. The sync prompt is shown only
					// when such rows exist but the supermarket sync flag is still false. When
					// there are no rows, the menu opens directly in the else branch below.
					isExist = DbAdapter.getInstance(getActivity()).getListCommunityRestaurants(1).size() > 0;
					
					DbAdapter.getInstance(getActivity()).close();
					
					if (isExist) {
						boolean isSyncSupermarket = MyFragmentActivity.prefs.getBoolean("CommunityIsSyncSupermarket", false);
						if (isSyncSupermarket) {
							MenuFragment supermarketMenuFragment = MenuFragment.newInstance(true, false);
							replaceFragment(layoutId, supermarketMenuFragment, true);
						} else {
							AlertDialog alertSync = new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.Alert))
							.setMessage(getString(R.string.DownloadingFantasticRangeItems))
							.setNegativeButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Accepting opens the supermarket menu first and then starts
									// SyncDataActivity on top. The isBackToMenu extra is passed to
									// that activity.
									dialog.dismiss();
									MenuFragment menuFragment = MenuFragment.newInstance(true, false);
									replaceFragment(layoutId, menuFragment, true);
									
									Intent i = new Intent(getActivity(), SyncDataActivity.class);
									i.putExtra("isSupermarket", true);
									i.putExtra("isBackToMenu", true);
									startActivity(i);
								}
							})
							.setPositiveButton(getString(R.string.No), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
							alertSync.show();
						}
					} else {
						MenuFragment supermarketMenuFragment = MenuFragment.newInstance(true, false);
						replaceFragment(layoutId, supermarketMenuFragment, true);
					}
					break;
				case OTHER_SUPERMARKET:
					// Other supermarket skips the row check, because the entry is only listed when
					// rows exist. It uses its own sync flag and the second newInstance flag set to
					// true.
					boolean isSyncOtherSupermarket = MyFragmentActivity.prefs.getBoolean("CommunityIsSyncOtherSupermarket", false);
					if (isSyncOtherSupermarket) {
						MenuFragment supermarketMenuFragment = MenuFragment.newInstance(true, true);
						replaceFragment(layoutId, supermarketMenuFragment, true);
					} else {
						AlertDialog alertSync = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.Alert))
						.setMessage(getString(R.string.DownloadingFantasticRangeItems))
						.setNegativeButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								MenuFragment menuFragment = MenuFragment.newInstance(true, true);
								replaceFragment(layoutId, menuFragment, true);
								
								Intent i = new Intent(getActivity(), SyncDataActivity.class);
								i.putExtra("isOtherSupermarket", true);
								i.putExtra("isBackToMenu", true);
								startActivity(i);
							}
						})
						.setPositiveButton(getString(R.string.No), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create();
						alertSync.show();
					}
					break;
				case MOTORBIKE_TAXIS:
					MotorbikeTaxisFragment motorbikeFragment = new MotorbikeTaxisFragment();
					replaceFragment(layoutId, motorbikeFragment, true);
					break;
				case PURCHASE_CREDITS:
					// A non-empty customerInfo preference is treated as a signed-in customer; an
					// empty or absent value shows the sign-in prompt.
					if (!MyFragmentActivity.prefs.getString("customerInfo", "").equals("")) {
						PurchaseOptionsFragment purchaseFragment = new PurchaseOptionsFragment();
						replaceFragment(layoutId, purchaseFragment, true);
					} else {
						AlertDialog alertLogin = new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.SignInToLife))
								.setMessage(getString(R.string.PleaseLogInToPurchaseCredits))
								.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Pressing OK opens GuideActivity and finishes the current
										// activity, which leaves the tab screen entirely.
										Intent i = new Intent(getActivity(), GuideActivity.class);
										startActivity(i);
										getActivity().finish();
									}
								})
								.create();
						
						alertLogin.show();
					}
					break;
				default:
					break;
				}
			}
		});

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_promos:
			// Promos opens ApplyPromosFragment in the same container used by the service items.
			final int layoutId = ((TabFragmentActivity) getActivity()).getContainerLayoutId();
			ApplyPromosFragment applyPromosFragment = new ApplyPromosFragment();
			replaceFragment(layoutId, applyPromosFragment, true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RELOAD_SERVICES);
		
		// Registering on resume and unregistering on pause means reload broadcasts sent while the
		// fragment is paused are not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
}
