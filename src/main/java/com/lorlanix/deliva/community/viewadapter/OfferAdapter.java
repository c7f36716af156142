/*
 * Fills a list with offer rows built from OffersIL wrappers, choosing per entry among a section
 * header, a collection offer, an item-discount or buy-and-get-free offer, and a plain menu item.
 * getView reads the wrapper's type, pulls names, translations, images and prices from the
 * DbAdapter singleton, and writes them into a reused view holder. It hides every badge first and
 * lets setBadges reveal the ones a menu item flags. Tapping an add button runs an AsyncTask that
 * records an order line through TabFragmentActivity off the UI thread, then may show a one-time
 * login reminder and open HowCookedActivity. startAnimation plays a path toward the top of the
 * screen at the same moment. The Context handed in must be a TabFragmentActivity, because both the
 * click handler and the animation cast it.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.HowCookedActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.model.OffersIL;
import com.lorlanix.deliva.community.utilities.AnimatorPath;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.Calendar;
import java.util.List;

/**
 * Each OffersIL carries a type code that getView switches on: 0 is a CollectionOffer, 1 an
 * IndividualOffer, 2 a MenuItem and 3 a header whose object is shown through toString.
 */
public class OfferAdapter extends ArrayAdapter<OffersIL> {

	/**
	 * Used for database access, string and color lookups, starting activities and the
	 * TabFragmentActivity casts, so it must stay the hosting activity.
	 */
	private Context context;
	private int resource;
	/**
	 * The same list passed to the superclass; getCount, getItem and isEnabled read it directly.
	 */
	private List<OffersIL> objects = null;
	/**
	 * One ImageLoader per adapter, shared by every row this adapter binds.
	 */
	private ImageLoader il;

	public OfferAdapter(Context context, int resource, List<OffersIL> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		// The image loader is built once here instead of per row, so all rows go through the same
		// loader instance.
		this.il = new ImageLoader(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final OffersIL object = objects.get(position);
		// Read on every bind, so a language change in preferences shows on the next redraw; a
		// missing key gives 0.
		int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);

		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// type 3 is a section header
		if (object.getType() == 3) {
			// Header rows are inflated fresh and never get a holder tag, so they are not recycled
			// as offer rows.
			row = inflate.inflate(R.layout.header_offer_list, parent, false);
			TextView txtMenuName = (TextView) row.findViewById(R.id.txt_menu_name);
			txtMenuName.setText(object.getObject().toString());
		} else {
			OfferHolder holder;
			// The null-tag check matters because a recycled view may be a header row, which has no
			// holder; casting its null tag would leave holder null.
			if (row == null || row.getTag() == null) {
				row = inflate.inflate(resource, parent, false);
				holder = new OfferHolder();
				holder.image = (ImageView) row.findViewById(R.id.iv_image);
				holder.name = (TextView) row.findViewById(R.id.txt_name);
				holder.description = (TextView) row.findViewById(R.id.txt_description);
				holder.oldPrice = (TextView) row.findViewById(R.id.txt_old_price);
				holder.newPrice = (TextView) row.findViewById(R.id.txt_new_price);
				holder.btnAdd = (ImageButton) row.findViewById(R.id.ib_add);
				holder.vegetarianBadge = (LinearLayout) row.findViewById(R.id.vegetarian_badge);
				holder.healthyBadge = (LinearLayout) row.findViewById(R.id.healthy_badge);
				holder.specialBadge = (LinearLayout) row.findViewById(R.id.special_badge);
				holder.alcoholicBadge = (LinearLayout) row.findViewById(R.id.alcoholic_badge);
				holder.organicBadge = (LinearLayout) row.findViewById(R.id.organic_badge);
				holder.nutsBadge = (LinearLayout) row.findViewById(R.id.nuts_badge);
				holder.soyBadge = (LinearLayout) row.findViewById(R.id.soy_badge);
				holder.porkBadge = (LinearLayout) row.findViewById(R.id.pork_badge);
				holder.beefBadge = (LinearLayout) row.findViewById(R.id.beef_badge);
				holder.glutenBadge = (LinearLayout) row.findViewById(R.id.gluten_badge);
				holder.dairyBadge = (LinearLayout) row.findViewById(R.id.dairy_badge);
				holder.dietBadge = (LinearLayout) row.findViewById(R.id.diet_badge);
				holder.shellfishBadge = (LinearLayout) row.findViewById(R.id.shellfish_badge);
				holder.eggsBadge = (LinearLayout) row.findViewById(R.id.eggs_badge);
				row.setTag(holder);
			} else {
				holder = (OfferHolder) row.getTag();
			}

			// Rows are recycled, so every badge is hidden first; setBadges shows those of a menu item.
			ViewGroup badges = (ViewGroup) holder.vegetarianBadge.getParent();
			// Hides every child of the badge container, not only the fourteen badge fields, so the
			// layout must keep only badges in that parent.
			for (int b = 0; b < badges.getChildCount(); b++) {
				badges.getChildAt(b).setVisibility(View.GONE);
			}

			// set properties for row view base on object type
			if (object.getType() == 0) {
				// set data to row image, name, discount
				final CollectionOffer co = ((CollectionOffer) object.getObject());
				String imageUrl = co.getImage();
				if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(imageUrl, holder.image);
				} else
					holder.image.setVisibility(View.GONE);
				holder.name.setText(co.getName());
				// Collection offers never show badges, so the description always gets the full
				// three lines.
				holder.description.setLines(3);
				holder.description.setVisibility(View.VISIBLE);
				// For example, a discount of 15 shows "15% " followed by the localized Discount
				// string.
				holder.description.setText(co.getDiscount() + "% " + context.getString(R.string.Discount));
				holder.newPrice.setVisibility(View.GONE);
				holder.oldPrice.setVisibility(View.GONE);
				holder.btnAdd.setVisibility(View.GONE);
			} else if (object.getType() == 1) {
				// set properties for Individual offer
				final IndividualOffer io = ((IndividualOffer) object.getObject());
				// Only the "item" and "free" discount types are bound; for any other value the
				// row's views keep whatever was set last, apart from the badges hidden above.
				if (io.getDiscountType().equals("item")) {
					DbAdapter.getInstance(context).open();
					final MenuItem itemDiscount = DbAdapter.getInstance(context).getMenuItemByMenuItemId(
							io.getItemDiscountId());
					MenuItemLanguage itemDiscountLang = DbAdapter.getInstance(context).getMenuItemLanguage(
							io.getItemDiscountId(), appLanguageId);
					DbAdapter.getInstance(context).close();
					// get data to row image, name, discount, old price, discount price
					String name = (itemDiscountLang != null) ? itemDiscountLang.getName() : itemDiscount.getName();
					String description = (itemDiscountLang != null) ? itemDiscountLang.getDescription()
							: itemDiscount.getDescription();

					String imageUrl = io.getImage();
					if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
						holder.image.setVisibility(View.VISIBLE);
						il.DisplayImage(imageUrl, holder.image);
					} else {
						DbAdapter.getInstance(context).open();
						// Without a metadata row for the item, the view is hidden too.
						MenuItemMetaData mimd = DbAdapter.getInstance(context).getMenuItemMetaDataById(
								itemDiscount.getMenuItemId());
						imageUrl = (mimd != null) ? mimd.getNormalImage() : "";
						DbAdapter.getInstance(context).close();
						if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
							holder.image.setVisibility(View.VISIBLE);
							il.DisplayImage(imageUrl, holder.image);
						} else {
							holder.image.setVisibility(View.GONE);
						}
					}

					// display data text
					if (!StringUtilities.isStringIsNullOrEmpty(name))
						holder.name.setText(name);
					else
						holder.name.setText("");

					if (!StringUtilities.isStringIsNullOrEmpty(description)) {
						holder.description.setVisibility(View.VISIBLE);
						holder.description.setText(description);
					} else
						holder.description.setVisibility(View.GONE);

					// set old price and new price
					float oldPrice = itemDiscount.getPrice();
					holder.oldPrice.setVisibility(View.VISIBLE);
					holder.oldPrice.setTextColor(context.getResources().getColor(R.color.red_old_price_offer));
					holder.oldPrice.setText(CurrencyUtility.formatCurrency(context, oldPrice));
					// The strike-through flag is OR-ed in and never cleared; the other branches
					// hide oldPrice, so a recycled row never shows it without strike-through.
					holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

					holder.newPrice.setVisibility(View.VISIBLE);
					// Discount is a percentage off the item price: an old price of 12.0 with a
					// discount of 25 gives 12.0 * 75 / 100 = 9.0.
					float newPrice = oldPrice * (100 - io.getDiscountNumber()) / 100;
					holder.newPrice.setText(CurrencyUtility.formatCurrency(context, newPrice));
					holder.newPrice.setTextColor(context.getResources().getColor(R.color.green_new_price_offer));

					// set button add
					if (itemDiscount.getIsDisableEOrdering() == 1)
						holder.btnAdd.setVisibility(View.GONE);
					else
						holder.btnAdd.setVisibility(View.VISIBLE);

					// set listener for button add
					holder.btnAdd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each tap starts its own task; the database write runs in the
							// background, and the dialog and activity launch run in onPostExecute
							// on the UI thread.
							new AsyncTask<Void, Void, Void>() {
								String addedTime = "";
								int offerId = 0;

								@Override
								protected Void doInBackground(Void... params) {
									offerId = io.getOfferId();
									// The millisecond timestamp string is stored with the order
									// line and also passed as the editTime extra, so the same
									// value reaches both.
									addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());

									// Adds the discounted item, tagged with this offer's id.
									TabFragmentActivity.addOrderDetail(context, io.getItemDiscountId(), 0, false,
											offerId, false, addedTime);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// auto show alert login dialog
									String userInfo = MyFragmentActivity.prefs.getString("customerInfo", "");
									if (StringUtilities.isStringIsNullOrEmpty(userInfo)) {
										// The reminder appears only while the shared AppInstance
										// flag is true; clearing it right after means later taps
										// in the same session skip the dialog.
										if (AppInstance.getInstance().isShowLoginReminder()) {
											((TabFragmentActivity) context).showAlertDialog(
													context.getString(R.string.Alert),
													context.getString(R.string.Alert_BeforeOrder));

											AppInstance.getInstance().setShowLoginReminder(false);
										}
									}

									// check menu items and open HowCookedActivity
									DbAdapter.getInstance(context).open();
									int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
									// HowCookedActivity opens only when the item has cooking
									// questions in the current language; otherwise the tap just
									// adds the line.
									if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(
											io.getItemDiscountId(), appLanguageId)) {
										Intent i = new Intent(context, HowCookedActivity.class);
										i.putExtra("howCookedItems", String.valueOf(io.getItemDiscountId()));
										i.putExtra("editTime", addedTime);
										context.startActivity(i);
									}
									DbAdapter.getInstance(context).close();
								}
							}.execute();
							// The animation starts right away on the tap, without waiting for the
							// background write.
							startAnimation(context, v);
						}
					});

					// add badges
					setBadges(itemDiscount, holder);
				} else if (io.getDiscountType().equals("free")) {
					DbAdapter.getInstance(context).open();
					MenuItem itemDiscount = DbAdapter.getInstance(context).getMenuItemByMenuItemId(
							io.getItemDiscountId());
					// A free offer needs two items: the one bought and the one given free.
					MenuItem itemBuy = DbAdapter.getInstance(context).getMenuItemByMenuItemId(io.getItemBuyId());
					MenuItemLanguage itemDiscountLang = DbAdapter.getInstance(context).getMenuItemLanguage(
							io.getItemDiscountId(), appLanguageId);
					MenuItemLanguage itemBuyLang = DbAdapter.getInstance(context).getMenuItemLanguage(io.getItemBuyId(), appLanguageId);
					DbAdapter.getInstance(context).close();

					// get data to row image and name
					String name = "Buy a " + (itemBuyLang != null ? itemBuyLang.getName() : itemBuy.getName()) + " and get a "
							+ (itemDiscountLang != null ? itemDiscountLang.getName() : itemDiscount.getName()) + " free";
					// The description is always empty here, so the description view is always
					// hidden for free offers.
					String description = "";
					String imageUrl = io.getImage();
					// Image lookup falls through three sources: the offer's own image, then the
					// bought item's metadata image, then the free item's.
					if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
						holder.image.setVisibility(View.VISIBLE);
						il.DisplayImage(imageUrl, holder.image);
					} else {
						DbAdapter.getInstance(context).open();
						imageUrl = DbAdapter.getInstance(context).getMenuItemMetaDataById(itemBuy.getMenuItemId())
								.getNormalImage();
						DbAdapter.getInstance(context).close();
						if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
							holder.image.setVisibility(View.VISIBLE);
							il.DisplayImage(imageUrl, holder.image);
						} else { // base on itemDiscount to get image if main itembuy not have image
							DbAdapter.getInstance(context).open();
							imageUrl = DbAdapter.getInstance(context)
									.getMenuItemMetaDataById(itemDiscount.getMenuItemId()).getNormalImage();
							DbAdapter.getInstance(context).close();
							if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
								holder.image.setVisibility(View.VISIBLE);
								il.DisplayImage(imageUrl, holder.image);
							} else {
								holder.image.setVisibility(View.GONE);
							}
						}
					}
					// display data text
					if (!StringUtilities.isStringIsNullOrEmpty(name))
						holder.name.setText(name);
					else
						holder.name.setText("");

					if (!StringUtilities.isStringIsNullOrEmpty(description)) {
						holder.description.setVisibility(View.VISIBLE);
						holder.description.setText(description);
					} else
						holder.description.setVisibility(View.GONE);

					// set price of the bought item
					float newPrice = itemBuy.getPrice();
					holder.newPrice.setVisibility(View.VISIBLE);
					holder.newPrice.setText(CurrencyUtility.formatCurrency(context, newPrice));
					holder.newPrice.setTextColor(context.getResources().getColor(android.R.color.black));
					holder.oldPrice.setVisibility(View.GONE);

					// set button add
					if (itemBuy.getIsDisableEOrdering() == 1)
						holder.btnAdd.setVisibility(View.GONE);
					else
						holder.btnAdd.setVisibility(View.VISIBLE);

					holder.btnAdd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new AsyncTask<Void, Void, Void>() {
								int offerId;
								String addedTime;
								@Override
								protected Void doInBackground(Void... params) {
									offerId = io.getOfferId();
									addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
									// Only the bought item is added to the order, tagged with the
									// offer id.
									TabFragmentActivity.addOrderDetail(context, io.getItemBuyId(), 0, false, offerId,
											false, addedTime);
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									// auto show alert login dialog
									String userInfo = MyFragmentActivity.prefs.getString("customerInfo", "");
									if (StringUtilities.isStringIsNullOrEmpty(userInfo)) {
										if (AppInstance.getInstance().isShowLoginReminder()) {
											((TabFragmentActivity) context).showAlertDialog(
													context.getString(R.string.Alert),
													context.getString(R.string.Alert_BeforeOrder));

											AppInstance.getInstance().setShowLoginReminder(false);
										}
									}

									// check menu items and open HowCookedActivity
									DbAdapter.getInstance(context).open();
									// Collects the ids needing cooking questions: if both bought
									// item 5 and free item 9 have questions the extra is "5#9"; if
									// only the free item does it is "9".
									String menuItemIds = "";
									int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
									if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(
											io.getItemBuyId(), appLanguageId)) {
										menuItemIds = String.valueOf(io.getItemBuyId());
									}
									if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(
											io.getItemDiscountId(), appLanguageId)) {
										if (menuItemIds.equals("")) {
											menuItemIds = String.valueOf(io.getItemDiscountId());
										} else {
											menuItemIds += "#" + String.valueOf(io.getItemDiscountId());
										}
									}
									// HowCookedActivity opens only when at least one of the two
									// items had questions.
									if (!menuItemIds.equals("")) {
										Intent i = new Intent(context, HowCookedActivity.class);
										i.putExtra("howCookedItems", menuItemIds);
										i.putExtra("editTime", addedTime);
										context.startActivity(i);
									}
									DbAdapter.getInstance(context).close();
								}
							}.execute();
							startAnimation(context, v);
						}
					});
				}
			} else if (object.getType() == 2) {
				// set properties for menu item
				final MenuItem mi = ((MenuItem) object.getObject());
				// get data to row image, name, description
				DbAdapter.getInstance(context).open();
				// Plain menu items take their image only from the item's metadata row.
				String imageUrl = DbAdapter.getInstance(context).getMenuItemMetaDataById(mi.getMenuItemId())
						.getNormalImage();
				MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(mi.getMenuItemId(),
						appLanguageId);
				DbAdapter.getInstance(context).close();
				if (!StringUtilities.isStringIsNullOrEmpty(imageUrl)) {
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(imageUrl, holder.image);
				} else
					holder.image.setVisibility(View.GONE);
				// display data text
				String name = (mil != null) ? mil.getName() : mi.getName();
				if (!StringUtilities.isStringIsNullOrEmpty(name))
					holder.name.setText(name);
				else
					holder.name.setText("");
				
				String description = (mil != null) ? mil.getDescription() : mi.getDescription();
				if (!StringUtilities.isStringIsNullOrEmpty(description)) {
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(description);
				} else
					holder.description.setVisibility(View.GONE);
				
				// set new price
				float newPrice = mi.getPrice();
				holder.newPrice.setVisibility(View.VISIBLE);
				holder.newPrice.setText(CurrencyUtility.formatCurrency(context, newPrice));
				holder.newPrice.setTextColor(context.getResources().getColor(android.R.color.black));

				holder.oldPrice.setVisibility(View.GONE);

				// set button add
				if (mi.getIsDisableEOrdering() == 1)
					holder.btnAdd.setVisibility(View.GONE);
				else
					holder.btnAdd.setVisibility(View.VISIBLE);

				holder.btnAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						new AsyncTask<Void, Void, Void>() {
							int itemId;
							String addedTime;
							@Override
							protected Void doInBackground(Void... params) {
								itemId = mi.getMenuItemId();
								addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());

								// An offer id of 0 is passed because this row is a plain menu
								// item, not part of an offer.
								TabFragmentActivity.addOrderDetail(context, itemId, 0, false, 0, false, addedTime);
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								// auto show alert login dialog
								String userInfo = MyFragmentActivity.prefs.getString("customerInfo", "");
								if (StringUtilities.isStringIsNullOrEmpty(userInfo)) {
									if (AppInstance.getInstance().isShowLoginReminder()) {
										((TabFragmentActivity) context).showAlertDialog(context
												.getString(R.string.Alert), context
												.getString(R.string.Alert_BeforeOrder));

										AppInstance.getInstance().setShowLoginReminder(false);
									}
								}

								// check menu items and open HowCookedActivity
								DbAdapter.getInstance(context).open();
								int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
								if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId)) {
									Intent i = new Intent(context, HowCookedActivity.class);
									i.putExtra("howCookedItems", String.valueOf(itemId));
									i.putExtra("editTime", addedTime);
									context.startActivity(i);
								}
								DbAdapter.getInstance(context).close();
							}
						}.execute();
						startAnimation(context, v);
					}
				});
				// add badges
				setBadges(mi, holder);
			}
			// A focusable button inside a list row keeps the row itself from receiving item
			// clicks, so focus is turned off on every bind.
			holder.btnAdd.setFocusable(false);
		}

		return row;
	}

	@Override
	public int getCount() {
		// Counts headers too, since they sit in the same list as the offers.
		return objects.size();
	}

	@Override
	public OffersIL getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected or clicked; every other type can.
		return objects.get(position).getType() != 3;
	}

	/**
	 * Builds a curved path from the tapped button up to near the top of the screen and hands it to
	 * the hosting TabFragmentActivity to animate.
	 */
	private void startAnimation(Context context, View v) {
		int[] position = new int[2];
		v.getLocationOnScreen(position);
		final AnimatorPath path = new AnimatorPath();

		// The start point is one button height above the button's top-left corner on screen.
		path.moveTo(position[0], position[1] - v.getHeight());
		// Control points pull the curve 50 px to the left, and it ends at the button's x with y
		// fixed at 20, so a button at (600, 900) curves to (600, 20).
		path.curveTo(position[0] - 50, position[1], position[0] - 50, 20, position[0], 20);

		((TabFragmentActivity) context).initAnimationPath(path);

		// A running animation is cancelled first, so a quick second tap restarts it from the new
		// button.
		if (((TabFragmentActivity) context).getAnim().isRunning())
			((TabFragmentActivity) context).getAnim().cancel();
		((TabFragmentActivity) context).addImageButton(v.getLayoutParams());
		((TabFragmentActivity) context).getAnim().start();
	}

	/**
	 * Chooses the description height and shows a badge for each flag set on the menu item; it
	 * relies on getView having hidden all badges first.
	 */
	private void setBadges(MenuItem menuItem, OfferHolder holder) {
		// When no flag is set the description keeps three lines; otherwise it drops to two,
		// leaving room for the badge row.
		if (menuItem.getIsVegetarian() == 0 && menuItem.getIsHealthy() == 0 && menuItem.getIsSpecial() == 0
				&& menuItem.getIsAlcoholic() == 0 && menuItem.getIsOrganic() == 0 && menuItem.getIsNuts() == 0
				&& menuItem.getIsSoy() == 0 && menuItem.getIsPork() == 0 && menuItem.getIsBeef() == 0
				&& menuItem.getIsGlutenFree() == 0 && menuItem.getIsDairy() == 0 && menuItem.getIsDiet() == 0
				&& menuItem.getIsShellfish() == 0 && menuItem.getIsEggs() == 0) {
			holder.description.setLines(3);
		} else {
			holder.description.setLines(2);
			// A badge appears only for a value of exactly 1; any other non-zero value still
			// shortens the description but shows no badge.
			if (menuItem.getIsVegetarian() == 1)
				holder.vegetarianBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsHealthy() == 1)
				holder.healthyBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsSpecial() == 1)
				holder.specialBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsAlcoholic() == 1)
				holder.alcoholicBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsOrganic() == 1)
				holder.organicBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsNuts() == 1)
				holder.nutsBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsSoy() == 1)
				holder.soyBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsPork() == 1)
				holder.porkBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsBeef() == 1)
				holder.beefBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsGlutenFree() == 1)
				holder.glutenBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsDairy() == 1)
				holder.dairyBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsDiet() == 1)
				holder.dietBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsShellfish() == 1)
				holder.shellfishBadge.setVisibility(View.VISIBLE);
			if (menuItem.getIsEggs() == 1)
				holder.eggsBadge.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Holds the views of an offer row so a recycled row is bound without repeated findViewById
	 * calls; getView stores it as the row's tag.
	 */
	static class OfferHolder {
		ImageView image;
		TextView name;
		TextView description;
		TextView oldPrice;
		TextView newPrice;
		ImageButton btnAdd;
		/**
		 * The fourteen badges share one parent container, which getView looks up through
		 * vegetarianBadge to hide them all.
		 */
		LinearLayout vegetarianBadge;
		LinearLayout healthyBadge;
		LinearLayout specialBadge;
		LinearLayout alcoholicBadge;
		LinearLayout organicBadge;
		LinearLayout nutsBadge;
		LinearLayout soyBadge;
		LinearLayout porkBadge;
		LinearLayout beefBadge;
		LinearLayout glutenBadge;
		LinearLayout dairyBadge;
		LinearLayout dietBadge;
		LinearLayout shellfishBadge;
		LinearLayout eggsBadge;
	}
}
