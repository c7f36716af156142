/*
 * Shows one detail page for a menu entry in one of three modes, chosen by the "typeItem" argument:
 * a collection offer, an individual offer or a plain menu item. newInstance packs the values that
 * mode needs into the arguments Bundle. onCreateView reads them back, loads the matching rows
 * through DbAdapter, and fills the name, price, image, description, badge, favourite and note
 * views. onClick handles e-mailing the item, adding it to the order with the how-cooked follow-up,
 * pager navigation and favourite toggling, and each case re-reads the same arguments. A local
 * broadcast receiver, registered in onCreateView and removed in onDestroyView, keeps the
 * delivery-type icon and the favourite state in step with changes made elsewhere.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.HowCookedActivity;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.utilities.AnimatorPath;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.StringUtilities;
import com.lorlanix.deliva.community.viewadapter.MenuItemDetailPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable view in the layout shares one onClick that
 * switches on the view id.
 */
public class MenuItemDetailFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * messageReceiver compares this value with the MESSAGE_EXTRA of each local broadcast; on a
	 * match it swaps the icon according to MESSAGE_UPDATE.
	 */
	public static final String CHANGE_DELIVERY_TYPE = "changeDeliveryType";

	private MyTextView txtName, txtPrice, txtDescription, txtAddFav, txtEmail;
	private ImageButton ibAdd, btnPrevious, btnNext, btnMenuPopup;
	private ImageView ivImage, ivEmail, ivAddFav;
	/**
	 * Only setBadges changes these containers, and it only makes them VISIBLE; nothing in this
	 * class hides them again.
	 */
	private LinearLayout vegetarianBadge, healthyBadge, specialBadge,
			alcoholicBadge, organicBadge, nutsBadge, soyBadge, porkBadge,
			beefBadge, glutenBadge, dairyBadge, dietBadge, shellfishBadge,
			eggsBadge;

	/**
	 * Editable note for a favourite item. It is shown only when the page was opened from
	 * favourites and the item is a favourite, and it is saved on Enter to both the menu item and
	 * its order detail.
	 */
	private EditText txtNote;
	private ImageLoader il;
	/**
	 * Set only in the "item" branch of onCreateView; the arrow handlers in onClick use it, and
	 * only that branch attaches listeners to the arrows.
	 */
	private ViewPager pager;
	/**
	 * One of "collection", "individual" or "item". It picks the branch in onCreateView, onClick
	 * and messageReceiver; any other value leaves the content views unfilled.
	 */
	private String typeItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_item_detail_tab, container,
				false);
		this.txtName = (MyTextView) v.findViewById(R.id.txt_name);
		this.txtPrice = (MyTextView) v.findViewById(R.id.txt_price);
		this.ibAdd = (ImageButton) v.findViewById(R.id.ib_add);
		this.ivImage = (ImageView) v.findViewById(R.id.iv_image);
		this.txtDescription = (MyTextView) v.findViewById(R.id.txt_description);
		this.vegetarianBadge = (LinearLayout) v
				.findViewById(R.id.vegetarian_badge);
		this.healthyBadge = (LinearLayout) v.findViewById(R.id.healthy_badge);
		this.specialBadge = (LinearLayout) v.findViewById(R.id.special_badge);
		this.alcoholicBadge = (LinearLayout) v
				.findViewById(R.id.alcoholic_badge);
		this.organicBadge = (LinearLayout) v.findViewById(R.id.organic_badge);
		this.nutsBadge = (LinearLayout) v.findViewById(R.id.nuts_badge);
		this.soyBadge = (LinearLayout) v.findViewById(R.id.soy_badge);
		this.porkBadge = (LinearLayout) v.findViewById(R.id.pork_badge);
		this.beefBadge = (LinearLayout) v.findViewById(R.id.beef_badge);
		this.glutenBadge = (LinearLayout) v.findViewById(R.id.gluten_badge);
		this.dairyBadge = (LinearLayout) v.findViewById(R.id.dairy_badge);
		this.dietBadge = (LinearLayout) v.findViewById(R.id.diet_badge);
		this.shellfishBadge = (LinearLayout) v
				.findViewById(R.id.shellfish_badge);
		this.eggsBadge = (LinearLayout) v.findViewById(R.id.eggs_badge);
		this.ivAddFav = (ImageView) v.findViewById(R.id.favourite_icon);
		this.ivEmail = (ImageView) v.findViewById(R.id.email_icon);
		this.txtAddFav = (MyTextView) v.findViewById(R.id.txt_favourite);
		this.txtEmail = (MyTextView) v.findViewById(R.id.txt_email);
		this.btnPrevious = (ImageButton) v.findViewById(R.id.btn_left_arrow);
		this.btnNext = (ImageButton) v.findViewById(R.id.btn_right_arrow);
		this.txtNote = (EditText) v.findViewById(R.id.txt_item_note);
		this.btnMenuPopup = (ImageButton) v.findViewById(R.id.btn_menu_popup);

		// delivaType 0 and 1 force the app-wide delivery type to take away or delivery. Type 2
		// keeps the user's current choice and only mirrors it in the icon, where any value other
		// than 0 shows delivery.
		int delivaType = AppInstance.getInstance().getRestaurantFeatures()
				.getDelivaType();
		if (delivaType == 0) {
			// Take away
			AppInstance.getInstance().setDeliveryType(0);
			btnMenuPopup.setImageDrawable(getResources().getDrawable(
					R.drawable.takeaway_icon));
		} else if (delivaType == 1) {
			// Delivery
			AppInstance.getInstance().setDeliveryType(1);
			btnMenuPopup.setImageDrawable(getResources().getDrawable(
					R.drawable.delivery_icon));
		} else if (delivaType == 2) {
			// Both
			// Get current delivery type
			int deliveryType = AppInstance.getInstance().getDeliveryType();
			if (deliveryType == 0) {
				// take away
				btnMenuPopup.setImageDrawable(getResources().getDrawable(
						R.drawable.takeaway_icon));
			} else {
				// delivery
				btnMenuPopup.setImageDrawable(getResources().getDrawable(
						R.drawable.delivery_icon));
			}
		}

		// Tells whether the page was opened from a favourites list; together with the item's
		// favourite flag it decides whether the note field appears.
		boolean isFavourite = getArguments().getBoolean("isFavourites");

		this.il = new ImageLoader(getActivity());
		this.typeItem = getArguments().getString("typeItem");

		// Defaults to language id 0. Where no MenuItemLanguage row exists for this id, the name
		// and description fall back to the base MenuItem.
		int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);

		// Collection offers have no favourite state and no pager navigation, so those views are
		// hidden and only add and email get listeners.
		if (this.typeItem.equals("collection")) {
			this.ivAddFav.setVisibility(View.INVISIBLE);
			this.txtAddFav.setVisibility(View.INVISIBLE);
			this.btnPrevious.setVisibility(View.GONE);
			this.btnNext.setVisibility(View.GONE);
			this.ibAdd.setOnClickListener(this);
			this.ivEmail.setOnClickListener(this);
			this.txtEmail.setOnClickListener(this);

			this.txtName.setText(getArguments().getString(
					"collectionOfferName"));
			String imageUrl = getArguments()
					.getString("collectionOfferImage");
			if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
				this.ivImage.setVisibility(View.VISIBLE);
				this.il.DisplayImage(imageUrl, this.ivImage);
			} else {
				this.ivImage.setVisibility(View.GONE);
			}
			int discount = getArguments().getInt("collectionOfferDiscount");
			int offerId = getArguments().getInt("offerId");

			float totalPrice = 0;
			String description = "";
			// The adapter is opened and closed around each query, including once for each offer
			// item in the loop below.
			DbAdapter.getInstance(getActivity()).open();
			ArrayList<CollectionOffer> cos = DbAdapter.getInstance(
					getActivity()).getCollectionOfferByOfferId(offerId);
			DbAdapter.getInstance(getActivity()).close();
			// Adds up the base prices of all items in the offer and lists their names one per
			// line, with the discount line appended after the loop.
			for (CollectionOffer co : cos) {
				DbAdapter.getInstance(getActivity()).open();
				MenuItem item = DbAdapter.getInstance(getActivity())
						.getMenuItemByMenuItemId(co.getItemId());
				DbAdapter.getInstance(getActivity()).close();
				totalPrice += item.getPrice();
				description += item.getName() + "\n";
			}
			description += getString(R.string.Discount) + ": " + discount + "%";
			// Example: items at 6.00 and 4.00 with a 20 percent discount give 10 * 80 / 100 =
			// 8.00.
			this.txtPrice.setText(CurrencyUtility.formatCurrency(getActivity(),
					(totalPrice * (100 - discount)) / 100));
			this.txtDescription.setText(description);
			this.txtDescription.setCustomFont(getActivity(), getResources()
					.getString(R.string.font_helvetica_medium));
		} else if (this.typeItem.equals("individual")) {
			this.btnPrevious.setVisibility(View.GONE);
			this.btnNext.setVisibility(View.GONE);
			this.ibAdd.setOnClickListener(this);
			this.txtAddFav.setOnClickListener(this);
			this.ivAddFav.setOnClickListener(this);
			this.ivEmail.setOnClickListener(this);
			this.txtEmail.setOnClickListener(this);

			// A "free" offer shows the item to buy and an "item" offer shows the discounted item;
			// any other discountType leaves id 0.
			int menuItemId = 0;
			String discountType = getArguments().getString("discountType");
			if (discountType.equals("item")) {
				menuItemId = getArguments().getInt("itemDiscountId");
			} else if (discountType.equals("free")) {
				menuItemId = getArguments().getInt("itemBuyId");
			}
			int discountNumber = getArguments().getInt("discountNumber");

			DbAdapter.getInstance(getActivity()).open();
			MenuItem item = DbAdapter.getInstance(getActivity())
					.getMenuItemByMenuItemId(menuItemId);
			MenuItemMetaData itemMd = DbAdapter.getInstance(getActivity())
					.getMenuItemMetaDataById(menuItemId);
			MenuItemLanguage itemLang = DbAdapter.getInstance(getActivity())
					.getMenuItemLanguage(menuItemId, appLanguageId);
			DbAdapter.getInstance(getActivity()).close();
			if (item.getIsDisableEOrdering() == 1) {
				// Hide the add button when ordering is disabled for this item
				ibAdd.setVisibility(View.GONE);
			} else {
				ibAdd.setVisibility(View.VISIBLE);
			}
			String name;
			if (itemLang != null) {
				name = itemLang.getName();
			} else {
				name = item.getName();
			}
			this.txtName.setText(name);
			// Shows the price after the offer's percentage cut; for example, 12.00 with
			// discountNumber 25 shows 9.00.
			this.txtPrice.setText(CurrencyUtility.formatCurrency(getActivity(),
					item.getPrice() * (100 - discountNumber) / 100));
			// The image comes from the item's metadata row here, unlike the "item" branch, which
			// takes it from the arguments.
			String imageUrl = itemMd.getNormalImage();
			if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
				this.ivImage.setVisibility(View.VISIBLE);
				this.il.DisplayImage(imageUrl, this.ivImage);
			} else {
				this.ivImage.setVisibility(View.GONE);
			}
			String description = "";
			if (itemLang != null) {
				description = itemLang.getDescription();
			} else {
				description = item.getDescription();
			}
			if (StringUtilities.isStringIsNullOrEmpty(description)) {
				this.txtDescription.setText("");
			} else {
				this.txtDescription.setText(description);
			}

			// The icon and label mirror the stored flag: "remove" when the item is a favourite,
			// "add" otherwise.
			if (item.getIsFavorite() == 1) {
				this.ivAddFav.setImageResource(R.drawable.remove_favourite);
				this.txtAddFav.setText(getResources().getString(
						R.string.RemoveFromFavourites));
			} else {
				this.ivAddFav.setImageResource(R.drawable.addfavourite);
				this.txtAddFav.setText(getResources().getString(
						R.string.AddToFavourites));
			}

			// The note editor appears only when the item is a favourite and the page was opened
			// from favourites.
			if (isFavourite && item.getIsFavorite() == 1) {
				this.txtNote.setVisibility(View.VISIBLE);

				String note = getArguments().getString("note");
				if (!note.equals("")) {
					this.txtNote.setText(note);
				}
				// Runs on every key event, opening the adapter first and closing it last; only
				// Enter on key-down saves anything.
				this.txtNote.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						DbAdapter.getInstance(getActivity()).open();
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

							// Uses the "menuItemId" argument, which newInstance fills from the
							// same discountType choice as menuItemId above.
							int itemId = getArguments().getInt("menuItemId");
							MenuItem item = DbAdapter
									.getInstance(getActivity())
									.getMenuItemByMenuItemId(itemId);

							String note = txtNote.getText().toString();
							// The note goes into the MenuItem comment and, if an order line exists
							// for the item, into that line's note as well, so the two stay equal.
							item.setComment(note);
							DbAdapter.getInstance(getActivity()).updateMenuItem(
									item);

							// Update order detail
							OrderDetails od = DbAdapter
									.getInstance(getActivity())
									.getOrderDetailsByItemId(itemId);
							if (od != null) {
								od.setNote(note);
								DbAdapter.getInstance(getActivity())
										.updateOrderDetail(od);
							}
							// The broadcast reaches messageReceiver, which re-reads the favourite
							// flag and the comment.
							MyActivity.sendLocalBroadcast(getActivity(),
									"MESSAGE_RECEIVED_ACTION",
									"reloadFavouritesList", "");
						}
						DbAdapter.getInstance(getActivity()).close();
						// Returning false lets the EditText still process the key, so normal
						// typing keeps working.
						return false;
					}
				});
			} else {
				this.txtNote.setVisibility(View.INVISIBLE);
			}

			// For badges

			setBadges(item);
		} else if (this.typeItem.equals("item")) {
			// The pager lives in the host activity. When it is absent, the arrows are made
			// INVISIBLE, so they keep their layout space but are not shown.
			this.pager = (ViewPager) getActivity().findViewById(R.id.pager);
			if (pager != null) {
				// A single page needs no navigation, so both arrows are removed.
				if (pager.getAdapter().getCount() == 1) {
					this.btnPrevious.setVisibility(View.GONE);
					this.btnNext.setVisibility(View.GONE);
				} else {
					// This item's index among the pager pages decides which arrows show. With 3
					// pages, index 0 shows only next, index 2 only previous, and index 1 both.
					int position = ((MenuItemDetailPagerAdapter) this.pager
							.getAdapter()).getIndex(getArguments().getInt(
							"menuItemId"));
					if (position == 0) {
						this.btnPrevious.setVisibility(View.GONE);
						this.btnNext.setVisibility(View.VISIBLE);
					} else if (position == this.pager.getAdapter().getCount() - 1) {
						this.btnPrevious.setVisibility(View.VISIBLE);
						this.btnNext.setVisibility(View.GONE);
					} else {
						this.btnPrevious.setVisibility(View.VISIBLE);
						this.btnNext.setVisibility(View.VISIBLE);
					}
				}
			} else {
				this.btnPrevious.setVisibility(View.INVISIBLE);
				this.btnNext.setVisibility(View.INVISIBLE);
			}
			// Fetches the item and its translation for the stored id; in this branch the price and
			// image come from the arguments instead.
			DbAdapter.getInstance(getActivity()).open();
			int itemId = getArguments().getInt("menuItemId");
			MenuItem mi = DbAdapter.getInstance(getActivity())
					.getMenuItemByMenuItemId(itemId);
			MenuItemLanguage mil = DbAdapter.getInstance(getActivity())
					.getMenuItemLanguage(itemId, appLanguageId);
			DbAdapter.getInstance(getActivity()).close();
			String name;
			if (mil != null) {
				name = mil.getName();
			} else {
				name = mi.getName();
			}
			if (!StringUtilities.isStringIsNullOrEmpty(name)) {
				this.txtName.setText(name);
			} else {
				this.txtName.setText("");
			}
			// Pricing formats 0 and 1 show the price, favourite and add views; any higher value
			// hides all four.
			if (getArguments().getInt("pricingFormat") <= 1) {
				DbAdapter.getInstance(getActivity()).open();
				// The price comes from the arguments, not the database. If the item has an
				// individual offer, its discount is applied: 8.00 at 50 percent gives 4.00.
				double price = getArguments()
						.getFloat("menuItemPrice");
				if (DbAdapter.getInstance(getActivity()).isMenuItemIsOffer(
						itemId)) {
					int discount = DbAdapter.getInstance(getActivity())
							.getIndividualOfferByMenuItemId(itemId)
							.getDiscountNumber();
					price = (100 - discount) * price / 100;
				}
				this.txtPrice.setVisibility(View.VISIBLE);
				this.txtPrice.setText(CurrencyUtility.formatCurrency(
						getActivity(), price));
				this.txtAddFav.setVisibility(View.VISIBLE);
				this.ivAddFav.setVisibility(View.VISIBLE);

				DbAdapter.getInstance(getActivity()).close();

				if (mi.getIsFavorite() == 1) {
					this.ivAddFav.setImageResource(R.drawable.remove_favourite);
					this.txtAddFav.setText(getResources().getString(
							R.string.RemoveFromFavourites));
				} else {
					this.ivAddFav.setImageResource(R.drawable.addfavourite);
					this.txtAddFav.setText(getResources().getString(
							R.string.AddToFavourites));
				}

				// Same note editor as in the individual branch, keyed on the "menuItemId"
				// argument.
				if (isFavourite && mi.getIsFavorite() == 1) {
					this.txtNote.setVisibility(View.VISIBLE);

					String note = getArguments().getString("note");
					if (!note.equals("")) {
						this.txtNote.setText(note);
					}
					// Saves on Enter and broadcasts reloadFavouritesList, the same way as the
					// listener in the individual branch.
					this.txtNote.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							DbAdapter.getInstance(getActivity()).open();
							if ((event.getAction() == KeyEvent.ACTION_DOWN)
									&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);

								int itemId = getArguments().getInt(
										"menuItemId");
								MenuItem item = DbAdapter
										.getInstance(getActivity())
										.getMenuItemByMenuItemId(itemId);

								String note = txtNote.getText().toString();
								item.setComment(note);
								DbAdapter.getInstance(getActivity())
										.updateMenuItem(item);

								// Update order detail
								OrderDetails od = DbAdapter
										.getInstance(getActivity())
										.getOrderDetailsByItemId(itemId);
								if (od != null) {
									od.setNote(note);
									DbAdapter.getInstance(getActivity())
											.updateOrderDetail(od);
								}
								MyActivity.sendLocalBroadcast(getActivity(),
										"MESSAGE_RECEIVED_ACTION",
										"reloadFavouritesList",
										"");
							}
							DbAdapter.getInstance(getActivity()).close();
							return false;
						}
					});
				} else {
					this.txtNote.setVisibility(View.INVISIBLE);
				}

				// Add is hidden when e-ordering is disabled, but its click listener is still
				// attached just below.
				boolean isDisableEOrdering = getArguments().getBoolean(
						"isDisableEOrdering");
				if (isDisableEOrdering) {
					ibAdd.setVisibility(View.GONE);
				} else {
					ibAdd.setVisibility(View.VISIBLE);
				}
				this.ibAdd.setOnClickListener(this);
			} else {
				this.ivAddFav.setVisibility(View.GONE);
				this.txtAddFav.setVisibility(View.GONE);
				this.txtPrice.setVisibility(View.GONE);
				this.ibAdd.setVisibility(View.GONE);
			}

			// Without an image, the arrows get new 25 x 50 dp layout params that place them below
			// R.id.bottom, previous at the left and next aligned to the parent's right.
			String imageName = getArguments().getString("menuItemImage");
			if (!StringUtilities.isStringIsNullOrEmpty(imageName)) {
				this.ivImage.setVisibility(View.VISIBLE);
				this.il.DisplayImage(imageName, this.ivImage);
			} else {
				this.ivImage.setVisibility(View.GONE);
				RelativeLayout.LayoutParams previousParams = new RelativeLayout.LayoutParams(
						dpToPx(25), dpToPx(50));
				previousParams.setMargins(dpToPx(10), dpToPx(7), 0, dpToPx(10));
				previousParams.addRule(RelativeLayout.BELOW, R.id.bottom);
				this.btnPrevious.setLayoutParams(previousParams);

				RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
						dpToPx(25), dpToPx(50));
				nextParams.setMargins(0, dpToPx(7), dpToPx(10), dpToPx(10));
				nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				nextParams.addRule(RelativeLayout.BELOW, R.id.bottom);
				this.btnNext.setLayoutParams(nextParams);
			}
			String description;
			if (mil != null) {
				description = mil.getDescription();
			} else {
				description = mi.getDescription();
			}
			if (!StringUtilities.isStringIsNullOrEmpty(description)) {
				this.txtDescription.setText(description);
			} else {
				this.txtDescription.setText("");
			}

			// For badges

			setBadges(mi);

			// Listeners are attached after the views are filled; the arrows get them even when
			// hidden.
			this.ivAddFav.setOnClickListener(this);
			this.txtAddFav.setOnClickListener(this);
			this.ivEmail.setOnClickListener(this);
			this.txtEmail.setOnClickListener(this);
			this.btnNext.setOnClickListener(this);
			this.btnPrevious.setOnClickListener(this);
		}
		// Broadcasts are handled by messageReceiver below: delivery type icon and favourite state.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				messageReceiver, new IntentFilter("MESSAGE_RECEIVED_ACTION"));
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the receiver that onCreateView registered, so each create and destroy of the
		// view adds and drops exactly one registration.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}

	/**
	 * Packs only the values the chosen mode needs into the arguments. co is read only for
	 * "collection", io only for "individual", and mi and mimd only for "item", so the others may
	 * be null.
	 */
	public static MenuItemDetailFragment newInstance(String typeItem,
			boolean isFavourites, CollectionOffer co, IndividualOffer io,
			MenuItem mi, MenuItemMetaData mimd) {
		MenuItemDetailFragment f = new MenuItemDetailFragment();
		Bundle args = new Bundle();
		args.putString("typeItem", typeItem);
		args.putBoolean("isFavourites", isFavourites);
		if (typeItem.equals("collection")) {
			args.putString("collectionOfferName", co.getName());
			args.putInt("collectionOfferDiscount", co.getDiscount());
			args.putString("collectionOfferImage", co.getImage());
			args.putInt("offerId", co.getOfferId());
			// This offer row's item id is what the add button later sends to the order for the
			// collection.
			args.putInt("itemId", co.getItemId());

		} else if (typeItem.equals("individual")) {
			args.putInt("itemBuyId", io.getItemBuyId());
			args.putInt("itemDiscountId", io.getItemDiscountId());
			args.putString("discountType", io.getDiscountType());
			args.putInt("discountNumber", io.getDiscountNumber());
			args.putInt("offerId", io.getOfferId());

			// Item for favourite
			DbAdapter.getInstance(f.getActivity()).open();
			int menuItemId = 0;
			if (io.getDiscountType().equals("item")) {
				menuItemId = io.getItemDiscountId();
			} else if (io.getDiscountType().equals("free")) {
				menuItemId = io.getItemBuyId();
			}
			String note = DbAdapter.getInstance(f.getActivity())
					.getMenuItemByMenuItemId(menuItemId).getComment();
			DbAdapter.getInstance(f.getActivity()).close();

			args.putInt("menuItemId", menuItemId);
			args.putString("note", note);
		} else if (typeItem.equals("item")) {
			args.putInt("menuItemId", mi.getMenuItemId());
			// Stored as a float; onCreateView reads it back with getFloat and may apply an offer
			// discount to it.
			args.putFloat("menuItemPrice", mi.getPrice());
			if (mimd != null) {
				args.putString("menuItemImage", mimd.getNormalImage());
			} else {
				args.putString("menuItemImage", "");
			}
			args.putInt("isVegetarian", mi.getIsVegetarian());
			args.putInt("isOrganic", mi.getIsOrganic());
			args.putInt("isGlutenFree", mi.getIsGlutenFree());
			args.putInt("pricingFormat", mi.getPricingFormat());
			args.putString("note", mi.getComment());

			// Stored as booleans for getBoolean in onCreateView and onClick; isCombo falls back to
			// false in the other modes.
			boolean isDisableEOrdering = mi.getIsDisableEOrdering() == 1;
			args.putBoolean("isDisableEOrdering", isDisableEOrdering);
			args.putBoolean("isCombo", mi.getIsCombo() == 1);
		}
		f.setArguments(args);
		return f;
	}

	@Override
	public void onClick(View v) {
		// Switches on the clicked view's id; each case reads what it needs from the arguments
		// again rather than from fields.
		switch (v.getId()) {
		case R.id.txt_email:
		case R.id.email_icon:
			JSONObject object = null;
			// An empty or invalid customerInfo makes JSONObject throw and leaves object null,
			// which is taken to mean the user is not logged in.
			try {
				object = new JSONObject(MyFragmentActivity.prefs.getString(
						"customerInfo", ""));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (object == null) {
				((TabFragmentActivity) getActivity())
						.showAlertDialog(
								getString(R.string.Alert),
								getString(R.string.PleaseLogin));
			} else {
				// Turns each >[..._link] marker in the template into an href attribute before the
				// item placeholders are filled in.
				String eContent = getString(R.string.EmailRecommendedItem)
						.replace(">[app_store_link]", " href=\""
								+ "http://www.apple.com/osx/apps/app-store/" + "\"")
						.replace(">[google_play_link]", " href=\""
								+ "https://play.google.com/store?hl=en" + "\"")
						.replace(">[web_app_link]", " href=\""
								+ "#" + "\"");
				String itemName = "";
				String itemDescription = "";
				int appLanguageId = MyFragmentActivity.prefs
						.getInt("CommunityAppLanguageId", 0);

				// Picks the name and description with the same lookup per mode as onCreateView; a
				// collection uses its name and its discount percentage.
				String typeItem = getArguments().getString("typeItem");
				if (typeItem.equals("collection")) {
					itemName = getArguments().getString("collectionOfferName");
					int discount = getArguments().getInt(
							"collectionOfferDiscount");
					itemDescription = getString(R.string.Discount) + ": "
							+ discount + "%";

				} else if (typeItem.equals("individual")) {
					int menuItemId = 0;
					String discountType = getArguments().getString(
							"discountType");
					if (discountType.equals("item")) {
						menuItemId = getArguments().getInt("itemDiscountId");
					} else if (discountType.equals("free")) {
						menuItemId = getArguments().getInt("itemBuyId");
					}
					DbAdapter.getInstance(getActivity()).open();
					MenuItem mi = DbAdapter.getInstance(getActivity())
							.getMenuItemByMenuItemId(menuItemId);
					MenuItemLanguage mil = DbAdapter
							.getInstance(getActivity()).getMenuItemLanguage(
									menuItemId, appLanguageId);
					DbAdapter.getInstance(getActivity()).close();
					if (mil != null) {
						itemName = mil.getName();
					} else {
						itemName = mi.getName();
					}
					if (StringUtilities.isStringIsNullOrEmpty(itemName)) {
						itemName = "";
					}

					if (mil != null) {
						itemDescription = mil.getDescription();
					} else {
						itemDescription = mi.getDescription();
					}
					if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
						itemDescription = "";
					}
				} else if (typeItem.equals("item")) {
					DbAdapter.getInstance(getActivity()).open();
					int itemId = getArguments().getInt("menuItemId");
					MenuItem mi = DbAdapter.getInstance(getActivity())
							.getMenuItemByMenuItemId(itemId);
					MenuItemLanguage mil = DbAdapter
							.getInstance(getActivity()).getMenuItemLanguage(
									itemId, appLanguageId);
					if (mil != null) {
						itemName = mil.getName();
					} else {
						itemName = mi.getName();
					}
					if (StringUtilities.isStringIsNullOrEmpty(itemName)) {
						itemName = "";
					}

					if (mil != null) {
						itemDescription = mil.getDescription();
					} else {
						itemDescription = mi.getDescription();
					}
					if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
						itemDescription = "";
					}
					DbAdapter.getInstance(getActivity()).close();
				}
				// The greeting uses the given name parsed from the stored customer JSON.
				String userName = JSONParser.parseJSONObjectToUserInfo(object).getGivenName();
				eContent = eContent.replace("[item_description]",
						itemDescription).replace("[item_name]", itemName)
						.replace("[app_name]", getString(R.string.app_name))
						.replace("[user_name]", userName);
				// ACTION_SENDTO with a mailto: URI limits the chooser to e-mail apps. The body
				// goes out as HTML-rendered text, and the raw HTML is also sent under "emailBody".
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("mailto:"));
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(eContent));
				emailIntent.putExtra("emailBody", eContent);
				// With no e-mail app installed, startActivity throws ActivityNotFoundException and
				// the user is asked to configure an account.
				try {
					startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));
				} catch (ActivityNotFoundException ex) {
					((TabFragmentActivity) getActivity())
							.showAlertDialog(
									getString(R.string.Alert),
									getString(R.string.PleaseConfigureEmailAccount));
				}
			}
			break;
		case R.id.ib_add:
			// Check if item combo
			if (getArguments().getBoolean("isCombo", false)) {
				// Start combo here
				int itemId = getArguments().getInt("menuItemId");
				// A combo item is not added to the order here. Instead, the combo builder replaces
				// the grandparent fragment's content, and the break skips both the order add and
				// the animation.
				DbAdapter db = new DbAdapter(getActivity()).open();
				MenuItem item = db.getMenuItemByMenuItemId(itemId);
				db.close();
				ComboCategoryFragment comboFragment = ComboCategoryFragment
						.newInstance(item, "");
				((MyBaseFragment) getParentFragment().getParentFragment()).replaceFragment(
						((MyFragmentActivity) getActivity())
								.getContainerLayoutId(), comboFragment, true);
				break;
			}

			// The order write and the how-cooked lookups run off the main thread. onPostExecute
			// then shows the login reminder and opens HowCookedActivity if any item needs cooking
			// answers.
			new AsyncTask<Void, Void, Void>() {
				private String itemIds = "";
				private String addedTime = "";

				@Override
				protected Void doInBackground(Void... params) {
					// The timestamp in milliseconds tags the new order detail and is passed to
					// HowCookedActivity as editTime, which ties the answers to that line.
					addedTime = String.valueOf(Calendar.getInstance()
							.getTimeInMillis());

					int appLanguageId = MyFragmentActivity.prefs.getInt(
							"CommunityAppLanguageId", 0);

					// A collection is added once with its offer id. Then every item in the offer
					// that has how-cooked questions is collected and joined by #, so 12 and 15
					// give "12#15".
					if (typeItem.equals("collection")) {
						int itemId = getArguments().getInt("itemId");
						int offerId = getArguments().getInt("offerId");
						TabFragmentActivity.addOrderDetail(getActivity(),
								itemId, 0, true, offerId, false, addedTime);
						DbAdapter.getInstance(getActivity()).open();

						ArrayList<CollectionOffer> cos = DbAdapter
								.getInstance(getActivity())
								.getCollectionOfferByOfferId(offerId);
						for (int i = 0; i < cos.size(); i++) {
							int menuItemId = cos.get(i).getItemId();

							// Check if current item is in how cook
							// question
							if (DbAdapter
									.getInstance(getActivity())
									.isItemExistInHowCookedQuestions(
											menuItemId, appLanguageId)) {
								if (itemIds.equals("")) {
									itemIds = String.valueOf(menuItemId);
								} else {
									itemIds += "#" + menuItemId;
								}
							}
						}
						DbAdapter.getInstance(getActivity()).close();
					} else if (typeItem.equals("individual")) {
						// For "item" offers only the discounted item is checked. For "free" offers
						// both the bought item and the free item are checked, bought first.
						String discountType = getArguments().getString(
								"discountType");
						int itemId = 0;
						DbAdapter.getInstance(getActivity()).open();
						if (discountType.equals("item")) {
							itemId = getArguments().getInt(
									"itemDiscountId");
							if (DbAdapter
									.getInstance(getActivity())
									.isItemExistInHowCookedQuestions(
											itemId, appLanguageId)) {
								itemIds = String.valueOf(itemId);
							}
						} else if (discountType.equals("free")) {
							itemId = getArguments().getInt("itemBuyId");

							if (DbAdapter
									.getInstance(getActivity())
									.isItemExistInHowCookedQuestions(
											itemId, appLanguageId)) {
								itemIds = String.valueOf(itemId);
							}

							int freeItemId = getArguments().getInt(
									"itemDiscountId");
							if (DbAdapter
									.getInstance(getActivity())
									.isItemExistInHowCookedQuestions(
											freeItemId, appLanguageId)) {
								if (itemIds.equals("")) {
									itemIds = String.valueOf(freeItemId);
								} else {
									itemIds += "#" + freeItemId;
								}
							}
						}
						DbAdapter.getInstance(getActivity()).close();

						int offerId = getArguments().getInt("offerId");
						// The order line is added after the checks, with the bought or discounted
						// item id and the offer id; an unknown discountType adds item 0.
						TabFragmentActivity.addOrderDetail(getActivity(),
								itemId, 0, false, offerId, false, addedTime);
					} else if (typeItem.equals("item")) {
						// A plain item is added with offer id 0.
						int itemId = getArguments().getInt("menuItemId");
						TabFragmentActivity.addOrderDetail(getActivity(),
								itemId, 0, false, 0, false, addedTime);

						DbAdapter.getInstance(getActivity()).open();
						if (DbAdapter.getInstance(getActivity())
								.isItemExistInHowCookedQuestions(itemId,
										appLanguageId)) {
							itemIds = String.valueOf(itemId);
						}
						DbAdapter.getInstance(getActivity()).close();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					String userInfo = MyFragmentActivity.prefs.getString(
							"customerInfo", "");
					// Shown at most once while the AppInstance flag allows it, because the flag is
					// cleared right after showing.
					if (StringUtilities.isStringIsNullOrEmpty(userInfo)
							&& AppInstance.getInstance()
									.isShowLoginReminder()) {
						// Just show reminder for login once
						((TabFragmentActivity) getActivity())
								.showAlertDialog(
										getString(R.string.Alert),
										getString(R.string.Alert_BeforeOrder));
						// Set flag for reminder login
						AppInstance.getInstance().setShowLoginReminder(
								false);
					}

					// An empty itemIds means no item needs how-cooked answers, so no screen opens.
					if (!itemIds.equals("")) {
						Intent i = new Intent(getActivity(),
								HowCookedActivity.class);
						i.putExtra("howCookedItems", itemIds);
						i.putExtra("editTime", addedTime);
						startActivity(i);
					}
				}
			}.execute();
			// The fly-to-basket animation starts at once, without waiting for the background task.
			startAnimation(getActivity(), v);
			break;
		case R.id.btn_left_arrow:
			// ViewPager clamps out-of-range indexes, and onCreateView already hides the arrow at
			// the first and last page.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			break;
		case R.id.btn_right_arrow:
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		case R.id.favourite_icon:
		case R.id.txt_favourite:
			DbAdapter.getInstance(getActivity()).open();
			MenuItem item = null;
			if (typeItem.equals("individual")) {
				String discountType = getArguments().getString("discountType");
				int menuItemId = 0;
				if (discountType.equals("item")) {
					menuItemId = getArguments().getInt("itemDiscountId");
				} else if (discountType.equals("free")) {
					menuItemId = getArguments().getInt("itemBuyId");
				}
				item = DbAdapter.getInstance(getActivity())
						.getMenuItemByMenuItemId(menuItemId);
			} else if (typeItem.equals("item")) {
				int itemId = getArguments().getInt("menuItemId");
				item = DbAdapter.getInstance(getActivity())
						.getMenuItemByMenuItemId(itemId);
			}
			// Math.abs(flag - 1) flips the flag: 1 becomes 0 and 0 becomes 1.
			int isFavourite = Math.abs(item.getIsFavorite() - 1);
			item.setIsFavorite(isFavourite);
			DbAdapter.getInstance(getActivity()).updateMenuItem(item);
			// The broadcast makes messageReceiver refresh the icon, the label and the note for the
			// new state.
			MyActivity.sendLocalBroadcast(getActivity(),
					"MESSAGE_RECEIVED_ACTION",
					"reloadFavouritesList", "");
			DbAdapter.getInstance(getActivity()).close();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a curve from just above the tapped button that bends 50 px to its left and ends at y
	 * = 20 at the same x, then hands it to the activity's animator. Any running animation is
	 * cancelled first so the new path starts fresh. The context must be a TabFragmentActivity.
	 */
	private void startAnimation(Context context, View v) {
		int[] position = new int[2];
		v.getLocationOnScreen(position);

		AnimatorPath path = new AnimatorPath();
		path.moveTo(position[0], position[1] - v.getHeight());
		path.curveTo(position[0] - 50, position[1], position[0] - 50, 20,
				position[0], 20);
		((TabFragmentActivity) context).initAnimationPath(path);
		if (((TabFragmentActivity) context).getAnim().isRunning()) {
			((TabFragmentActivity) context).getAnim().cancel();
		}
		((TabFragmentActivity) context).addImageButton(v.getLayoutParams());
		((TabFragmentActivity) context).getAnim().start();
	}

	/**
	 * Scales by the screen's horizontal dpi over the 160 dpi baseline and rounds; for example, 25
	 * dp at an xdpi of 320 gives 50 px.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Only turns badges on: a flag equal to 1 shows its badge, and every other badge keeps the
	 * visibility the layout gives it. A non-zero flag other than 1 passes the outer test but shows
	 * nothing.
	 */
	private void setBadges(MenuItem menuItem) {
		if ((menuItem.getIsVegetarian() != 0) || (menuItem.getIsHealthy() != 0)
				|| (menuItem.getIsSpecial() != 0)
				|| (menuItem.getIsAlcoholic() != 0)
				|| (menuItem.getIsOrganic() != 0)
				|| (menuItem.getIsNuts() != 0) || (menuItem.getIsSoy() != 0)
				|| (menuItem.getIsPork() != 0) || (menuItem.getIsBeef() != 0)
				|| (menuItem.getIsGlutenFree() != 0)
				|| (menuItem.getIsDairy() != 0) || (menuItem.getIsDiet() != 0)
				|| (menuItem.getIsShellfish() != 0)
				|| (menuItem.getIsEggs() != 0)) {

			if (menuItem.getIsVegetarian() == 1) {
				vegetarianBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsHealthy() == 1) {
				healthyBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsSpecial() == 1) {
				specialBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsAlcoholic() == 1) {
				alcoholicBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsOrganic() == 1) {
				organicBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsNuts() == 1) {
				nutsBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsSoy() == 1) {
				soyBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsPork() == 1) {
				porkBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsBeef() == 1) {
				beefBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsGlutenFree() == 1) {
				glutenBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsDairy() == 1) {
				dairyBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsDiet() == 1) {
				dietBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsShellfish() == 1) {
				shellfishBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsEggs() == 1) {
				eggsBadge.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Handles MESSAGE_RECEIVED_ACTION broadcasts whose MESSAGE_EXTRA names the action. UI changes
	 * are guarded by isAdded, because getResources needs the fragment attached.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle intentExtras = intent.getExtras();
			String action = intentExtras
					.getString("MESSAGE_EXTRA");

			if (action.equals(CHANGE_DELIVERY_TYPE)) {
				String deliveryType = intentExtras
						.getString("MESSAGE_UPDATE");
				// Only the exact strings Collection and Delivery change the icon; any other value
				// leaves it as it is.
				if (deliveryType.equals("Collection")) {
					if (isAdded()) {
						// Change menu delivery image to take away
						btnMenuPopup.setImageDrawable(getResources()
								.getDrawable(R.drawable.takeaway_icon));
					}
				} else if (deliveryType.equals("Delivery")) {
					if (isAdded()) {
						// Change menu delivery image to delivery
						btnMenuPopup.setImageDrawable(getResources()
								.getDrawable(R.drawable.delivery_icon));
					}
				}
			} else if (action.equals("reloadFavouritesList")) {
				// Update status of favourite - icon + note
				if (isAdded()) {
					// Re-reads the item, picked the same way as in onClick, so the views match the
					// stored favourite flag and comment.
					DbAdapter.getInstance(context).open();
					MenuItem mi = null;
					if (typeItem.equals("individual")) {
						String discountType = getArguments().getString(
								"discountType");
						int itemId = 0;
						if (discountType.equals("item")) {
							itemId = getArguments().getInt("itemDiscountId");
						} else if (discountType.equals("free")) {
							itemId = getArguments().getInt("itemBuyId");
						}
						mi = DbAdapter.getInstance(context)
								.getMenuItemByMenuItemId(itemId);
					} else if (typeItem.equals("item")) {
						int itemId = getArguments().getInt(
								"menuItemId");
						mi = DbAdapter.getInstance(context)
								.getMenuItemByMenuItemId(itemId);
					}
					DbAdapter.getInstance(context).close();
					// Collection offers have no favourite state
					if (mi == null) {
						return;
					}
					if (mi.getIsFavorite() == 1) {
						ivAddFav.setImageResource(R.drawable.remove_favourite);
						txtAddFav.setText(getResources().getString(
								R.string.RemoveFromFavourites));
						// When the item is a favourite and the page came from favourites, the note
						// shows the stored comment, replacing any unsaved typing.
						if (getArguments().getBoolean("isFavourites")) {
							txtNote.setVisibility(View.VISIBLE);
							txtNote.setText(mi.getComment());
						} else {
							txtNote.setVisibility(View.INVISIBLE);
						}
					} else {
						ivAddFav.setImageResource(R.drawable.addfavourite);
						txtAddFav.setText(getResources().getString(
								R.string.AddToFavourites));
						// A non-favourite never shows the note field, whatever the isFavourites
						// argument says.
						txtNote.setVisibility(View.INVISIBLE);
					}
				}
			} else if (action.equals("CHANGE_LANGUAGE")) {
				isAdded();
			}
		}
	};
}
