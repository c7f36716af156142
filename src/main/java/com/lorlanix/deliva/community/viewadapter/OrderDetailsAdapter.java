/*
 * Shows a cart as a list of rows grouped by restaurant: a header row with the menu name, order
 * rows each backed by an OrderDetails, and a footer row with that restaurant's discount and total.
 * getView picks a layout by row type and reads names, images and how-cooked eligibility from the
 * local database. onClick handles the quantity toggle, plus, minus and remove by changing the
 * database, the backing list and the companion comments list in MyOrdersFragment, then calls
 * updateTotal to refill that fragment's summary views. isClicked and positionItem are shared
 * between onClick and getView and decide which row shows the quantity popup and which row plus or
 * minus acts on.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.HowCookedActivity;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.fragment.ComboCategoryFragment;
import com.lorlanix.deliva.community.fragment.MyBaseFragment;
import com.lorlanix.deliva.community.fragment.MyOrdersFragment;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuCategoryMetaData;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.OrderDetailsIL;
import com.lorlanix.deliva.community.model.PromosBenefit;
import com.lorlanix.deliva.community.utilities.CreditsUtilities;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<OrderDetailsIL> implements
		View.OnClickListener
{
	/**
	 * Layout for order rows (type 1) only; header and footer rows always inflate their own fixed
	 * layouts.
	 */
	private int resource;
	/**
	 * Row list read by getCount, getItem and isEnabled. onClick removes entries from it directly,
	 * so the list shows the change only after notifyDataSetChanged.
	 */
	private List<OrderDetailsIL> objects = null;
	private Context context;
	/**
	 * Toggled by tapping an order row's quantity block. While true, the price is highlighted
	 * instead of the quantity and the row at positionItem shows the quantity popup. Every removal
	 * resets it to false.
	 */
	private boolean isClicked = false;
	/**
	 * Index of the last tapped row. The plus and minus buttons carry no tag, so onClick reads the
	 * row for them from this field. Plus or minus therefore acts on the row whose quantity block
	 * was tapped last.
	 */
	private int positionItem;
	private ImageLoader il;
	/**
	 * Its parent fragment is cast to MyBaseFragment when the edit button of a combo row is tapped,
	 * so setCurrentFragment must run before that tap.
	 */
	private Fragment currentFragment;

	public OrderDetailsAdapter(Context context, int resource,
			List<OrderDetailsIL> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		il = new ImageLoader(context);
	}

	/**
	 * Cached in the tag of order rows only. Header and footer rows are never tagged, so a recycled
	 * header or footer fails the tag check in getView and is never reused as an order row.
	 */
	static class OrderDetailHolder
	{
		ImageView image, editHowCooked;
		TextView nameItem;
		TextView descriptionItem;
		TextView price;
		TextView quantity;
		LinearLayout changeQty;
		RelativeLayout qtyPopup;
		ImageButton btnPlus;
		ImageButton btnMinus;
		TextView newQty;
		ImageView btnRemove;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// Row type 0 is a header, 2 is a footer, and any other value is an order row whose object
		// is an OrderDetails.
		final OrderDetailsIL object = this.objects.get(position);
		LayoutInflater inflate = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The header's object is used only through toString, which gives the menu name.
		if (object.getType() == 0)
		{
			row = inflate.inflate(R.layout.header_order_details_list, parent,
					false);

			TextView txtMenuName = (TextView) row
					.findViewById(R.id.txt_menu_name);
			String menuName = object.getObject().toString();
			txtMenuName.setText(menuName);
		}
		else if (object.getType() == 2)
		{
			// Header and footer rows are inflated fresh on every call and ignore convertView.
			row = inflate.inflate(R.layout.footer_order_details_list, parent,
					false);

			TextView txtMenuTotal = (TextView) row
					.findViewById(R.id.txt_menu_total);
			TextView txtDiscount = (TextView) row
					.findViewById(R.id.txt_discount);
			TextView txtTotal = (TextView) row.findViewById(R.id.txt_total);

			// The footer object is a String array of menu name, restaurant id as text, and
			// service. parseInt throws if the id text is not numeric.
			final String menuName = ((String[]) object.getObject())[0];
			final int restaurantId = Integer
					.parseInt(((String[]) object.getObject())[1]);
			final String service = ((String[]) object.getObject())[2];

			// The database is opened only around the single query, so the footer's figures are
			// read from storage, not from the adapter's list.
			DbAdapter.getInstance(context).open();
			ArrayList<OrderDetails> orderDetails = DbAdapter.getInstance(
					context).getOrderDetailsByRestaurantId(restaurantId);
			DbAdapter.getInstance(context).close();

			// Per line, discount collects the item discount and total collects the discounted
			// price. Example: price 10, discount 20, quantity 2 gives discount 10*20/100*2 = 4 and
			// total 10*80/100*2 = 16. A matching discountpercent benefit of 10 then moves
			// 16*10/100 = 1.6, making discount 5.6 and total 14.4.
			double discount = 0, total = 0;
			for (OrderDetails od : orderDetails)
			{
				discount = discount + (od.getPrice() * od.getDiscount() / 100)
						* od.getQuantity();
				total = total + (od.getPrice() * (100 - od.getDiscount()) / 100)
						* od.getQuantity();
				// check if there is a type of promo is discountpercent
				if (AppInstance.getInstance().getPromosBenefit() != null)
				{
					PromosBenefit benefit = AppInstance.getInstance()
							.getPromosBenefit();
					// The scope is split at its first '/', with services on the left and
					// comma-separated restaurant ids on the right, each matched whole; '*'
					// matches any. A scope without '/' gives -1 here, and substring then throws.
					int indexOfSlash = benefit.getScope().indexOf("/");
					// The service test searches the whole scope string, while the restaurant test
					// looks only at the part after the slash.
					if ((benefit.getScope().substring(0, indexOfSlash)
							.contains("*") || benefit.getScope().contains(
							service))
							&& (benefit.getScope().substring(
									indexOfSlash + 1) // contains '*'
									.contains("*") || Arrays.asList(benefit
									.getScope()
									.substring(indexOfSlash + 1) // restaurant ids
									.split(",")).contains(
											String.valueOf(od.getRestaurantId()))))
					{
						// Only the discountpercent type changes the figures. A benefit of any
						// other type whose scope matches leaves this footer unchanged.
						if (benefit.getType().equals("discountpercent"))
						{
							discount = discount
									+ ((od.getPrice() * (100 - od
											.getDiscount()) / 100)
											* od.getQuantity()
											* benefit.getAmount() / 100);
							total = total
									- ((od.getPrice() * (100 - od.getDiscount()) / 100)
											* od.getQuantity() * benefit
											.getAmount()) / 100;
						}
					}
				}
			}

			txtMenuTotal.setText(menuName + " " + context.getString(R.string.Total));
			txtDiscount.setText(CurrencyUtility.formatCurrency(context,
					discount));
			txtTotal.setText(CurrencyUtility.formatCurrency(context, total));
		}
		else
		{
			// Order row: the cached holder is reused when the recycled row has one.
			OrderDetailHolder holder;

			if ((row == null) || (row.getTag() == null))
			{
				row = inflate.inflate(resource, parent, false);

				holder = new OrderDetailHolder();
				holder.image = (ImageView) row.findViewById(R.id.iv_image);
				holder.editHowCooked = (ImageView) row
						.findViewById(R.id.btn_edit_how_cooked);
				holder.nameItem = (TextView) row.findViewById(R.id.txt_name);
				holder.descriptionItem = (TextView) row
						.findViewById(R.id.txt_description);
				holder.price = (TextView) row.findViewById(R.id.txt_subtotal);
				holder.quantity = (TextView) row.findViewById(R.id.txt_quantity);
				holder.changeQty = (LinearLayout) row
						.findViewById(R.id.righ_block);
				holder.qtyPopup = (RelativeLayout) row
						.findViewById(R.id.quantity_popup);
				holder.btnPlus = (ImageButton) row.findViewById(R.id.btn_plus);
				holder.btnMinus = (ImageButton) row
						.findViewById(R.id.btn_minus);
				holder.newQty = (TextView) row
						.findViewById(R.id.txt_new_quantity);
				holder.btnRemove = (ImageView) row.findViewById(R.id.btn_remove);

				row.setTag(holder);
			}
			else
			{
				holder = (OrderDetailHolder) row.getTag();
			}

			final OrderDetails od = (OrderDetails) object.getObject();

			// menuItemIds collects the ids that have how-cooked questions, joined by '#'. It stays
			// empty when there are none, and that hides the edit button further down.
			String nameItem = "", descriptionItem = "", imageUrl = "", menuItemIds = "";

			// The database stays open for every lookup in this branch and is closed once, at the
			// end of the branch.
			DbAdapter.getInstance(context).open();
			// Defaults to language id 0 when the preference was never stored.
			int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId",
					0);

			// The branches are tested in order. A line with promotion type "collection" wins
			// first. After that, any nonzero category id wins, even if the promotion type is
			// "item" or "free". The final branch handles plain items.
			if (od.getPromotionType().equals("collection"))
			{
				ArrayList<CollectionOffer> cos = DbAdapter
						.getInstance(context).getCollectionOfferByOfferId(
								od.getOfferId());

				// The first row of the offer supplies the name and image. An offer no longer
				// stored locally leaves both empty.
				if (cos.size() > 0)
				{
					nameItem = cos.get(0).getName();
					imageUrl = cos.get(0).getImage();
				}

				if (StringUtilities.isStringIsNullOrEmpty(imageUrl))
				{
					holder.image.setVisibility(View.GONE);
				}
				else
				{
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(imageUrl, holder.image);
				}

				// Each item of the offer is checked separately. Example: offer items 5, 7 and 9
				// where only 5 and 9 have questions give "5#9".
				for (int i = 0; i < cos.size(); i++)
				{
					int id = cos.get(i).getItemId();
					if (DbAdapter.getInstance(context)
							.isItemExistInHowCookedQuestions(id,
									appLanguageId))
					{
						if (menuItemIds.equals(""))
						{
							menuItemIds = String.valueOf(id);
						}
						else
						{
							menuItemIds = menuItemIds + "#" + id;
						}
					}
				}
			}
			else if (od.getCategoryId() != 0)
			{
				// A line with a category carries its chosen items as a '#'-joined id string in sub
				// items.
				final int menuCategoryId = od.getCategoryId();
				MenuCategory mc = DbAdapter.getInstance(context)
						.getMenuCategoryById(menuCategoryId);
				MenuCategoryMetaData mcmd = DbAdapter.getInstance(context)
						.getMenuCategoryMetaDataById(menuCategoryId);
				MenuCategoryLanguage mcl = DbAdapter.getInstance(context)
						.getMenuCategoryLanguage(menuCategoryId,
								appLanguageId);
				if (mcl != null)
				{
					nameItem = mcl.getMenuCategoryName();
				}
				else if (mc != null)
				{
					nameItem = mc.getName();
				}

				if (mcmd != null)
				{
					imageUrl = mcmd.getNormalImage();
				}
				if (StringUtilities.isStringIsNullOrEmpty(imageUrl))
				{
					holder.image.setVisibility(View.GONE);
				}
				else
				{
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(imageUrl, holder.image);
				}

				if (!StringUtilities.isStringIsNullOrEmpty(od.getSubItems()))
				{
					// Each part must parse as an int, or parseInt throws. Only parts that have
					// how-cooked questions are kept, in their original order.
					String[] itemSet = od.getSubItems().split("#");
					for (int i = 0; i < itemSet.length; i++)
					{
						int id = Integer.parseInt(itemSet[i]);
						if (DbAdapter.getInstance(context)
								.isItemExistInHowCookedQuestions(id,
										appLanguageId))
						{
							if (menuItemIds.equals(""))
							{
								menuItemIds = String.valueOf(id);
							}
							else
							{
								menuItemIds = menuItemIds + "#" + id;
							}
						}
					}
				}
			}
			else if (od.getPromotionType().equals("item"))
			{
				// For names and descriptions, the translated text in the app language is preferred
				// over the base item's, and each stays empty when neither row exists.
				final MenuItem mi = DbAdapter.getInstance(context)
						.getMenuItemByMenuItemId(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(context)
						.getMenuItemLanguage(od.getItemId(),
								appLanguageId);

				if (mil != null)
				{
					nameItem = mil.getName();
				}
				else if (mi != null)
				{
					nameItem = mi.getName();
				}

				if (mil != null)
				{
					descriptionItem = mil.getDescription();
				}
				else if (mi != null)
				{
					descriptionItem = mi.getDescription();
				}

				MenuItemMetaData mimd = DbAdapter.getInstance(context)
						.getMenuItemMetaDataById(od.getItemId());
				if (mimd != null)
				{
					imageUrl = mimd.getNormalImage();
				}

				if (StringUtilities.isStringIsNullOrEmpty(imageUrl))
				{
					holder.image.setVisibility(View.GONE);
				}
				else
				{
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(imageUrl, holder.image);
				}

				if (DbAdapter.getInstance(context)
						.isItemExistInHowCookedQuestions(od.getItemId(),
								appLanguageId))
				{
					menuItemIds = String.valueOf(od.getItemId());
				}
			}
			else if (od.getPromotionType().equals("free"))
			{
				// The line pairs a bought item with a free one. Both items and the bought item's
				// metadata must exist locally here, since they are read without null checks.
				MenuItem itemBuy = DbAdapter.getInstance(context)
						.getMenuItemByMenuItemId(od.getItemId());
				MenuItem itemDiscount = DbAdapter.getInstance(context)
						.getMenuItemByMenuItemId(od.getFreeItemId());

				MenuItemLanguage itemBuyLanguage = DbAdapter.getInstance(
						context).getMenuItemLanguage(od.getItemId(),
						appLanguageId);
				MenuItemLanguage itemDiscountLanguage = DbAdapter.getInstance(
						context).getMenuItemLanguage(od.getFreeItemId(),
						appLanguageId);

				// The displayed name is the bought name, a comma, then the free name, each taken
				// from its translation when one exists.
				nameItem = itemBuyLanguage != null ? itemBuyLanguage.getName()
						: itemBuy.getName();
				nameItem += ", "
						+ (itemDiscountLanguage != null ? itemDiscountLanguage
								.getName() : itemDiscount.getName());
				if (itemBuyLanguage != null)
				{
					descriptionItem = itemBuyLanguage.getDescription();
				}
				else
				{
					descriptionItem = itemBuy.getDescription();
				}

				// Only the bought item's image is shown.
				imageUrl = DbAdapter.getInstance(context)
						.getMenuItemMetaDataById(itemBuy.getMenuItemId())
						.getNormalImage();

				if (StringUtilities.isStringIsNullOrEmpty(imageUrl))
				{
					holder.image.setVisibility(View.GONE);
				}
				else
				{
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(imageUrl, holder.image);
				}

				// Both ids can qualify. Example: bought 12 and free 30, both with questions, give
				// "12#30".
				if (DbAdapter.getInstance(context)
						.isItemExistInHowCookedQuestions(od.getItemId(),
								appLanguageId))
				{
					menuItemIds = String.valueOf(od.getItemId());
				}

				// The '#' separator is added only when the bought item already qualified.
				if (DbAdapter.getInstance(context)
						.isItemExistInHowCookedQuestions(od.getFreeItemId(),
								appLanguageId))
				{
					if (menuItemIds.equals(""))
					{
						menuItemIds = String.valueOf(od.getFreeItemId());
					}
					else
					{
						menuItemIds = menuItemIds + "#" + od.getFreeItemId();
					}
				}
			}
			else
			{
				// Plain item lines use the same name, description and image fallbacks as item
				// promotions.
				final MenuItem mi = DbAdapter.getInstance(context)
						.getMenuItemByMenuItemId(od.getItemId());
				MenuItemMetaData mimd = DbAdapter.getInstance(context)
						.getMenuItemMetaDataById(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(context)
						.getMenuItemLanguage(od.getItemId(),
								appLanguageId);

				if (mil != null)
				{
					nameItem = mil.getName();
				}
				else if (mi != null)
				{
					nameItem = mi.getName();
				}

				if (mil != null)
				{
					descriptionItem = mil.getDescription();
				}
				else if (mi != null)
				{
					descriptionItem = mi.getDescription();
				}

				if (mimd != null)
				{
					imageUrl = mimd.getNormalImage();
				}

				if (StringUtilities.isStringIsNullOrEmpty(imageUrl))
				{
					holder.image.setVisibility(View.GONE);
				}
				else
				{
					holder.image.setVisibility(View.VISIBLE);
					il.DisplayImage(imageUrl, holder.image);
				}

				if (DbAdapter.getInstance(context)
						.isItemExistInHowCookedQuestions(od.getItemId(),
								appLanguageId))
				{
					menuItemIds = String.valueOf(od.getItemId());
				}
			}

			// Recycled rows are cleared explicitly so that text from a previously bound line never
			// remains.
			if (!StringUtilities.isStringIsNullOrEmpty(nameItem))
			{
				holder.nameItem.setText(nameItem);
			}
			else
			{
				holder.nameItem.setText("");
			}

			if (!StringUtilities.isStringIsNullOrEmpty(descriptionItem))
			{
				holder.descriptionItem.setText(descriptionItem);
			}
			else
			{
				holder.descriptionItem.setText("");
			}

			// Shows the stored price as it is, without applying quantity or discount.
			holder.price.setText(CurrencyUtility.formatCurrency(context,
					od.getPrice()));

			holder.quantity.setText(context.getString(R.string.Qty) + " "
					+ od.getQuantity());
			// The position tags let onClick find the row for the quantity block and the remove
			// button.
			holder.changeQty.setTag(position);
			holder.changeQty.setOnClickListener(this);
			holder.btnMinus.setOnClickListener(this);
			holder.btnPlus.setOnClickListener(this);
			holder.btnRemove.setTag(position);
			holder.btnRemove.setOnClickListener(this);

			// Lines whose added time contains the "#combo#" marker always show the edit button and
			// open the combo editor, whatever menuItemIds holds.
			if (od.getAddedTime().contains("#combo#"))
			{
				holder.editHowCooked.setVisibility(View.VISIBLE);
				holder.editHowCooked.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The editor opens only when the list is hosted by a MyFragmentActivity.
						// The menu item is read through a separate DbAdapter instance that is
						// opened and closed around the lookup.
						if (getContext() instanceof MyFragmentActivity)
						{
							MyFragmentActivity activity = (MyFragmentActivity) getContext();
							DbAdapter db = new DbAdapter(context).open();
							MenuItem mi = db.getMenuItemByMenuItemId(od
									.getItemId());
							db.close();
							ComboCategoryFragment fragment = ComboCategoryFragment
									.newInstance(mi, od.getAddedTime());
							((MyBaseFragment) currentFragment
									.getParentFragment()).replaceFragment(
									activity.getContainerLayoutId(), fragment,
									true);
						}
					}
				});
			}
			else
			{
				// A hidden button keeps any listener set on a recycled row, but it cannot be
				// tapped while hidden.
				if (menuItemIds.equals(""))
				{
					holder.editHowCooked.setVisibility(View.GONE);
				}
				else
				{
					holder.editHowCooked.setVisibility(View.VISIBLE);

					// The copies are final so the listener can capture them, because menuItemIds
					// is reassigned above.
					final String howCookedItems = menuItemIds;
					final String editTime = od.getAddedTime();
					holder.editHowCooked.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// The editor receives the '#'-joined item ids, the added time that
							// keys the stored answers, and an edit flag.
							Intent i = new Intent(context,
									HowCookedActivity.class);
							i.putExtra("howCookedItems", howCookedItems);
							i.putExtra("editTime", editTime);
							i.putExtra("isEdit", true);
							context.startActivity(i);
						}
					});
				}
			}

			// When no row is toggled, the quantity is highlighted green and the popup is hidden.
			// When a row is toggled, the price is highlighted on every row and the popup opens
			// only on the row at positionItem.
			if (!isClicked)
			{
				holder.quantity.setTextColor(context.getResources().getColor(
						android.R.color.white));
				holder.quantity.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.bg_green_price));
				holder.quantity.setPadding(dpToPx(3), dpToPx(3), dpToPx(3),
						dpToPx(3));

				holder.price.setTextColor(context.getResources().getColor(
						android.R.color.black));
				holder.price.setBackgroundDrawable(null);
				holder.price.setPadding(dpToPx(3), dpToPx(3), dpToPx(3),
						dpToPx(3));
				holder.qtyPopup.setVisibility(View.GONE);
			}
			else
			{
				holder.price.setTextColor(context.getResources().getColor(
						android.R.color.white));
				holder.price.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.bg_green_price));
				holder.price.setPadding(dpToPx(3), dpToPx(3), dpToPx(3),
						dpToPx(3));

				holder.quantity.setTextColor(context.getResources().getColor(
						android.R.color.black));
				holder.quantity.setBackgroundDrawable(null);
				holder.quantity.setPadding(dpToPx(3), dpToPx(3), dpToPx(3),
						dpToPx(3));

				if (position == positionItem)
				{
					holder.qtyPopup.setVisibility(View.VISIBLE);
					holder.newQty
							.setText(String.valueOf(od.getQuantity()));
					// The popup's buttons are made non-focusable.
					holder.btnPlus.setFocusable(false);
					holder.btnMinus.setFocusable(false);
					holder.btnRemove.setFocusable(false);
				}
			}
			// Closes the connection opened before the promotion branches.
			DbAdapter.getInstance(context).close();
		}
		return row;
	}

	@Override
	public int getCount()
	{
		return this.objects.size();
	}

	@Override
	public OrderDetailsIL getItem(int position)
	{
		return this.objects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it changes whenever rows are removed.
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Only order rows are enabled. Headers and footers do not respond to list clicks.
		return objects.get(position).getType() == 1;
	}

	@Override
	public void onClick(View v)
	{
		// Resolved from positionItem before the switch, so plus and minus use the row tapped last.
		// oldQty stays 0 and od stays null when that row is not an order row.
		OrderDetailsIL item = getItem(positionItem);
		OrderDetails od = null;
		int oldQty = 0;
		if (item.getType() == 1)
		{
			od = (OrderDetails) item.getObject();
			oldQty = od.getQuantity();
		}

		switch (v.getId())
		{
		// Toggling and setting the index then redrawing opens or closes the popup on the tapped
		// row.
		case R.id.righ_block:
			isClicked = !isClicked;
			positionItem = (Integer) v.getTag();
			notifyDataSetChanged();
			break;
		// Removal uses the button's own tag, not the last tapped row, and re-reads the item at
		// that position.
		case R.id.btn_remove:
			positionItem = (Integer) v.getTag();
			item = getItem(positionItem);
			if (item.getType() == 1)
			{
				od = (OrderDetails) item.getObject();
			}

			if (od != null)
			{
				DbAdapter.getInstance(context).open();
				// delete the related how-cooked answers and combo orders
				if (!StringUtilities.isStringIsNullOrEmpty(od.getAddedTime()))
				{
					DbAdapter.getInstance(context)
							.deleteHowCookedQuestionByEditTime(
									od.getAddedTime());
					DbAdapter.getInstance(context)
							.deleteComboOrderByAddedTime(od.getAddedTime());
				}
				// The database row is deleted before the list entry, so the count check below sees
				// the restaurant without this line.
				DbAdapter.getInstance(context).deleteOrderDetail(od);
				objects.remove(item);

				// With no lines left, the header and footer of the restaurant are removed too.
				// Example: [H0,O1,F2,H3,O4,F5] after removing O4 becomes [H0,O1,F2,H3,F4];
				// removing index 4 then 3 leaves [H0,O1,F2], and index 3 equals the size, so
				// positionItem becomes 1. Removing O1 instead ends with index 0, which becomes 1.
				if (DbAdapter
						.getInstance(context)
						.getOrderDetailsByRestaurantId(od.getRestaurantId())
						.size() == 0)
				{
					// remove header and footer
					objects.remove(positionItem--);
					objects.remove(positionItem);
					if (positionItem == objects.size())
					{
						positionItem = positionItem - 2;
					}
					else if (positionItem == 0)
					{
						positionItem++;
					}
				}
				else
				{
					// When the removed line was the last of its restaurant's rows, the index now
					// points at the footer, so it steps back one row. Example: [H,O1,O2,F] without
					// O2 is [H,O1,F], and index 2 becomes 1.
					if (objects.get(positionItem).getType() == 2)
					{
						positionItem--;
					}
				}

				// For a free promotion, the entry right after this line in the comments list is
				// taken as its free item and removed with it.
				if (od.getPromotionType().equals(
						"free"))
				{
					int freePosition = ((OrderCommentsAdapter) MyOrdersFragment.listComments
							.getAdapter()).getPosition(od) + 1;
					OrderDetails freeOd = ((OrderCommentsAdapter) MyOrdersFragment.listComments
							.getAdapter()).getItem(freePosition);
					((OrderCommentsAdapter) MyOrdersFragment.listComments
							.getAdapter()).remove(freeOd);
				}

				((OrderCommentsAdapter) MyOrdersFragment.listComments
						.getAdapter()).remove(od);
				((OrderCommentsAdapter) MyOrdersFragment.listComments
						.getAdapter()).notifyDataSetChanged();

				// An empty cart hides the content and shows the empty state. Otherwise the list
				// view is resized to fit the remaining rows.
				if (objects.size() == 0)
				{
					MyOrdersFragment.svContent.setVisibility(View.GONE);
					MyOrdersFragment.txtOrderEmpty1.setVisibility(View.VISIBLE);
					MyOrdersFragment.txtOrderEmpty2.setVisibility(View.VISIBLE);
					MyOrdersFragment.ivOrderEmpty.setVisibility(View.VISIBLE);
				}
				else
				{
					MyOrdersFragment.resizeListView();
				}

				// The popup closes, the rows and totals are refreshed, and the cart button is told
				// to drop by the whole removed quantity.
				isClicked = false;
				notifyDataSetChanged();
				updateTotal();
				MyActivity.sendLocalBroadcast(context,
						"MESSAGE_RECEIVED_ACTION", "reloadCartBtn", "-"
								+ od.getQuantity());
				DbAdapter.getInstance(context).close();
			}
			break;
		// A quantity above 1 is decremented in place. At 1, the line and its related data are
		// removed exactly as in the remove case.
		case R.id.btn_minus:
			DbAdapter.getInstance(context).open();
			if (oldQty > 1)
			{
				od.setQuantity(oldQty - 1);
				DbAdapter.getInstance(context).updateOrderDetail(od);
			}
			else
			{
				// delete the related how-cooked answers and combo orders
				if (!StringUtilities.isStringIsNullOrEmpty(od.getAddedTime()))
				{
					DbAdapter.getInstance(context)
							.deleteHowCookedQuestionByEditTime(
									od.getAddedTime());
					DbAdapter.getInstance(context)
							.deleteComboOrderByAddedTime(od.getAddedTime());
				}
				DbAdapter.getInstance(context).deleteOrderDetail(od);
				objects.remove(item);

				if (DbAdapter
						.getInstance(context)
						.getOrderDetailsByRestaurantId(od.getRestaurantId())
						.size() == 0)
				{
					// remove header and footer
					objects.remove(positionItem--);
					objects.remove(positionItem);
					if (positionItem == objects.size())
					{
						positionItem = positionItem - 2;
					}
					else if (positionItem == 0)
					{
						positionItem++;
					}
				}
				else
				{
					if (objects.get(positionItem).getType() == 2)
					{
						positionItem--;
					}
				}

				if (od.getPromotionType().equals(
						"free"))
				{
					int freePosition = ((OrderCommentsAdapter) MyOrdersFragment.listComments
							.getAdapter()).getPosition(od) + 1;
					OrderDetails freeOd = ((OrderCommentsAdapter) MyOrdersFragment.listComments
							.getAdapter()).getItem(freePosition);
					((OrderCommentsAdapter) MyOrdersFragment.listComments
							.getAdapter()).remove(freeOd);
				}

				((OrderCommentsAdapter) MyOrdersFragment.listComments
						.getAdapter()).remove(od);
				((OrderCommentsAdapter) MyOrdersFragment.listComments
						.getAdapter()).notifyDataSetChanged();

				if (objects.size() == 0)
				{
					MyOrdersFragment.svContent.setVisibility(View.GONE);
					MyOrdersFragment.txtOrderEmpty1.setVisibility(View.VISIBLE);
					MyOrdersFragment.txtOrderEmpty2.setVisibility(View.VISIBLE);
					MyOrdersFragment.ivOrderEmpty.setVisibility(View.VISIBLE);
				}
				else
				{
					MyOrdersFragment.resizeListView();
				}

				isClicked = false;
			}
			// The cart button is always told to drop by one, whether the line was decremented or
			// removed.
			DbAdapter.getInstance(context).close();
			notifyDataSetChanged();
			updateTotal();
			MyActivity.sendLocalBroadcast(context, "MESSAGE_RECEIVED_ACTION",
					"reloadCartBtn", "-1");
			break;
		case R.id.btn_plus:
			int id;
			DbAdapter.getInstance(context).open();
			// Lines with a category are incremented without a limit.
			if (od.getCategoryId() != 0)
			{
				od.setQuantity(oldQty + 1);
				DbAdapter.getInstance(context).updateOrderDetail(od);
				notifyDataSetChanged();
				updateTotal();
				MyActivity.sendLocalBroadcast(context,
						"MESSAGE_RECEIVED_ACTION", "reloadCartBtn", "1");
			}
			else
			{
				// promoted items are limited by their offer id
				if (!od.getPromotionType().equals(""))
				{
					// Promoted lines are capped by their offer id, and other lines by their item
					// id.
					id = od.getOfferId();
				}
				else
				{
					id = od.getItemId();
				}

				int limitAmount = DbAdapter.getInstance(context)
						.getLimitAmountById(id);

				// At the limit nothing changes and no broadcast is sent. Example: limit 3 with
				// quantity 3 leaves the line at 3.
				if (oldQty < limitAmount)
				{
					od.setQuantity(oldQty + 1);
					DbAdapter.getInstance(context).updateOrderDetail(od);
					notifyDataSetChanged();
					updateTotal();
					MyActivity
							.sendLocalBroadcast(context,
									"MESSAGE_RECEIVED_ACTION",
									"reloadCartBtn", "1");
				}
			}
			DbAdapter.getInstance(context).close();
			break;
		}
	}

	/**
	 * Recomputes the summary figures for the whole list and writes them into MyOrdersFragment's
	 * static views. Each step feeds the next in order: item discounts and benefits, the card
	 * discount, the minimum order check, then credits.
	 */
	@SuppressLint("SimpleDateFormat")
	public void updateTotal()
	{
		double totalOrders = 0, grandTotal = 0, deliveryFee = 0;

		for (OrderDetailsIL item : objects)
		{
			if (item.getType() == 1)
			{
				OrderDetails od = (OrderDetails) item.getObject();
				// A restaurant flagged as a supermarket uses a different service string, and that
				// string is matched against the benefit scope.
				String service = "fooddelivery";
				DbAdapter.getInstance(context).open();
				CommunityRestaurants cr = DbAdapter.getInstance(context)
						.getCommunityRestaurantByRestaurantId(
								od.getRestaurantId());
				if (cr != null && cr.getIsSupermarket() == 1)
				{
					service = "supermaket";
				}
				DbAdapter.getInstance(context).close();

				// totalOrders is the gross price times quantity. grandTotal applies the item
				// discount and any matching discountpercent benefit.
				totalOrders = totalOrders + od.getPrice() * od.getQuantity();
				grandTotal = grandTotal
						+ od.getPrice()
						* (100 - od.getDiscount()) / 100 * od.getQuantity();
				// check if there is a type of promo is discountpercent
				if (AppInstance.getInstance().getPromosBenefit() != null)
				{
					PromosBenefit benefit = AppInstance.getInstance()
							.getPromosBenefit();
					int indexOfSlash = benefit.getScope().indexOf("/");
					if ((benefit.getScope().substring(0, indexOfSlash)
							.contains("*") || benefit.getScope().contains(
							service))
							&& (benefit.getScope().substring(
									indexOfSlash + 1) // contains '*'
									.contains("*") || Arrays.asList(benefit
									.getScope()
									.substring(indexOfSlash + 1) // restaurant ids
									.split(",")).contains(
											String.valueOf(od.getRestaurantId()))))
					{
						if (benefit.getType().equals("discountpercent"))
						{
							grandTotal = grandTotal
									- ((od.getPrice() * (100 - od
											.getDiscount()) / 100)
											* od.getQuantity()
											* benefit.getAmount() / 100);
						}
					}
				}
			}
		}
		// if discount by credit card
		if (MyOrdersFragment.txtTotalCCDiscount.getVisibility() == View.VISIBLE)
		{
			// Applied only while the card discount label is visible. Example: grandTotal 50 and
			// 10% shows 5 and leaves 45.
			int ccDiscount = MyFragmentActivity.prefs
					.getInt("CommunityCCDiscount", 0);
			MyOrdersFragment.txtTotalCCDiscount.setText(CurrencyUtility
					.formatCurrency(context, ccDiscount * grandTotal / 100));
			grandTotal = grandTotal - ((ccDiscount * grandTotal) / 100);
		}
		// The minimum order is compared after the card discount but before credits. Example:
		// minimum 60 and total 45 fill the placeholders with 15 remaining and 60 minimum.
		float communityMinOrder = MyFragmentActivity.prefs.getFloat(
				"CommunityMinOrder", 0f);
		// check min order
		if (communityMinOrder > 0 && communityMinOrder > grandTotal)
		{
			MyOrdersFragment.txtMinAlert
					.setText(Html.fromHtml(context.getString(
							R.string.order_need_another_remaining)
							.replace(
									"[remaining]",
									CurrencyUtility
											.formatCurrency(context,
													communityMinOrder
															- grandTotal))
							.replace(
									"[minimum]",
									CurrencyUtility.formatCurrency(context,
											communityMinOrder))));
			MyOrdersFragment.minOrderAlert.setVisibility(View.VISIBLE);
		}
		else
		{
			MyOrdersFragment.minOrderAlert.setVisibility(View.GONE);
		}

		// The credits amount returned for this total, balance and prs is subtracted last, so it
		// lowers only the grand total shown.
		double creditsDiscount = CreditsUtilities.calculatingAllowedPoint(
				grandTotal, AppInstance.getInstance().getCurrentBalance(),
				AppInstance.getInstance().getPrs());
		grandTotal = grandTotal - creditsDiscount;

		MyOrdersFragment.txtTotalOrders.setText(CurrencyUtility.formatCurrency(
				context, totalOrders));
		MyOrdersFragment.txtCreditsDiscount.setText(CurrencyUtility
				.formatCurrency(context, creditsDiscount));
		// deliveryFee is never changed from 0 in this method.
		MyOrdersFragment.txtDeliveryFee.setText(CurrencyUtility.formatCurrency(
				context, deliveryFee));
		MyOrdersFragment.txtGrandTotal.setText(CurrencyUtility.formatCurrency(
				context, grandTotal));
	}

	public boolean isClicked()
	{
		return isClicked;
	}

	public void setClicked(boolean isClicked)
	{
		this.isClicked = isClicked;
	}

	public int getPositionItem()
	{
		return positionItem;
	}

	/**
	 * Sets the row index that the plus and minus buttons act on.
	 */
	public void setPositionItem(int positionItem)
	{
		this.positionItem = positionItem;
	}

	/**
	 * Scales by the horizontal dpi over the 160 dpi baseline. Example: xdpi 320 turns 3 dp into 6
	 * px.
	 */
	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		return Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	/**
	 * Must be set before a combo edit button is tapped, because that handler reads this fragment's
	 * parent.
	 */
	public void setCurrentFragment(Fragment currentFragment)
	{
		this.currentFragment = currentFragment;
	}
}
