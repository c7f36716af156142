/*
 * Shows the offers tab. It reads the community restaurants from the local database and turns each
 * one's collection offers, individual offers and offer menu items into typed OffersIL rows, with a
 * header row per restaurant. These rows are shown in a ListView that sits inside a ScrollView, and
 * tapping a row opens MenuItemDetailFragment for that object. On resume, if there is a connection
 * and no visible order confirmation, UpdateOffersAsyncTask posts each restaurant's last sync time
 * to a web service and rewrites the stored offers of flagged restaurants. It then rebuilds the
 * list and saves the new sync times. communityRestaurants is filled in onCreateView and read by
 * both getListOffers and the task, so onCreateView must run first.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.model.OffersIL;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;
import com.lorlanix.deliva.community.viewadapter.OfferAdapter;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends MyBaseFragment {
	private ListView listOffers;
	private TextView txtTitle;
	private TextView txtOfferDiscount;
	private RelativeLayout discountCCPanel;
	private MyTextView txtNoOffer;
	/**
	 * Loaded once in onCreateView and never refreshed, so both the list rebuild and the update
	 * request use the restaurant set from view creation.
	 */
	private ArrayList<CommunityRestaurants> communityRestaurants = null;
	private ImageView imgSupermarketLine;
	private TextView txtViewSupermarket;
	/**
	 * Outer scroll container; because the ListView is nested in it, the list's height is set from
	 * its children after every adapter change.
	 */
	private ScrollView svOffers;

	public OffersFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.offers_tab, container, false);
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		discountCCPanel = (RelativeLayout) v
				.findViewById(R.id.discount_cc_panel);
		txtOfferDiscount = (TextView) v.findViewById(R.id.txt_offer_discount);
		listOffers = (ListView) v.findViewById(R.id.list_offers);
		txtNoOffer = (MyTextView) v.findViewById(R.id.txt_no_offers);
		imgSupermarketLine = (ImageView) v
				.findViewById(R.id.img_supermarket_line);
		txtViewSupermarket = (TextView) v
				.findViewById(R.id.txt_view_supermarket);
		svOffers = (ScrollView) v.findViewById(R.id.sv_offers);

		txtTitle.setText(getString(R.string.Offers));

		// Get list offers from db
		DbAdapter.getInstance(getActivity()).open();
		// The supermarket sync flag picks the DbAdapter overload: the no-argument call when
		// synced, the call with 0 otherwise.
		boolean isSyncSupermarket = MyFragmentActivity.prefs.getBoolean(
				"CommunityIsSyncSupermarket", false);

		if (isSyncSupermarket)
			communityRestaurants = DbAdapter.getInstance(getActivity())
					.getListCommunityRestaurants();
		else
			communityRestaurants = DbAdapter.getInstance(getActivity())
					.getListCommunityRestaurants(0);
		ArrayList<OffersIL> objects = getListOffers();

		DbAdapter.getInstance(getActivity()).close();

		// When supermarkets are not synced, a type 3 header row is appended and the supermarket
		// link is shown. This extra row makes the list non-empty, so the "no offers" text appears
		// only when supermarkets are synced and no restaurant has offers.
		if (!isSyncSupermarket) {
			// Display indicator for supermarket
			OffersIL o = new OffersIL();
			o.setType(3);
			o.setObject("- " + getString(R.string.Supermarket));
			objects.add(o);
			imgSupermarketLine.setVisibility(View.VISIBLE);
			txtViewSupermarket.setVisibility(View.VISIBLE);
		} else {
			imgSupermarketLine.setVisibility(View.GONE);
			txtViewSupermarket.setVisibility(View.GONE);
		}

		if (objects.size() != 0) {
			txtNoOffer.setVisibility(View.GONE);
			listOffers.setVisibility(View.VISIBLE);

			// Display the list
			OfferAdapter adapter = new OfferAdapter(getActivity(),
					R.layout.offer_item, objects);
			listOffers.setAdapter(adapter);
			// A ListView inside a ScrollView does not measure its full content, so the utility
			// sizes it to its children. The scroll back to the top follows, since resizing may
			// leave the view scrolled.
			ListViewUtility.setListViewHeightBasedOnChildren(listOffers);
			svOffers.smoothScrollTo(0, 0);

			// Get info of member
			String customerInfoJson = TabFragmentActivity.prefs.getString(
					"customerInfo", "");
			if (!customerInfoJson.equals("")) {
				try {
					JSONObject object = new JSONObject(customerInfoJson);
					UserInfo customerInfo = JSONParser
							.parseJSONObjectToUserInfo(object);
					// Display discount panel
					int ccDiscount = TabFragmentActivity.prefs.getInt(
							"CommunityCCDiscount", 0);
					// The panel shows only for customers who have not purchased by card and only
					// when the stored discount is positive. For example, a discount of 10 with
					// isPurchasedByCC false shows the message with "[value]" replaced by "10".
					if (customerInfo.isPurchasedByCC() || ccDiscount <= 0) {
						discountCCPanel.setVisibility(View.GONE);
					} else {
						discountCCPanel.setVisibility(View.VISIBLE);
						txtOfferDiscount.setText(getString(
								R.string.OfferDiscountMessage).replace(
								"[value]", String.valueOf(ccDiscount)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				discountCCPanel.setVisibility(View.GONE);
			}
		} else {
			txtNoOffer.setVisibility(View.VISIBLE);
			discountCCPanel.setVisibility(View.GONE);
			listOffers.setVisibility(View.GONE);
		}

		listOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OffersIL offer = (OffersIL) parent.getAdapter().getItem(
						position);
				// Row type decides the detail screen: 0 is a collection offer, 1 an individual
				// offer and 2 a menu item. Type 3 header rows fall through and do nothing.
				if (offer.getType() == 0) {
					CollectionOffer co = (CollectionOffer) offer.getObject();
					// Show collection offer detail
					MenuItemDetailFragment collectionOfferDetail = MenuItemDetailFragment
							.newInstance("collection",
									false, co, null, null, null);
					replaceFragment(R.id.offer_container_layout,
							collectionOfferDetail, true);
				} else if (offer.getType() == 1) {
					IndividualOffer io = (IndividualOffer) offer.getObject();
					// Show individual offer detail
					MenuItemDetailFragment individualOfferDetail = MenuItemDetailFragment
							.newInstance("individual",
									false, null, io, null, null);
					replaceFragment(R.id.offer_container_layout,
							individualOfferDetail, true);
				} else if (offer.getType() == 2) {
					MenuItem mi = (MenuItem) offer.getObject();
					// Get menuitem metadata
					DbAdapter.getInstance(getActivity()).open();
					MenuItemMetaData mimd = DbAdapter
							.getInstance(getActivity()).getMenuItemMetaDataById(
									mi.getMenuItemId());
					DbAdapter.getInstance(getActivity()).close();
					// Show menuitem detail
					MenuItemDetailFragment detail = MenuItemDetailFragment
							.newInstance("item",
									false, null, null, mi, mimd);
					replaceFragment(R.id.offer_container_layout, detail, true);
				}
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Update list offers
		Fragment fragment = getChildFragmentManager().findFragmentByTag(
				"OrderConfirmationFragment");
		// Update if there're no order confirmation screen displayed
		if (!(fragment instanceof OrderConfirmationFragment) || !fragment.isVisible()) {
			// Without a connection no request is made and the list stays as read from the
			// database.
			if (NetworkUtility.hasConnection(getActivity()))
				// Update list of offers
				new UpdateOffersAsyncTask().execute();
		}
	}

	/**
	 * Builds display rows for each restaurant in order: a header, then collection offers,
	 * individual offers and menu items. The caller must have the database open. For example, two
	 * collection offer records sharing offer id 5 plus one individual offer give a header, one
	 * type 0 row and one type 1 row.
	 */
	private ArrayList<OffersIL> getListOffers() {
		ArrayList<OffersIL> objects = new ArrayList<OffersIL>();
		// Display collection offer, individual offer and menuitem (offer) by
		// restaurants
		for (int i = 0; i < communityRestaurants.size(); i++) {
			// Get all the offers of the restaurant. If there's one or more
			// offer, add restaurant title to list
			int restaurantId = communityRestaurants.get(i).getRestaurantId();
			String menuName = communityRestaurants.get(i).getCustomMenuName();
			ArrayList<CollectionOffer> cos = DbAdapter.getInstance(
					getActivity()).getListCollectionOffer(restaurantId);
			ArrayList<IndividualOffer> ios = DbAdapter.getInstance(
					getActivity()).getListIndividualOffer(restaurantId);
			ArrayList<MenuItem> mis = DbAdapter.getInstance(getActivity())
					.getMenuItemOffer(restaurantId);
			if (cos != null || ios != null || mis != null) {
				OffersIL o = new OffersIL();
				// The header row is added only when the restaurant has at least one offer of any
				// kind.
				if (cos.size() > 0 || ios.size() > 0 || mis.size() > 0) {
					o.setType(3);
					o.setObject("- " + menuName);
					objects.add(o);
				}
				if (cos != null) {
					ArrayList<Integer> collectionOfferIds = new ArrayList<Integer>();
					for (CollectionOffer co : cos) {
						// Collection offers can repeat an offer id across records, so only the
						// first record per id becomes a row; the check is a linear search over the
						// ids seen for this restaurant.
						if (!collectionOfferIds.contains(co.getOfferId())) {
							collectionOfferIds.add(co.getOfferId());
							OffersIL o1 = new OffersIL();
							o1.setType(0);
							o1.setObject(co);
							objects.add(o1);
						}
					}
				}
				if (ios != null) {
					for (IndividualOffer io : ios) {
						OffersIL o1 = new OffersIL();
						o1.setType(1);
						o1.setObject(io);
						objects.add(o1);
					}
				}
				if (mis != null) {
					for (MenuItem mi : mis) {
						OffersIL o1 = new OffersIL();
						o1.setType(2);
						o1.setObject(mi);
						objects.add(o1);
					}
				}
			}
		}
		return objects;
	}

	/**
	 * Runs one offer sync round. lastUpdatedOffers maps a restaurant id string to its last sync
	 * time; it is loaded in the background, updated in onPostExecute and written back to
	 * preferences.
	 */
	class UpdateOffersAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private JSONObject lastUpdatedOffers = null;
		private JSONObject rs;
		private boolean isNeedReload = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity) getActivity()).showProgressDialog(getString(R.string.Updating));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JSONObject object = new JSONObject();
				// Only restaurants whose id appears as a key in the stored general features are
				// included in the request. An empty preference makes this constructor throw, which
				// ends the task with false.
				JSONObject communityResGf = new JSONObject(MyFragmentActivity.prefs.getString("CommunityRestaurantGeneralFeatures",""));
			
				if (!MyFragmentActivity.prefs.getString("CommunityLastUpdateOffers", "").equals("")) {
					lastUpdatedOffers = new JSONObject(MyFragmentActivity.prefs.getString("CommunityLastUpdateOffers", ""));
				} else {
					lastUpdatedOffers = new JSONObject();
				}
				
				/* Get zone offset by hours (for example -12+, 0, 12+) */
				int zoneOffset = TimeZone.getDefault().getRawOffset() / 3600000;
				object.put("zoneOffset", zoneOffset);
				
				JSONArray restaurants = new JSONArray();
				for (int i = 0; i < communityRestaurants.size(); i++) {
					int restaurantId = communityRestaurants.get(i).getRestaurantId();
					int menuId = communityRestaurants.get(i).getMenuId();
					if (communityResGf.has(String.valueOf(restaurantId))) {
						JSONObject restaurant = new JSONObject();
						restaurant.put("restaurantId", restaurantId);
						restaurant.put("menuId", menuId);
						restaurant.put("communityId", 3);
						
						// A restaurant that has never synced is sent a fixed fallback time instead
						// of a stored one.
						if (lastUpdatedOffers.has(String.valueOf(restaurantId))) {
							restaurant.put("time", lastUpdatedOffers.get(String.valueOf(restaurantId)));
						} else {
							restaurant.put("time", "2014/12/17 02:55:47");
						}
						restaurants.put(restaurant);
					}
				}
				object.put("restaurants", restaurants);
				// Success means only that a non-null response came back; its contents are checked
				// in onPostExecute.
				rs = JSONParser.executePOSTGetJSONObject("https://app.service.example/api/restaurant/DelivaIsOffersUpdate_V2", object);
                if (rs != null) {
                	return true;
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the fragment has been detached there is no activity, so the method returns before
			// any database or view access.
			if (getActivity() == null) {
				return;
			}
			((TabFragmentActivity) getActivity()).dismissProgressDialog();
	    	try {
		    	if (result) {
					DbAdapter.getInstance(getActivity()).open();
					// Each response entry must carry restaurantId, lastSyncDate and isNeedUpdate,
					// or getInt, getString or getBoolean throws and the rest of the loop is
					// skipped.
					for (int i = 0; i < rs.getJSONArray("restaurants").length(); i++) {
						JSONObject restaurant = rs.getJSONArray("restaurants").getJSONObject(i);
						int restaurantId = restaurant.getInt("restaurantId");
						String lastSyncDate = restaurant.getString("lastSyncDate");
						if (restaurant.getBoolean("isNeedUpdate")) {
							// Any flagged restaurant triggers a list rebuild, even when its offers
							// field is null.
							isNeedReload = true;
							// A null offers field leaves that restaurant's stored offers
							// untouched.
							if (!restaurant.isNull("offers")) {

								// Save collection offer
								DbAdapter.getInstance(getActivity())
										.deleteCollectionOfferByRestaurantId(
												restaurantId);
								
								if (!restaurant.getJSONObject("offers").isNull("collectionOffer")) {
									
									// The server may send collectionOffer as a single object or an
									// array. optJSONObject returns null for an array, so the array
									// branch handles that form.
									if (restaurant.getJSONObject("offers").optJSONObject("collectionOffer") != null) {
									
										ArrayList<CollectionOffer> cos = JSONParser.parseJSONObjectToCollectionOffer(restaurant.getJSONObject("offers").getJSONObject("collectionOffer"), restaurantId);
										for (CollectionOffer co : cos) {
											DbAdapter.getInstance(getActivity()).insertCollectionOffer(co);
										}
									}
									else if (restaurant.getJSONObject("offers").optJSONArray("collectionOffer") != null) {
										ArrayList<CollectionOffer> cos = JSONParser.parseJSONArrayToCollectionOffer(restaurant.getJSONObject("offers").getJSONArray("collectionOffer"), restaurantId);
										for (CollectionOffer co : cos) {
											DbAdapter.getInstance(getActivity()).insertCollectionOffer(co);
										}
									}
								}

								// Save individual offers
								DbAdapter.getInstance(getActivity())
										.deleteIndividualOffer(restaurantId);
								if (!restaurant.getJSONObject("offers").isNull(
										"individualOffers")) {
									ArrayList<IndividualOffer> ios = JSONParser
											.parseJSONArrayToIndividualOffer(
													restaurant
															.getJSONObject(
																	"offers")
															.getJSONArray(
																	"individualOffers"),
													restaurantId);
									for (IndividualOffer io : ios) {
										if (DbAdapter
												.getInstance(getActivity())
												.isIndividualOfferExist(io)) {
											DbAdapter
													.getInstance(getActivity())
													.updateIndividualOffer(io);
										} else {
											DbAdapter
													.getInstance(getActivity())
													.insertIndividualOffer(io);
										}
									}
								}
							}
						}
						// A sync time is recorded when the restaurant changed or had no stored
						// time, and only if the server date is non-empty. For example, restaurant
						// 12 with no entry and isNeedUpdate false still gets its date stored, so
						// the next request sends that instead of the fallback.
						if ((restaurant.getBoolean("isNeedUpdate") || !lastUpdatedOffers.has(String.valueOf(restaurantId)))
								&& !StringUtilities.isStringIsNullOrEmpty(lastSyncDate)) {
							lastUpdatedOffers.put(String.valueOf(restaurantId), lastSyncDate);
						}
					}
					// Only update list offers if the offers were changed
					if (isNeedReload) {
						ArrayList<OffersIL> objects = getListOffers();
						boolean isSyncSupermarket = MyFragmentActivity.prefs
								.getBoolean("CommunityIsSyncSupermarket", false);
						if (!isSyncSupermarket) {
							// Display indicator for supermarket
							OffersIL o = new OffersIL();
							o.setType(3);
							o.setObject("- "
									+ getString(R.string.Supermarket));
							objects.add(o);
							imgSupermarketLine.setVisibility(View.VISIBLE);
							txtViewSupermarket.setVisibility(View.VISIBLE);
						} else {
							imgSupermarketLine.setVisibility(View.GONE);
							txtViewSupermarket.setVisibility(View.GONE);
						}
						if (objects.size() != 0) {
							txtNoOffer.setVisibility(View.GONE);
							listOffers.setVisibility(View.VISIBLE);
							OfferAdapter adapter = new OfferAdapter(
									getActivity(), R.layout.offer_item, objects);
							listOffers.setAdapter(adapter);
							ListViewUtility.setListViewHeightBasedOnChildren(listOffers);
							svOffers.smoothScrollTo(0, 0);
						} else {
							txtNoOffer.setVisibility(View.VISIBLE);
							discountCCPanel.setVisibility(View.GONE);
							listOffers.setVisibility(View.GONE);
						}
					}
					// Closed after the rebuild, because getListOffers needs the connection opened
					// above.
					DbAdapter.getInstance(getActivity()).close();
					// The map is persisted only after the whole response loop succeeds; commit
					// writes it synchronously.
					SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
					editor.putString("CommunityLastUpdateOffers",
							lastUpdatedOffers.toString());
					editor.commit();
		    	}
	    	} catch (JSONException e){
	    		e.printStackTrace();
	    	}
		}
	}
}
