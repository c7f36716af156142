/*
 * Shows each line of an earlier order with the current menu data, and lets the user add that line
 * to the order again. getView opens the DbAdapter singleton and picks a branch from the line's
 * promotion type, category id, up-sell flag and offer status. It fills the recycled row from the
 * menu, offer and translation tables, then closes the database. The add button runs a background
 * task that re-checks the offer and up-sell state, hands the line to
 * TabFragmentActivity.addOrderDetail, and collects the '#'-joined ids of items that have cooking
 * questions; when there are any, it opens HowCookedActivity. At the same time startAnimation plays
 * the add animation on the hosting activity, which must be a TabFragmentActivity. setBadges and
 * clearGoneLine work on the same row holder as getView, which clears strike-through and badges
 * before each fill.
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

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.HowCookedActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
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
import com.lorlanix.deliva.community.utilities.AnimatorPath;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An ArrayAdapter over saved order lines whose rows are rebuilt from the database on every getView
 * call. The shown names, images and prices follow the current menu, except where a branch falls
 * back to the values saved with the line.
 */
public class PreviousOrderAdapter extends ArrayAdapter<OrderDetails> {

	/**
	 * Used for database access, resources and starting activities; startAnimation casts it to
	 * TabFragmentActivity, so the adapter must be built with that activity as its context.
	 */
	private Context context;
	/**
	 * Layout id inflated for each new row; it must contain every view id looked up in getView,
	 * with the fourteen badge views under one common parent so the reset in getView reaches them
	 * all.
	 */
	private int resource;
	/**
	 * The same list handed to the superclass; getCount, getItem and getItemId read it directly.
	 */
	private List<OrderDetails> objects;
	/**
	 * One image loader shared by every row; DisplayImage is given the row's ImageView on each
	 * fill, so a recycled row gets the picture of its new line.
	 */
	private ImageLoader il;

	/**
	 * Stores the arguments for later getView calls and creates the image loader; nothing is read
	 * from the database until rows are drawn.
	 */
	public PreviousOrderAdapter(Context context, int resource,
			List<OrderDetails> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		il = new ImageLoader(context);
	}

    //recycling views
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PreviousOrderHolder holder = null;
		View row = convertView;
		// A new row is inflated only when the list has none to recycle; its views are looked up
		// once and kept in a holder stored as the row's tag, so a reused row skips findViewById.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// attachToRoot is false because the ListView adds the row itself; the parent only
			// supplies layout params.
			row = inflater.inflate(resource, parent, false);
			holder = new PreviousOrderHolder();
			holder.itemImage = (ImageView) row.findViewById(R.id.iv_image);
			holder.itemName = (TextView) row.findViewById(R.id.txt_name);
			holder.itemDescription = (TextView) row
					.findViewById(R.id.txt_description);
			holder.itemPrice = (TextView) row.findViewById(R.id.txt_price);
			holder.itemNewPrice = (TextView) row
					.findViewById(R.id.txt_new_price);

			holder.btnAdd = (ImageButton) row.findViewById(R.id.im_add);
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
			
			// The tag is read back in the else branch when the list passes this row in again.
			row.setTag(holder);
		}else{
			holder = (PreviousOrderHolder) row.getTag();
		}
		// A focusable button inside a list row takes focus away from the row and blocks the row's
		// own item clicks; making it non-focusable keeps both working.
		holder.btnAdd.setFocusable(false);
		// The strike-through of an offer's old price and every badge are cleared first; the branches
		// below set those of the line now shown.
		holder.itemPrice.setPaintFlags(holder.itemPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		// Every child of the badge views' common parent is hidden, not only the fourteen kept in
		// the holder. setBadges only ever turns badges on, so without this a recycled row would
		// keep the badges of the line it showed before.
		ViewGroup badges = (ViewGroup) holder.vegetarianBadge.getParent();
		for (int b = 0; b < badges.getChildCount(); b++) {
			badges.getChildAt(b).setVisibility(View.GONE);
		}
		// Final so that the click listener set at the end of this method can capture this line.
		final OrderDetails od = objects.get(position);

		
		// The app language id comes from the shared preferences held statically by
		// MyFragmentActivity, with 0 as the default; it picks which translation row the language
		// lookups return.
		final int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
		// This open pairs with the close after the branches, and every query in the branches runs
		// between them; the click task later opens and closes the database on its own.
		DbAdapter.getInstance(context).open();
        // Branches are tried in this order: collection promotion, category line, item promotion,
        // free promotion, up-sell flag, an item that has an offer now, then a plain item. The
        // first match wins, so an item-promoted line that also has the up-sell flag set takes the
        // item branch.
        if (od.getPromotionType().equals("collection")) {
            // Only the first offer row is used for display; the click task later walks all rows of
            // the same offer.
            ArrayList<CollectionOffer> cos = DbAdapter.getInstance(context)
                    .getCollectionOfferByOfferId(od.getOfferId());
            // When no offer row matches the id, the row shows the line's saved name and nothing
            // of a line it showed before.
            if (cos.size() > 0) {
                String itemImage = cos.get(0).getImage();
                String itemName = cos.get(0).getName();
                // The description is the discount percent followed by the localised word: a
                // discount of 15 gives "15% " plus the Discount string.
                String itemDescription = cos.get(0).getDiscount() + "% "
                        + context.getString(R.string.Discount);
                // The collection price is the saved line price reduced by the offer's current
                // discount, with no old price shown: a line saved at 20.00 with a discount of 25
                // shows 20.00 × 75 / 100.0 = 15.00.
                double itemPrice = od.getPrice()
                        * (100 - cos.get(0).getDiscount())
                        / 100.0;

                // The image is shown only when a path is set; otherwise it is hidden, so a
                // recycled row's earlier picture does not remain.
                if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                    holder.itemImage.setVisibility(View.VISIBLE);
                    il.DisplayImage(itemImage, holder.itemImage);
                } else {
                    holder.itemImage.setVisibility(View.GONE);
                }
                // Null or empty names clear the text rather than leave the recycled row's old
                // name.
                if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                    holder.itemName.setText(itemName);
                } else {
                    holder.itemName.setText("");
                }
                if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                    holder.itemDescription.setVisibility(View.GONE);
                } else {
                    holder.itemDescription.setVisibility(View.VISIBLE);
                    holder.itemDescription.setText(itemDescription);
                }
                holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                        context, itemPrice));
                // Black is set each time because the offer branches turn this view red, and a
                // recycled row would keep that colour.
                holder.itemPrice.setTextColor(context.getResources().getColor(
                        android.R.color.black));

                // Single-price layout: the view for a second price is hidden.
                holder.itemNewPrice.setVisibility(View.GONE);

                holder.btnAdd.setVisibility(View.VISIBLE);
            } else {
                clearGoneLine(holder, od);
            }
        } else {
            // A non-zero category id marks a category line. If the category row no longer exists,
            // the row is cleared as for a collection that is gone.
            if (od.getCategoryId() != 0) {
                // The category, its metadata and its translation are all fetched by the same
                // category id; only the category row itself decides whether the row is filled, and
                // the other two have fallbacks.
                MenuCategory mc = DbAdapter.getInstance(context)
                        .getMenuCategoryById(od.getCategoryId());
                MenuCategoryMetaData mcmd = DbAdapter.getInstance(context)
                        .getMenuCategoryMetaDataById(od.getCategoryId());
                MenuCategoryLanguage mcl = DbAdapter.getInstance(context)
                        .getMenuCategoryLanguage(od.getCategoryId(),
                                appLanguageId);
                String itemImage = "";
                String itemName = "";
                if (mc != null) {

                    if (mcmd != null) {
                        itemImage = mcmd.getNormalImage();
                    } else {
                        itemImage = "";
                    }
                    // The translated name wins; the category's own name is used when there is no
                    // translation for the app language.
                    if (mcl != null) {
                        itemName = mcl.getMenuCategoryName();
                    } else {
                        itemName = mc.getName();
                    }
                    // Category lines show the saved line price as it is, and no description.
                    double itemPrice = od.getPrice();
                    if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                        holder.itemImage.setVisibility(View.VISIBLE);
                        il.DisplayImage(itemImage, holder.itemImage);
                    } else {
                        holder.itemImage.setVisibility(View.GONE);
                    }

                    if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                        holder.itemName.setText(itemName);
                    } else {
                        holder.itemName.setText("");
                    }
                    holder.itemDescription.setVisibility(View.GONE);

                    holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                            context, itemPrice));
                    holder.itemPrice.setTextColor(context.getResources()
                            .getColor(android.R.color.black));

                    holder.itemNewPrice.setVisibility(View.GONE);
                    // A category whose e-ordering flag is 1 gets no add button; any other value
                    // shows it.
                    if (mc.getIsDisableEOrdering() == 1) {
                        holder.btnAdd.setVisibility(View.GONE);
                    } else {
                        holder.btnAdd.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearGoneLine(holder, od);
                }

            } else if (od.getPromotionType().equals("item")) {
                // The offer is found by the line's item id, but the menu item, name and
                // description come from the offer's discount item id, while the metadata is looked
                // up by the line's own item id.
                IndividualOffer io = DbAdapter.getInstance(context)
                        .getIndividualOfferByMenuItemId(od.getItemId());
                if (io != null) {
                    MenuItem mi = DbAdapter.getInstance(context)
                            .getMenuItemByMenuItemId(io.getItemDiscountId());

                    MenuItemMetaData mimd = DbAdapter.getInstance(context)
                            .getMenuItemMetaDataById(od.getItemId());
                    MenuItemLanguage mil = DbAdapter.getInstance(context)
                            .getMenuItemLanguage(io.getItemDiscountId(),
                                    appLanguageId);

                    // The offer's own image wins; the item's metadata image is used only when the
                    // offer has none. With neither, the image is hidden.
                    String itemImage = io.getImage();
                    if (StringUtilities.isStringIsNullOrEmpty(itemImage) && mimd != null) {
                        itemImage = mimd.getNormalImage();
                    }
                    String itemName = "";
                    // The translation of the discount item supplies name and description; without
                    // one, both come from the menu item.
                    if (mil != null) {
                        itemName = mil.getName();
                    } else {
                        itemName = mi.getName();
                    }
                    String itemDescription = "";
                    if (mil != null) {
                        itemDescription = mil.getDescription();
                    } else {
                        itemDescription = mi.getDescription();
                    }
                    double itemPrice = od.getPrice();
                    // The old price is the saved line price, and the new price applies the offer's
                    // current discount after narrowing the price to float: 8.00 with a discount of
                    // 10 gives 8.0f × 90 / 100.0f = 7.2, shown in green beside the struck-through
                    // red 8.00.
                    double itemNewPrice = (float) od.getPrice()
                            * (100 - io.getDiscountNumber())
                            / 100.0F;

                    if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                        holder.itemImage.setVisibility(View.VISIBLE);
                        il.DisplayImage(itemImage, holder.itemImage);
                    } else {
                        holder.itemImage.setVisibility(View.GONE);
                    }

                    if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                        holder.itemName.setText(itemName);
                    } else {
                        holder.itemName.setText("");
                    }
                    if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                        holder.itemDescription.setVisibility(View.GONE);
                    } else {
                        holder.itemDescription.setVisibility(View.VISIBLE);
                        holder.itemDescription.setText(itemDescription);
                    }
                    holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                            context, itemPrice));
                    // Red old price and green new price mark the two-price offer layout; the other
                    // branches reset the colour to black.
                    holder.itemPrice.setTextColor(context.getResources()
                            .getColor(R.color.red_old_price_offer));
                    // This strike-through is cleared at the top of getView before the row shows
                    // another line.
                    holder.itemPrice
                            .setPaintFlags(holder.itemPrice.getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);

                    holder.itemNewPrice.setVisibility(View.VISIBLE);
                    holder.itemNewPrice.setText(CurrencyUtility
                            .formatCurrency(context, itemNewPrice));
                    holder.itemNewPrice.setTextColor(context.getResources()
                            .getColor(R.color.green_new_price_offer));
                    // The add button follows the menu item's e-ordering flag, not anything on the
                    // offer.
                    if (mi.getIsDisableEOrdering() == 1) {
                        holder.btnAdd.setVisibility(View.GONE);
                    } else {
                        holder.btnAdd.setVisibility(View.VISIBLE);
                    }
                    
                    // Badges come from the discount item fetched for this offer.
                    setBadges(mi, holder);
                } else {
                    // No offer is stored for the item any more, so the row is built from the plain
                    // menu item. Unlike the offer case, it shows the item's current menu price
                    // rather than the saved line price.
                    MenuItem mi = DbAdapter.getInstance(context)
                            .getMenuItemByMenuItemId(od.getItemId());

                    MenuItemMetaData mimd = DbAdapter.getInstance(context)
                            .getMenuItemMetaDataById(od.getItemId());
                    MenuItemLanguage mil = DbAdapter.getInstance(context)
                            .getMenuItemLanguage(od.getItemId(), appLanguageId);

                    String itemImage = "";
                    if (mimd != null) {
                        itemImage = mimd.getNormalImage();
                    } else {
                        itemImage = "";
                    }
                    String itemName = "";
                    if (mil != null) {
                        itemName = mil.getName();
                    } else {
                        itemName = mi.getName();
                    }
                    String itemDescription = "";
                    if (mil != null) {
                        itemDescription = mil.getDescription();
                    } else {
                        itemDescription = mi.getDescription();
                    }
                    double itemPrice = mi.getPrice();
                    if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                        holder.itemImage.setVisibility(View.VISIBLE);
                        il.DisplayImage(itemImage, holder.itemImage);
                    } else {
                        holder.itemImage.setVisibility(View.GONE);
                    }

                    if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                        holder.itemName.setText(itemName);
                    } else {
                        holder.itemName.setText("");
                    }
                    if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                        holder.itemDescription.setVisibility(View.GONE);
                    } else {
                        holder.itemDescription.setVisibility(View.VISIBLE);
                        holder.itemDescription.setText(itemDescription);
                    }

                    holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                            context, itemPrice));
                    holder.itemPrice.setTextColor(context.getResources()
                            .getColor(android.R.color.black));

                    holder.itemNewPrice.setVisibility(View.GONE);
                    if (mi.getIsDisableEOrdering() == 1) {
                        holder.btnAdd.setVisibility(View.GONE);
                    } else {
                        holder.btnAdd.setVisibility(View.VISIBLE);
                    }
                    
                    setBadges(mi, holder);
                }
            } else if (od.getPromotionType().equals("free")) {
                // For a free offer, the fallback image, name, description, badges and add button
                // all come from the item to buy, while the price shown is the saved line price
                // without strike-through.
                IndividualOffer io = DbAdapter.getInstance(context)
                        .getIndividualOfferByMenuItemId(od.getItemId());
                if (io != null) {
                    MenuItem mi = DbAdapter.getInstance(context)
                            .getMenuItemByMenuItemId(io.getItemBuyId());

                    MenuItemMetaData mimd = DbAdapter.getInstance(context)
                            .getMenuItemMetaDataById(io.getItemBuyId());
                    MenuItemLanguage mil = DbAdapter.getInstance(context)
                            .getMenuItemLanguage(io.getItemBuyId(),
                                    appLanguageId);
                    // The offer's image comes first, then the buy item's metadata image; an empty
                    // result hides the picture.
                    String itemImage = io.getImage();
                    if (StringUtilities.isStringIsNullOrEmpty(itemImage)) {
                        if (mimd != null) {
                            itemImage = mimd.getNormalImage();
                        } else {
                            itemImage = "";
                        }
                    }
                    String itemName = "";
                    if (mil != null) {
                        itemName = mil.getName();
                    } else {
                        itemName = mi.getName();
                    }
                    String itemDescription = "";
                    if (mil != null) {
                        itemDescription = mil.getDescription();
                    } else {
                        itemDescription = mi.getDescription();
                    }
                    double itemPrice = od.getPrice();
                    if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                        holder.itemImage.setVisibility(View.VISIBLE);
                        il.DisplayImage(itemImage, holder.itemImage);
                    } else {
                        holder.itemImage.setVisibility(View.GONE);
                    }

                    if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                        holder.itemName.setText(itemName);
                    } else {
                        holder.itemName.setText("");
                    }
                    if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                        holder.itemDescription.setVisibility(View.GONE);
                    } else {
                        holder.itemDescription.setVisibility(View.VISIBLE);
                        holder.itemDescription.setText(itemDescription);
                    }

                    holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                            context, itemPrice));
                    holder.itemPrice.setTextColor(context.getResources()
                            .getColor(android.R.color.black));

                    holder.itemNewPrice.setVisibility(View.GONE);
                    if (mi.getIsDisableEOrdering() == 1) {
                        holder.btnAdd.setVisibility(View.GONE);
                    } else {
                        holder.btnAdd.setVisibility(View.VISIBLE);
                    }
                    
                    setBadges(mi, holder);
                } else {
                    // The offer is gone: the row gets the same plain-item fill as in the item
                    // branch, using the current menu price.
                    MenuItem mi = DbAdapter.getInstance(context)
                            .getMenuItemByMenuItemId(od.getItemId());

                    MenuItemMetaData mimd = DbAdapter.getInstance(context)
                            .getMenuItemMetaDataById(od.getItemId());
                    MenuItemLanguage mil = DbAdapter.getInstance(context)
                            .getMenuItemLanguage(od.getItemId(), appLanguageId);

                    String itemImage = "";
                    if (mimd != null) {
                        itemImage = mimd.getNormalImage();
                    } else {
                        itemImage = "";
                    }
                    String itemName = "";
                    if (mil != null) {
                        itemName = mil.getName();
                    } else {
                        itemName = mi.getName();
                    }
                    String itemDescription = "";
                    if (mil != null) {
                        itemDescription = mil.getDescription();
                    } else {
                        itemDescription = mi.getDescription();
                    }
                    double itemPrice = mi.getPrice();
                    if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                        holder.itemImage.setVisibility(View.VISIBLE);
                        il.DisplayImage(itemImage, holder.itemImage);
                    } else {
                        holder.itemImage.setVisibility(View.GONE);
                    }

                    if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                        holder.itemName.setText(itemName);
                    } else {
                        holder.itemName.setText("");
                    }
                    if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                        holder.itemDescription.setVisibility(View.GONE);
                    } else {
                        holder.itemDescription.setVisibility(View.VISIBLE);
                        holder.itemDescription.setText(itemDescription);
                    }

                    holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                            context, itemPrice));
                    holder.itemPrice.setTextColor(context.getResources()
                            .getColor(android.R.color.black));

                    holder.itemNewPrice.setVisibility(View.GONE);
                    if (mi.getIsDisableEOrdering() == 1) {
                        holder.btnAdd.setVisibility(View.GONE);
                    } else {
                        holder.btnAdd.setVisibility(View.VISIBLE);
                    }
                    
                    setBadges(mi, holder);
                }
            } else if (od.getIsUpSell() == 1) {

                // An up-sell line that is neither a promotion nor a category line; the item, its
                // metadata, its translation and any up-sell row are all fetched by the line's item
                // id.
                MenuItem mi = DbAdapter.getInstance(context)
                        .getMenuItemByMenuItemId(od.getItemId());

                MenuItemMetaData mimd = DbAdapter.getInstance(context)
                        .getMenuItemMetaDataById(od.getItemId());
                MenuItemLanguage mil = DbAdapter.getInstance(context)
                        .getMenuItemLanguage(od.getItemId(), appLanguageId);
                UpSell us = DbAdapter.getInstance(context).getUpSellByItemId(
                        od.getItemId());

                String itemImage = "";
                if (mimd != null) {
                    itemImage = mimd.getNormalImage();
                } else {
                    itemImage = "";
                }
                String itemName = "";
                if (mil != null) {
                    itemName = mil.getName();
                } else {
                    itemName = mi.getName();
                }
                String itemDescription = "";
                if (mil != null) {
                    itemDescription = mil.getDescription();
                } else {
                    itemDescription = mi.getDescription();
                }
                // The up-sell row's price wins when one exists, otherwise the item's regular menu
                // price; the saved line price is not used here.
                double itemPrice = us != null ? us.getUpSellPrice() : mi
                        .getPrice();
                if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                    holder.itemImage.setVisibility(View.VISIBLE);
                    il.DisplayImage(itemImage, holder.itemImage);
                } else {
                    holder.itemImage.setVisibility(View.GONE);
                }

                if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                    holder.itemName.setText(itemName);
                } else {
                    holder.itemName.setText("");
                }
                if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                    holder.itemDescription.setVisibility(View.GONE);
                } else {
                    holder.itemDescription.setVisibility(View.VISIBLE);
                    holder.itemDescription.setText(itemDescription);
                }

                holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                        context, itemPrice));
                holder.itemPrice.setTextColor(context.getResources().getColor(
                        android.R.color.black));

                holder.itemNewPrice.setVisibility(View.GONE);
                if (mi.getIsDisableEOrdering() == 1) {
                    holder.btnAdd.setVisibility(View.GONE);
                } else {
                    holder.btnAdd.setVisibility(View.VISIBLE);
                }
                
                setBadges(mi, holder);
            } else if (DbAdapter.getInstance(context).isMenuItemIsOffer(
                    od.getItemId())) {
                IndividualOffer io = DbAdapter.getInstance(context)
                        .getIndividualOfferByMenuItemId(od.getItemId());
                if (io.getDiscountType().equals("item")) {
                    MenuItem mi = DbAdapter.getInstance(context)
                            .getMenuItemByMenuItemId(io.getItemDiscountId());

                    MenuItemMetaData mimd = DbAdapter.getInstance(context)
                            .getMenuItemMetaDataById(od.getItemId());
                    MenuItemLanguage mil = DbAdapter.getInstance(context)
                            .getMenuItemLanguage(io.getItemDiscountId(),
                                    appLanguageId);
                    String itemImage = io.getImage();
                    if (StringUtilities.isStringIsNullOrEmpty(itemImage)) {
                        if (mimd != null) {
                            itemImage = mimd.getNormalImage();
                        } else {
                            itemImage = "";
                        }
                    }
                    String itemName = "";
                    if (mil != null) {
                        itemName = mil.getName();
                    } else {
                        itemName = mi.getName();
                    }
                    String itemDescription = "";
                    if (mil != null) {
                        itemDescription = mil.getDescription();
                    } else {
                        itemDescription = mi.getDescription();
                    }
                    double itemPrice = od.getPrice();
                    // Same discounted price as the item promotion branch: a saved 12.00 with a
                    // discount of 50 gives 12.0f × 50 / 100.0f = 6.0 as the new price.
                    double itemNewPrice = (float) od.getPrice()
                            * (100 - io.getDiscountNumber())
                            / 100.0F;

                    if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                        holder.itemImage.setVisibility(View.VISIBLE);
                        il.DisplayImage(itemImage, holder.itemImage);
                    } else {
                        holder.itemImage.setVisibility(View.GONE);
                    }

                    if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                        holder.itemName.setText(itemName);
                    } else {
                        holder.itemName.setText("");
                    }
                    if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                        holder.itemDescription.setVisibility(View.GONE);
                    } else {
                        holder.itemDescription.setVisibility(View.VISIBLE);
                        holder.itemDescription.setText(itemDescription);
                    }
                    holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                            context, itemPrice));
                    holder.itemPrice.setTextColor(context.getResources()
                            .getColor(R.color.red_old_price_offer));
                    holder.itemPrice
                            .setPaintFlags(holder.itemPrice.getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);

                    holder.itemNewPrice.setVisibility(View.VISIBLE);
                    holder.itemNewPrice.setText(CurrencyUtility
                            .formatCurrency(context, itemNewPrice));
                    holder.itemNewPrice.setTextColor(context.getResources()
                            .getColor(R.color.green_new_price_offer));
                    if (mi.getIsDisableEOrdering() == 1) {
                        holder.btnAdd.setVisibility(View.GONE);
                    } else {
                        holder.btnAdd.setVisibility(View.VISIBLE);
                    }
                    
                    setBadges(mi, holder);
                } else if (io.getDiscountType().equals("free")) {
                    // Free-type offer: the buy item drives image fallback, name, description,
                    // button and badges, and the saved line price is shown alone.
                    MenuItem mi = DbAdapter.getInstance(context)
                            .getMenuItemByMenuItemId(io.getItemBuyId());

                    MenuItemMetaData mimd = DbAdapter.getInstance(context)
                            .getMenuItemMetaDataById(io.getItemBuyId());
                    MenuItemLanguage mil = DbAdapter.getInstance(context)
                            .getMenuItemLanguage(io.getItemBuyId(),
                                    appLanguageId);
                    String itemImage = io.getImage();
                    if (StringUtilities.isStringIsNullOrEmpty(itemImage)) {
                        if (mimd != null) {
                            itemImage = mimd.getNormalImage();
                        } else {
                            itemImage = "";
                        }
                    }
                    String itemName = "";
                    if (mil != null) {
                        itemName = mil.getName();
                    } else {
                        itemName = mi.getName();
                    }
                    String itemDescription = "";
                    if (mil != null) {
                        itemDescription = mil.getDescription();
                    } else {
                        itemDescription = mi.getDescription();
                    }
                    double itemPrice = od.getPrice();
                    if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                        holder.itemImage.setVisibility(View.VISIBLE);
                        il.DisplayImage(itemImage, holder.itemImage);
                    } else {
                        holder.itemImage.setVisibility(View.GONE);
                    }

                    if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                        holder.itemName.setText(itemName);
                    } else {
                        holder.itemName.setText("");
                    }
                    if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                        holder.itemDescription.setVisibility(View.GONE);
                    } else {
                        holder.itemDescription.setVisibility(View.VISIBLE);
                        holder.itemDescription.setText(itemDescription);
                    }

                    holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                            context, itemPrice));
                    holder.itemPrice.setTextColor(context.getResources()
                            .getColor(android.R.color.black));

                    holder.itemNewPrice.setVisibility(View.GONE);
                    if (mi.getIsDisableEOrdering() == 1) {
                        holder.btnAdd.setVisibility(View.GONE);
                    } else {
                        holder.btnAdd.setVisibility(View.VISIBLE);
                    }
                    
                    setBadges(mi, holder);
                }

            } else {
                // Plain line: each value comes from the current menu tables when they have a row,
                // and falls back to what was saved with the line. An item no longer on the menu
                // still shows its saved image, name, description and price.
                MenuItem mi = DbAdapter.getInstance(context)
                        .getMenuItemByMenuItemId(od.getItemId());

                MenuItemMetaData mimd = DbAdapter.getInstance(context)
                        .getMenuItemMetaDataById(od.getItemId());
                MenuItemLanguage mil = DbAdapter.getInstance(context)
                        .getMenuItemLanguage(od.getItemId(), appLanguageId);

                String itemImage = "";
                if (mimd != null) {
                    itemImage = mimd.getNormalImage();
                } else {
                    // The line's saved image is used only when there is no metadata row.
                    itemImage = od.getNormalImage();
                }
                String itemName = "";
                if (mil != null) {
                    itemName = mil.getName();
                } else {
                    if (mi != null) {
                        itemName = mi.getName();
                    } else {
                        itemName = od.getItemName();
                    }
                }
                String itemDescription = "";
                if (mil != null) {
                    itemDescription = mil.getDescription();
                } else {
                    if (mi != null) {
                        itemDescription = mi.getDescription();
                    } else {
                        itemDescription = od.getDescription();
                    }
                }
                // The current menu price is used while the item exists, otherwise the saved line
                // price.
                double itemPrice = 0;
                if (mi != null) {
                    itemPrice = mi.getPrice();
                } else {
                    itemPrice = od.getPrice();
                }

                if (!StringUtilities.isStringIsNullOrEmpty(itemImage)) {

                    holder.itemImage.setVisibility(View.VISIBLE);
                    il.DisplayImage(itemImage, holder.itemImage);
                } else {
                    holder.itemImage.setVisibility(View.GONE);
                }

                if (!StringUtilities.isStringIsNullOrEmpty(itemName)) {
                    holder.itemName.setText(itemName);
                } else {
                    holder.itemName.setText("");
                }
                if (StringUtilities.isStringIsNullOrEmpty(itemDescription)) {
                    holder.itemDescription.setVisibility(View.GONE);
                } else {
                    holder.itemDescription.setVisibility(View.VISIBLE);
                    holder.itemDescription.setText(itemDescription);
                }

                holder.itemPrice.setText(CurrencyUtility.formatCurrency(
                        context, itemPrice));
                holder.itemPrice.setTextColor(context.getResources().getColor(
                        android.R.color.black));
                
                holder.itemNewPrice.setVisibility(View.GONE);
                // With no menu item the add button stays visible and no badges are shown; a tap
                // still adds the line by its saved item id.
                if (mi != null && mi.getIsDisableEOrdering() == 1) {
                    holder.btnAdd.setVisibility(View.GONE);
                } else {
                    holder.btnAdd.setVisibility(View.VISIBLE);
                }
                if(mi != null){
                    setBadges(mi, holder);
                }
                
                
            }
        }
		// Closes the database opened before the branches; this happens before the listener is set,
		// and the listener's task opens its own.
		DbAdapter.getInstance(context).close();
		// A new listener replaces the recycled row's old one on every fill, so a tap always acts
		// on this row's line and language id.
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Database work runs in doInBackground, off the main thread; the two fields below
                // carry its results to onPostExecute, which runs on the main thread.
                new AsyncTask<Void, Void, Void>() {
                    // Time of adding in epoch milliseconds, as a string; the same value is passed
                    // to addOrderDetail and to the cooking screen as editTime.
                    String addedTime = "";
                    // '#'-joined ids of items that have cooking questions in the app language,
                    // such as "12#15"; empty means no question screen is opened.
                    String menuItemIds = "";

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The collection flag uses the same test as the display branch; for
                        // collections the saved offer id is passed on unchanged.
                        boolean isCollection = false;
                        if (od.getPromotionType().equals("collection")) {
                            isCollection = true;
                        }
                        boolean isUpSell = false;
                        if (od.getIsUpSell() == 1) {
                            isUpSell = true;
                        }
                        addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
                        int offerId = od.getOfferId();

                        // For item and free promotions the offer id is looked up again from the
                        // item's current individual offer; when that offer is gone, the line is
                        // added with offer id 0.
                        if (od.getPromotionType().equals("item") || od.getPromotionType().equals("free")) {
                            DbAdapter.getInstance(context).open();
                            // The database is opened and closed around this single lookup, since
                            // the task holds it closed at this point.
                            IndividualOffer io = DbAdapter.getInstance(context).getIndividualOfferByMenuItemId(od.getItemId());
                            DbAdapter.getInstance(context).close();
                            if (io != null) {
                                offerId = io.getOfferId();
                            } else {
                                offerId = 0;
                            }
                        }
                        // The up-sell flag is kept only while an up-sell row still exists for the
                        // item.
                        if (isUpSell) {
                            DbAdapter.getInstance(context).open();
                            UpSell us = DbAdapter.getInstance(context).getUpSellByItemId(od.getItemId());
                            DbAdapter.getInstance(context).close();
                            if (us == null) {
                                isUpSell = false;
                            }

                        }
                        // The line is added before the cooking-question ids are gathered;
                        // addOrderDetail gets the saved item and category ids together with the
                        // flags and offer id worked out above.
                        TabFragmentActivity.addOrderDetail(context,
                                od.getItemId(), od.getCategoryId(), isCollection, offerId, isUpSell, addedTime);

                        // A second open for the question lookups, closed once the chain below has
                        // run.
                        DbAdapter.getInstance(context).open();
                        // The ids checked are: each item of a collection offer, each sub item of a
                        // category line, the item and its free item for a free promotion, or else
                        // the line's item alone.
                        if (od.getPromotionType().equals("collection")) {
                            ArrayList<CollectionOffer> cos = DbAdapter.getInstance(context).getCollectionOfferByOfferId(od.getOfferId());
                            if (cos.size() > 0) {

                                // Ids are joined with '#', the first one without a separator:
                                // items 3, 7 and 9 where only 3 and 9 have questions give "3#9".
                                for (int i = 0; i < cos.size(); i++) {
                                    int menuItemId = cos.get(i).getItemId();
                                    if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(menuItemId, appLanguageId)) {

                                        // Duplicates are not removed, so an item listed in two
                                        // offer rows appears twice in the list.
                                        if (menuItemIds.equals("")) {
                                            menuItemIds = String.valueOf(menuItemId);
                                        } else {
                                            menuItemIds += "#" + menuItemId;
                                        }
                                    }
                                }
                            }

                        } else if (od.getCategoryId() != 0) {
                            // Sub items are stored as a '#'-separated string of ids, such as
                            // "4#9#11", which gives three ids checked in order.
                            for (int i = 0; i < od.getSubItems()
                                    .split("#").length; i++) {
                                int menuItemId = Integer.parseInt(od.getSubItems().split("#")[i]);
                                if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(menuItemId, appLanguageId)) {

                                    if (menuItemIds.equals("")) {
                                        menuItemIds = String.valueOf(menuItemId);
                                    } else {
                                        menuItemIds += "#" + menuItemId;
                                    }
                                }
                            }

                        } else if (od.getPromotionType().equals("free")) {

                            // Free promotion: the line's item is checked first, then the free item
                            // saved with the line, so the result is "item#free" when both have
                            // questions.
                            if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(od.getItemId(), appLanguageId)) {

                                menuItemIds = String.valueOf(od.getItemId());

                            }
                            if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(od.getFreeItemId(), appLanguageId)) {

                                if (menuItemIds.equals("")) {
                                    menuItemIds = String.valueOf(od.getFreeItemId());
                                } else {
                                    menuItemIds += "#" + od.getFreeItemId();
                                }
                            }

                        } else {
                            // Every other line, including up-sell and item-promotion lines, checks
                            // only its own item id.
                            if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(od.getItemId(), appLanguageId)) {

                                menuItemIds = String.valueOf(od.getItemId());
                            }
                        }
                        DbAdapter.getInstance(context).close();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        // The cooking screen opens only when at least one id was found; the add
                        // itself has already happened in the background either way.
                        if (!menuItemIds.equals("")) {
                            Intent i = new Intent(context, HowCookedActivity.class);
                            i.putExtra("howCookedItems", menuItemIds);
                            i.putExtra("editTime", addedTime);
                            context.startActivity(i);

                        }
                    }
                }.execute();
                // The animation starts at once on the tap, without waiting for the background task
                // to finish.
                startAnimation(context, v);

            }
        });

		return row;
	}

	/**
	 * Counts the list stored in this adapter; getItem and getItemId below read the same list.
	 */
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public OrderDetails getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the saved order detail id rather than the position.
		return objects.get(position).getOrderDetailId();
	}

    /**
     * Builds a flight path from the tapped button towards the top of the screen and plays it
     * through the hosting TabFragmentActivity; the context must be that activity or the casts
     * fail.
     */
    private void startAnimation(Context context, View v) {
        int[] position = new int[2];
        v.getLocationOnScreen(position);
        final AnimatorPath path = new AnimatorPath();
        // The start point is the button's screen position, raised by the button's own height.
        path.moveTo(position[0], position[1] - v.getHeight());
        // A cubic curve whose two control points lie 50 px left of the button and which ends at y
        // 20, above the button's x: for a button at (600, 900) that is 80 px tall, the path runs
        // from (600, 820) through (550, 900) and (550, 20) to (600, 20).
        path.curveTo(position[0] - 50, position[1], position[0] - 50, 20f, position[0], 20f);

        ((TabFragmentActivity) context).initAnimationPath(path);

        // A running animation is cancelled first, so a quick second tap restarts it on the new
        // path; the button's layout params are then handed to addImageButton before the animation
        // starts.
        if (((TabFragmentActivity) context).getAnim().isRunning()) {
            ((TabFragmentActivity) context).getAnim().cancel();
        }
        ((TabFragmentActivity) context).addImageButton(v.getLayoutParams());

        ((TabFragmentActivity) context).getAnim().start();
    }

    /**
     * Sets the description to two lines when any of the fourteen flags is non-zero and to three
     * lines otherwise, then shows each badge whose flag is exactly 1. It only makes badges visible
     * and relies on getView having hidden them all first.
     */
    private void setBadges(MenuItem menuItem, PreviousOrderHolder holder) {
		if(menuItem.getIsVegetarian() != 0 || menuItem.getIsHealthy() != 0 || menuItem.getIsSpecial() != 0
				|| menuItem.getIsAlcoholic() != 0 || menuItem.getIsOrganic() != 0 || menuItem.getIsNuts() != 0
				|| menuItem.getIsSoy() != 0 || menuItem.getIsPork() != 0 || menuItem.getIsBeef() != 0
				|| menuItem.getIsGlutenFree() != 0 || menuItem.getIsDairy() != 0 || menuItem.getIsDiet() != 0
			 || menuItem.getIsShellfish() != 0 || menuItem.getIsEggs() != 0){
			
			holder.itemDescription.setLines(2);
			// set visibilities of the badges
			if (menuItem.getIsVegetarian() == 1) {
				holder.vegetarianBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsHealthy() == 1) {
				holder.healthyBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsSpecial() == 1) {
				holder.specialBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsAlcoholic() == 1) {
				holder.alcoholicBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsOrganic() == 1) {
				holder.organicBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsNuts() == 1) {
				holder.nutsBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsSoy() == 1) {
				holder.soyBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsPork() == 1) {
				holder.porkBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsBeef() == 1) {
				holder.beefBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsGlutenFree() == 1) {
				holder.glutenBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsDairy() == 1) {
				holder.dairyBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsDiet() == 1) {
				holder.dietBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsShellfish() == 1) {
				holder.shellfishBadge.setVisibility(View.VISIBLE);
			}
			if (menuItem.getIsEggs() == 1) {
				holder.eggsBadge.setVisibility(View.VISIBLE);
			}
		}else{
			holder.itemDescription.setLines(3);
		}								

	}

    /**
     * A line whose collection offer or category is no longer stored shows its saved name only,
     * and cannot be added again.
     */
    private void clearGoneLine(PreviousOrderHolder holder, OrderDetails od) {
        // The line's saved name is shown and the price text is emptied rather than hidden; badges
        // stay as getView left them, all hidden.
        holder.itemImage.setVisibility(View.GONE);
        holder.itemName.setText(od.getItemName());
        holder.itemDescription.setVisibility(View.GONE);
        holder.itemPrice.setText("");
        holder.itemNewPrice.setVisibility(View.GONE);
        holder.btnAdd.setVisibility(View.GONE);
    }
	
	/**
	 * View references of one row, looked up once when the row is inflated, stored as the row's tag
	 * and read back whenever the row is reused.
	 */
	static class PreviousOrderHolder {
		ImageView itemImage;
		TextView itemName;
		TextView itemDescription;
		TextView itemPrice;
		TextView itemNewPrice;
		ImageButton btnAdd;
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
