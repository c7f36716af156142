/*
 * Renders the lines of a saved order as list rows, each with an image, a name, a description and a
 * price, and lets the user remove a line. The adapter serves count, items and ids straight from
 * the list it was built with. getView opens the local database through DbAdapter and looks each
 * line up there. It picks a display branch from the line's promotion type, then its category id,
 * then its up-sell flag, then whether its menu item is flagged as an offer. Rows are recycled
 * through a view holder, so the branches reset visibility, colour and strike-through on the fields
 * they show. A removal mutates the shared list, refreshes the view and sends a local broadcast.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuCategoryMetaData;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over OrderDetails whose rows are bound from database lookups at display time rather
 * than from values stored on the order lines alone.
 */
public class SavedOrderDetailAdapter extends ArrayAdapter<OrderDetails> {

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById calls
	 * and keeps whatever the previous binding left in each view until this binding overwrites it.
	 */
	static class SavedOrderDetailHolder {
		ImageView image;
		TextView txtName;
		TextView txtDescription;
		TextView txtPrice;
		ImageButton btnRemove;
		TextView txtNewPrice;

	}

	/**
	 * The list given to the constructor; the remove button deletes from it, and getCount, getItem,
	 * getItemId and getObjects all read it directly, so they reflect removals at once.
	 */
	private List<OrderDetails> objects;

	private int resource;
	/**
	 * Loader used by every branch that has a non-empty image string to fill the row's ImageView.
	 */
	private ImageLoader il;
	private Context context;


	/**
	 * Keeps the context for database access, string and colour lookups and broadcasts, and builds
	 * one image loader shared by all rows.
	 */
	public SavedOrderDetailAdapter(Context context, int resource, List<OrderDetails> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		il = new ImageLoader(context);

	}

	@Override
	public int getCount() {
		// Counts the held list directly, so a removal followed by notifyDataSetChanged shrinks the
		// list view by one row.
		return this.objects.size();
	}

	@Override
	public OrderDetails getItem(int position) {
		return this.objects.get(position);
	}

	/**
	 * Uses the order detail id, not the position, as the row id, so an id stays tied to its line
	 * after earlier lines are removed.
	 */
	@Override
	public long getItemId(int position) {
		return this.objects.get(position).getOrderDetailId();
	}

	/**
	 * Returns the live list, not a copy, so callers see removals and the offer ids that getView
	 * resets to zero.
	 */
	public List<OrderDetails> getObjects() {
		return objects;
	}

	/**
	 * Binds one order line, inflating a new row or reusing a recycled one, then fills it by the
	 * first matching case: collection offer, category, item offer, free offer, up-sell, item
	 * flagged as an offer in the database, or plain menu item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SavedOrderDetailHolder holder = null;
		View row = convertView;

		// A null convertView means no row can be recycled; inflating with attachToRoot false
		// leaves attaching the row to the list view.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(this.resource, parent, false);

			holder = new SavedOrderDetailHolder();
			holder.image = (ImageView) row.findViewById(R.id.iv_image);
			holder.txtName = (TextView) row.findViewById(R.id.txt_name);
			holder.txtDescription = (TextView) row.findViewById(R.id.txt_description);
			holder.txtPrice = (TextView) row.findViewById(R.id.txt_price);
			holder.txtNewPrice = (TextView) row.findViewById(R.id.txt_new_price);
			holder.btnRemove = (ImageButton) row.findViewById(R.id.btn_remove);

			row.setTag(holder);
		} else {
			holder = (SavedOrderDetailHolder) row.getTag();
		}

		// Keeps the button inside the row from taking focus, so taps on the rest of the row still
		// reach the list.
		holder.btnRemove.setFocusable(false);
		// a recycled category row may have hidden the description
		holder.txtDescription.setVisibility(View.VISIBLE);
		// Final so the click listener below removes this exact line even after the row is
		// recycled.
		final OrderDetails od = this.objects.get(position);

		// The database stays open for every lookup in the branches below and is closed once the
		// row is filled, before the click listener is set.
		DbAdapter.getInstance(this.context).open();
		String image = "";
		String name = "";
		String description = "";
		float price = 0;
		// Language id for localized names and descriptions; when no language record exists for it,
		// the branches fall back to the default name and description.
		int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);

		// Tested before the category id, so a collection line is shown as a collection even if it
		// also carries a category id.
		if (od.getPromotionType().equals("collection")) {
			ArrayList<CollectionOffer> cos = DbAdapter.getInstance(this.context).getCollectionOfferByOfferId(od.getOfferId());
			if (cos.size() > 0) {
				image = cos.get(0).getImage();
				name = od.getItemName();
				// With a discount of 20 this gives "20% " followed by the Discount string.
				description = cos.get(0).getDiscount() + "% " + this.context.getString(R.string.Discount);
				// Sums the menu prices of every item in the collection before the discount is
				// applied once to the total.
				for (CollectionOffer co : cos) {
					MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(co.getItemId());
					price += mi.getPrice();
				}
				// Applies the first offer row's discount to the sum: items at 8.00 and 12.00 with
				// discount 25 give 20.00 × 75 / 100 = 15.00.
				price = (100 - cos.get(0).getDiscount()) * price / 100.0F;

				if (!StringUtilities.isStringIsNullOrEmpty(image)) {
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(image, holder.image);
				} else {
					holder.image.setVisibility(View.GONE);
				}

				if (!StringUtilities.isStringIsNullOrEmpty(name)) {
					holder.txtName.setText(name);
				} else {
					holder.txtName.setText("");
				}

				if (!StringUtilities.isStringIsNullOrEmpty(description)) {
					holder.txtDescription.setText(description);
				} else {
					holder.txtDescription.setText("");
				}

				holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
				// Restores the plain price look, since a recycled row may have shown a red,
				// struck-through old price and a green new price.
				holder.txtPrice.setTextColor(this.context.getResources().getColor(android.R.color.black));
				holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.txtNewPrice.setVisibility(View.GONE);
			} else {
				// The offer is gone: the row shows the line's saved name, and nothing of a line
				// it showed before.
				holder.image.setVisibility(View.GONE);
				holder.txtName.setText(od.getItemName());
				holder.txtDescription.setText("");
				holder.txtPrice.setText("");
				holder.txtNewPrice.setVisibility(View.GONE);
			}
		} else if (od.getCategoryId() != 0) {
			MenuCategoryMetaData mcmd = DbAdapter.getInstance(this.context).getMenuCategoryMetaDataById(od.getCategoryId());
			MenuCategory mc = DbAdapter.getInstance(this.context).getMenuCategoryById(od.getCategoryId());
			if (mc != null) {
				MenuCategoryLanguage mcl = DbAdapter.getInstance(context).getMenuCategoryLanguage(od.getCategoryId(), appLanguageId);
				image = mcmd != null ? mcmd.getNormalImage() : "";
				name = mcl != null ? mcl.getMenuCategoryName() : mc.getName();
				price = mc.getPrice();

				if (!StringUtilities.isStringIsNullOrEmpty(image)) {
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(image, holder.image);
				} else {
					holder.image.setVisibility(View.GONE);
				}

				if (!StringUtilities.isStringIsNullOrEmpty(name)) {
					holder.txtName.setText(name);
				} else {
					holder.txtName.setText("");
				}

				// Hidden only for category rows; the reset above the branches makes the
				// description visible again when the view is reused for another kind of line.
				holder.txtDescription.setVisibility(View.GONE);
				holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
				holder.txtPrice.setTextColor(this.context.getResources().getColor(android.R.color.black));
				holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.txtNewPrice.setVisibility(View.GONE);
			} else {
				// The category is gone, as the offer above.
				holder.image.setVisibility(View.GONE);
				holder.txtName.setText(od.getItemName());
				holder.txtDescription.setVisibility(View.GONE);
				holder.txtPrice.setText("");
				holder.txtNewPrice.setVisibility(View.GONE);
			}
		} else {
			// Item offers are looked up by the line's item id, but the row shows the offer's
			// discount item, with its old price struck through and the discounted price beside it.
			if (od.getPromotionType().equals("item")) {
				IndividualOffer io = DbAdapter.getInstance(this.context).getIndividualOfferByMenuItemId(od.getItemId());
				if (io != null) {
					MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(io.getItemDiscountId());
					MenuItemMetaData mimd = DbAdapter.getInstance(this.context).getMenuItemMetaDataById(io.getItemDiscountId());
					MenuItemLanguage mil = DbAdapter.getInstance(this.context).getMenuItemLanguage(io.getItemDiscountId(), appLanguageId);

					// The offer's own image takes precedence; the discount item's metadata image
					// is used only when the offer has none.
					image = io.getImage();
					if (StringUtilities.isStringIsNullOrEmpty(image)) {
						image = mimd != null ? mimd.getNormalImage() : "";
					}
					name = mil != null ? mil.getName() : mi.getName();
					description = mil != null ? mil.getDescription() : mi.getDescription();
					price = mi.getPrice();
					// For a price of 10.00 and a discount of 30 this gives 10.00 × 70 / 100 =
					// 7.00.
					float newPrice = mi.getPrice() * (100 - io.getDiscountNumber()) / 100.0F;
					if (!StringUtilities.isStringIsNullOrEmpty(image)) {
						holder.image.setVisibility(View.VISIBLE);
						il.DisplayImage(image, holder.image);
					} else {
						holder.image.setVisibility(View.GONE);
					}

					if (!StringUtilities.isStringIsNullOrEmpty(name)) {
						holder.txtName.setText(name);
					} else {
						holder.txtName.setText("");
					}

					if (!StringUtilities.isStringIsNullOrEmpty(description)) {
						holder.txtDescription.setText(description);
					} else {
						holder.txtDescription.setText("");
					}

					holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
					// Old price in red with strike-through and new price in green; the other
					// branches clear both effects so a recycled row does not keep them.
					holder.txtPrice.setTextColor(this.context.getResources().getColor(R.color.red_old_price_offer));
					holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.txtNewPrice.setVisibility(View.VISIBLE);
					holder.txtNewPrice.setText(CurrencyUtility.formatCurrency(this.context, newPrice));
					holder.txtNewPrice.setTextColor(this.context.getResources().getColor(R.color.green_new_price_offer));

				} else {
					// No offer exists for the item any more, so the line is shown as the plain
					// menu item at its full price.
					MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(od.getItemId());
					MenuItemMetaData mimd = DbAdapter.getInstance(this.context).getMenuItemMetaDataById(od.getItemId());
					MenuItemLanguage mil = DbAdapter.getInstance(this.context).getMenuItemLanguage(od.getItemId(), appLanguageId);

					image = mimd != null ? mimd.getNormalImage() : "";
					name = mil != null ? mil.getName() : mi.getName();
					description = mil != null ? mil.getDescription() : mi.getDescription();
					price = mi.getPrice();
					if (!StringUtilities.isStringIsNullOrEmpty(image)) {
						holder.image.setVisibility(View.VISIBLE);
						il.DisplayImage(image, holder.image);
					} else {
						holder.image.setVisibility(View.GONE);
					}

					if (!StringUtilities.isStringIsNullOrEmpty(name)) {
						holder.txtName.setText(name);
					} else {
						holder.txtName.setText("");
					}

					if (!StringUtilities.isStringIsNullOrEmpty(description)) {
						holder.txtDescription.setText(description);
					} else {
						holder.txtDescription.setText("");
					}

					holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
					holder.txtPrice.setTextColor(this.context.getResources().getColor(android.R.color.black));
					holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					holder.txtNewPrice.setVisibility(View.GONE);

					// removing because it does not have the offer anymore
					od.setOfferId(0);
				}
			} else if (od.getPromotionType().equals("free")) {
				// A free offer shows the offer's buy item at its normal price, with no discounted
				// price.
				IndividualOffer io = DbAdapter.getInstance(this.context).getIndividualOfferByMenuItemId(od.getItemId());
				if (io != null) {
					MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(io.getItemBuyId());
					MenuItemMetaData mimd = DbAdapter.getInstance(this.context).getMenuItemMetaDataById(io.getItemBuyId());
					MenuItemLanguage mil = DbAdapter.getInstance(this.context).getMenuItemLanguage(io.getItemBuyId(), appLanguageId);

					image = io.getImage();
					if (StringUtilities.isStringIsNullOrEmpty(image)) {
						image = mimd != null ? mimd.getNormalImage() : "";
					}
					name = mil != null ? mil.getName() : mi.getName();
					description = mil != null ? mil.getDescription() : mi.getDescription();
					price = mi.getPrice();
				} else {
					MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(od.getItemId());
					MenuItemMetaData mimd = DbAdapter.getInstance(this.context).getMenuItemMetaDataById(od.getItemId());
					MenuItemLanguage mil = DbAdapter.getInstance(this.context).getMenuItemLanguage(od.getItemId(), appLanguageId);

					image = mimd != null ? mimd.getNormalImage() : "";
					name = mil != null ? mil.getName() : mi.getName();
					description = mil != null ? mil.getDescription() : mi.getDescription();
					price = mi.getPrice();

					// removing because it does not have the offer anymore
					od.setOfferId(0);
				}

				// Shared display step for both free cases above, with or without a matching offer.
				if (!StringUtilities.isStringIsNullOrEmpty(image)) {
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(image, holder.image);
				} else {
					holder.image.setVisibility(View.GONE);
				}

				if (!StringUtilities.isStringIsNullOrEmpty(name)) {
					holder.txtName.setText(name);
				} else {
					holder.txtName.setText("");
				}

				if (!StringUtilities.isStringIsNullOrEmpty(description)) {
					holder.txtDescription.setText(description);
				} else {
					holder.txtDescription.setText("");
				}

				holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
				holder.txtPrice.setTextColor(this.context.getResources().getColor(android.R.color.black));
				holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.txtNewPrice.setVisibility(View.GONE);
			} else if (od.getIsUpSell() == 1) {
				MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(od.getItemId());
				MenuItemMetaData mimd = DbAdapter.getInstance(this.context).getMenuItemMetaDataById(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(this.context).getMenuItemLanguage(od.getItemId(), appLanguageId);
				UpSell us = DbAdapter.getInstance(this.context).getUpSellByItemId(od.getItemId());

				image = mimd != null ? mimd.getNormalImage() : "";
				name = mil != null ? mil.getName() : mi.getName();
				description = mil != null ? mil.getDescription() : mi.getDescription();
				price = us != null ? us.getUpSellPrice() : mi.getPrice();

				if (!StringUtilities.isStringIsNullOrEmpty(image)) {
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(image, holder.image);
				} else {
					holder.image.setVisibility(View.GONE);
				}

				if (!StringUtilities.isStringIsNullOrEmpty(name)) {
					holder.txtName.setText(name);
				} else {
					holder.txtName.setText("");
				}

				if (!StringUtilities.isStringIsNullOrEmpty(description)) {
					holder.txtDescription.setText(description);
				} else {
					holder.txtDescription.setText("");
				}

				holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
				holder.txtPrice.setTextColor(this.context.getResources().getColor(android.R.color.black));
				holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.txtNewPrice.setVisibility(View.GONE);
			} else if (DbAdapter.getInstance(this.context).isMenuItemIsOffer(od.getItemId())) {
				IndividualOffer io = DbAdapter.getInstance(this.context).getIndividualOfferByMenuItemId(od.getItemId());
				// Same display as the item promotion branch above, with the discount item, old and
				// new prices.
				if (io.getDiscountType().equals("item")) {
					MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(io.getItemDiscountId());
					MenuItemMetaData mimd = DbAdapter.getInstance(this.context).getMenuItemMetaDataById(io.getItemDiscountId());
					MenuItemLanguage mil = DbAdapter.getInstance(this.context).getMenuItemLanguage(io.getItemDiscountId(), appLanguageId);
					image = io.getImage();
					if (StringUtilities.isStringIsNullOrEmpty(image)) {
						image = mimd != null ? mimd.getNormalImage() : "";
					}
					name = mil != null ? mil.getName() : mi.getName();
					description = mil != null ? mil.getDescription() : mi.getDescription();
					price = mi.getPrice();
					float newPrice = mi.getPrice() * (100 - io.getDiscountNumber()) / 100.0F;
					if (!StringUtilities.isStringIsNullOrEmpty(image)) {
						holder.image.setVisibility(View.VISIBLE);
						il.DisplayImage(image, holder.image);
					} else {
						holder.image.setVisibility(View.GONE);
					}

					if (!StringUtilities.isStringIsNullOrEmpty(name)) {
						holder.txtName.setText(name);
					} else {
						holder.txtName.setText("");
					}

					if (!StringUtilities.isStringIsNullOrEmpty(description)) {
						holder.txtDescription.setText(description);
					} else {
						holder.txtDescription.setText("");
					}

					holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
					holder.txtPrice.setTextColor(this.context.getResources().getColor(R.color.red_old_price_offer));
					holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.txtNewPrice.setVisibility(View.VISIBLE);
					holder.txtNewPrice.setText(CurrencyUtility.formatCurrency(this.context, newPrice));
					holder.txtNewPrice.setTextColor(this.context.getResources().getColor(R.color.green_new_price_offer));
				} else if (io.getDiscountType().equals("free")) {
					// Same display as the free promotion branch above: the buy item at its normal
					// price.
					MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(io.getItemBuyId());
					MenuItemMetaData mimd = DbAdapter.getInstance(this.context).getMenuItemMetaDataById(io.getItemBuyId());
					MenuItemLanguage mil = DbAdapter.getInstance(this.context).getMenuItemLanguage(io.getItemBuyId(), appLanguageId);

					image = io.getImage();
					if (StringUtilities.isStringIsNullOrEmpty(image)) {
						image = mimd != null ? mimd.getNormalImage() : "";
					}
					name = mil != null ? mil.getName() : mi.getName();
					description = mil != null ? mil.getDescription() : mi.getDescription();
					price = mi.getPrice();

					if (!StringUtilities.isStringIsNullOrEmpty(image)) {
						holder.image.setVisibility(View.VISIBLE);
						il.DisplayImage(image, holder.image);
					} else {
						holder.image.setVisibility(View.GONE);
					}

					if (!StringUtilities.isStringIsNullOrEmpty(name)) {
						holder.txtName.setText(name);
					} else {
						holder.txtName.setText("");
					}

					if (!StringUtilities.isStringIsNullOrEmpty(description)) {
						holder.txtDescription.setText(description);
					} else {
						holder.txtDescription.setText("");
					}

					holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
					holder.txtPrice.setTextColor(this.context.getResources().getColor(android.R.color.black));
					holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					holder.txtNewPrice.setVisibility(View.GONE);
				}
			} else {
				// Plain menu item: metadata image, localized or default name and description, and
				// the menu price without offer styling.
				MenuItem mi = DbAdapter.getInstance(this.context).getMenuItemByMenuItemId(od.getItemId());
				MenuItemMetaData mimd = DbAdapter.getInstance(this.context).getMenuItemMetaDataById(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(this.context).getMenuItemLanguage(od.getItemId(), appLanguageId);

				image = mimd != null ? mimd.getNormalImage() : "";
				name = mil != null ? mil.getName() : mi.getName();
				description = mil != null ? mil.getDescription() : mi.getDescription();
				price = mi.getPrice();

				if (!StringUtilities.isStringIsNullOrEmpty(image)) {
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(image, holder.image);
				} else {
					holder.image.setVisibility(View.GONE);
				}

				if (!StringUtilities.isStringIsNullOrEmpty(name)) {
					holder.txtName.setText(name);
				} else {
					holder.txtName.setText("");
				}

				if (!StringUtilities.isStringIsNullOrEmpty(description)) {
					holder.txtDescription.setText(description);
				} else {
					holder.txtDescription.setText("");
				}

				holder.txtPrice.setText(CurrencyUtility.formatCurrency(this.context, price));
				holder.txtPrice.setTextColor(this.context.getResources().getColor(android.R.color.black));
				holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.txtNewPrice.setVisibility(View.GONE);
			}
		}
		// Closes the database opened before the branches.
		DbAdapter.getInstance(this.context).close();

		// Set on every binding, since a recycled button would otherwise remove the line it was
		// first bound to.
		holder.btnRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the first element equal to this line from the shared list; refreshing
				// then rebinds the remaining rows at their new positions.
				objects.remove(od);
				notifyDataSetChanged();
				// A local broadcast carrying ReloadOrderSet tells receivers in the app that the
				// order set changed.
				MyActivity.sendLocalBroadcast(context, "MESSAGE_RECEIVED_ACTION", "ReloadOrderSet", "");

			}
		});
		return row;
	}

}
