/*
 * Builds the rows of an order summary list from OrderDetailsIL entries, choosing a row kind by
 * getType(): 0 is a header showing the entry object's text, 2 is a footer built from a
 * three-string array, and 1 is an item row for an OrderDetails. Item rows look up their name,
 * description and image in the local database through the DbAdapter singleton, which is opened
 * before the lookups and closed after them. Language-specific text for the app language id is used
 * when found, falling back to the base name. Only item rows are recycled through a tagged holder;
 * headers and footers are inflated on each call.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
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
import com.lorlanix.deliva.community.model.OrderDetailsIL;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class OrderSuccessfulAdapter.
 */
public class OrderSuccessfulAdapter extends ArrayAdapter<OrderDetailsIL> {

	/** The context. */
	private Context context;

	/** The resource. */
	private int resource;

	/** The objects. */
	private List<OrderDetailsIL> objects = null;
	
	/** ImageLoader instance */
	private ImageLoader il;

	/**
	 * Instantiates a new order successful adapter.
	 * 
	 * @param context
	 *            the context
	 * @param resource
	 *            the resource
	 * @param orderSuccessfulList
	 *            the order successful list
	 */
	public OrderSuccessfulAdapter(Context context, int resource,
			List<OrderDetailsIL> orderSuccessfulList) {
		super(context, resource, orderSuccessfulList);
		this.context = context;
		this.resource = resource;
		this.objects = orderSuccessfulList;
		// One image loader per adapter, shared by every item row it draws.
		this.il = new ImageLoader(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		OrderSuccessfulHolder holder = null;

		OrderDetailsIL object = objects.get(position);
		LayoutInflater inflate = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Read on each call, so a changed language takes effect on the next redraw; 0 is used when
		// the key is absent.
		int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);

		// Any type other than 0, 1 or 2 falls through all branches and returns convertView
		// unchanged.
		if (object.getType() == 0) {
			// header
			row = inflate.inflate(R.layout.header_order_details_list, parent,
					false);
			TextView txtMenuName = (TextView) row
					.findViewById(R.id.txt_menu_name);
			// The header text is whatever the entry object's toString gives, so a plain String
			// shows as is.
			String menuName = object.getObject().toString();
			txtMenuName.setText(menuName);
		} else if (object.getType() == 2) {
			// footer
			row = inflate.inflate(R.layout.footer_order_details_list, parent,
					false);
			TextView txtDiscount = (TextView) row
					.findViewById(R.id.txt_discount);
			TextView txtMenuTotal = (TextView) row
					.findViewById(R.id.txt_menu_total);
			TextView txtTotal = (TextView) row.findViewById(R.id.txt_total);

			// The footer array is read by position: index 0 is the menu total prefix, 1 the
			// discount, 2 the total. For example, {"Lunch", "-1.00", "9.00"} shows "Lunch" plus a
			// space plus the Total string, then "-1.00" and "9.00".
			String discount = ((String[]) object.getObject())[1];
			String menuTotal = ((String[]) object.getObject())[0] + " "
					+ context.getString(R.string.Total);
			String total = ((String[]) object.getObject())[2];
			
			txtDiscount.setText(discount);
			txtMenuTotal.setText(menuTotal);
			txtTotal.setText(total);
		} else if (object.getType() == 1) {
			// item
			if (row != null && row.getTag() != null) {
				holder = (OrderSuccessfulHolder) row.getTag();
			} else {
				row = inflate.inflate(resource, parent, false);
				holder = new OrderSuccessfulHolder();
				holder.image = (ImageView) row.findViewById(R.id.iv_image);
				holder.txtName = (TextView) row
						.findViewById(R.id.txt_item_name);
				holder.txtDescription = (TextView) row
						.findViewById(R.id.txt_item_description);
				holder.txtQuantity = (TextView) row
						.findViewById(R.id.txt_quantity);
				// The item layout reuses the id txt_total for the line price; it is a different
				// view from the footer's total.
				holder.txtPrice = (TextView) row.findViewById(R.id.txt_total);

				row.setTag(holder);
			}

			OrderDetails od = (OrderDetails) object.getObject();

			// All lookups below must run between this open and the close after the branches.
			DbAdapter.getInstance(context).open();
			String nameItem = "", descriptionItem = "", imageItem = "";
			// Branch order decides the lookup. A "collection" promotion wins first, then any
			// nonzero category id, even when the promotion type is "item". For example, promotion
			// "item" with category 5 is shown as category 5. Any other promotion type is treated
			// as a plain menu item.
			if (od.getPromotionType().equals("collection")) {
				ArrayList<CollectionOffer> cos = DbAdapter.getInstance(context)
						.getCollectionOfferByOfferId(od.getOfferId());
				// Only the first matching offer is used; collection rows keep an empty
				// description.
				imageItem = cos.get(0).getImage();
				nameItem = cos.get(0).getName();
			} else if (od.getCategoryId() != 0) {
				MenuCategory mc = DbAdapter.getInstance(context).getMenuCategoryById(od.getCategoryId());
				MenuCategoryMetaData mcmd = DbAdapter.getInstance(context).getMenuCategoryMetaDataById(od.getCategoryId());
				MenuCategoryLanguage mcl = DbAdapter.getInstance(context)
						.getMenuCategoryLanguage(od.getCategoryId(), appLanguageId);
				
				// Category rows take their image from the category metadata and keep an empty
				// description.
				imageItem = mcmd.getNormalImage();
				if (mcl != null){
					nameItem = mcl.getMenuCategoryName();
				}
				else{
					nameItem = mc.getName();
				}
				
			} else if (od.getPromotionType().equals("item")) {
				IndividualOffer io = DbAdapter.getInstance(context)
						.getIndividualOfferByMenuItemId(od.getItemId());
				MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(context)
						.getMenuItemLanguage(od.getItemId(), appLanguageId);
				MenuItemMetaData mimd = DbAdapter.getInstance(context)
						.getMenuItemMetaDataById(od.getItemId());
				
				// The offer's own image is preferred; the item's metadata image is used when it is
				// null or empty.
				imageItem = io.getImage();
				if(StringUtilities.isStringIsNullOrEmpty(imageItem)){
					imageItem= mimd.getNormalImage();
				}
				
				if (mil != null){
					nameItem = mil.getName();
				}
				else{
					nameItem = mi.getName();
				}
				
				if (mil != null){
					descriptionItem = mil.getDescription();
				}
				else{
					descriptionItem = mi.getDescription();
				}
			} else if (od.getPromotionType().equals("free")) {
				IndividualOffer io = DbAdapter.getInstance(context)
						.getIndividualOfferByMenuItemId(od.getItemId());
				MenuItem itemBuy = DbAdapter.getInstance(context)
						.getMenuItemByMenuItemId(od.getItemId());
				MenuItem itemDiscount = DbAdapter.getInstance(context)
						.getMenuItemByMenuItemId(od.getFreeItemId());
				MenuItemLanguage itemBuyLang = DbAdapter.getInstance(context)
						.getMenuItemLanguage(od.getItemId(), appLanguageId);
				MenuItemLanguage itemDiscountLang = DbAdapter.getInstance(context)
						.getMenuItemLanguage(od.getFreeItemId(), appLanguageId);
				MenuItemMetaData itemBuyMd = DbAdapter.getInstance(context).getMenuItemMetaDataById(od.getItemId());
				MenuItemMetaData itemDiscountMd = DbAdapter.getInstance(context).getMenuItemMetaDataById(od.getFreeItemId());
				
				// The bought item's text and fallback image take precedence over the free item's.
				// If both lookups return null, name and description stay empty and only the offer
				// image is used.
				imageItem = io.getImage();
				if (itemBuy != null){
					if (itemBuyLang != null){
						nameItem = itemBuyLang.getName();
					}
					else{
						nameItem = itemBuy.getName();
					}
					
					if (itemBuyLang != null){
						descriptionItem = itemBuyLang.getDescription();
					}
					else{
						descriptionItem = itemBuy.getDescription();
					}
					
					if(StringUtilities.isStringIsNullOrEmpty(imageItem)){
						imageItem = itemBuyMd.getNormalImage();
					}
					
				}
				else if (itemDiscount != null){
					if (itemDiscountLang != null){
						nameItem = itemDiscountLang.getName();
					}
					else{
						nameItem = itemDiscount.getName();
					}
					
					if (itemDiscountLang != null){
						descriptionItem = itemDiscountLang.getDescription();
					}
					else{
						descriptionItem = itemDiscount.getDescription();
					}
					
					if(StringUtilities.isStringIsNullOrEmpty(imageItem)){
						imageItem = itemDiscountMd.getNormalImage();
					}
					
				}
			} else {
				// No promotion and no category: name and description prefer the language record,
				// and the image comes from the item metadata.
				MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
				MenuItemLanguage mil = DbAdapter.getInstance(context)
						.getMenuItemLanguage(od.getItemId(), appLanguageId);
				
				MenuItemMetaData mimd = DbAdapter.getInstance(context).getMenuItemMetaDataById(od.getItemId());
				
				if (mil != null){
					nameItem = mil.getName();
				}
				else{
					nameItem = mi.getName();
				}
				
				if (mil != null){
					descriptionItem = mil.getDescription();
				}
				else{
					descriptionItem = mi.getDescription();
				}
				
				imageItem = mimd.getNormalImage();
			}

			DbAdapter.getInstance(context).close();

			// Visibility is set in both cases because a recycled row may still be GONE from an
			// earlier entry without an image.
			if (!StringUtilities.isStringIsNullOrEmpty(imageItem)){
				holder.image.setVisibility(View.VISIBLE);
				il.DisplayImage(imageItem, holder.image);
			}
			else{
				holder.image.setVisibility(View.GONE);
			}

			// Empty or null text is written as "" so a recycled row does not keep the previous
			// entry's name; the same holds for the description below.
			if (!StringUtilities.isStringIsNullOrEmpty(nameItem))
				holder.txtName.setText(nameItem);
			else
				holder.txtName.setText("");

			if (!StringUtilities.isStringIsNullOrEmpty(descriptionItem))
				holder.txtDescription.setText(descriptionItem);
			else
				holder.txtDescription.setText("");

			// The quantity is shown as the Qty string, a space, then the number, e.g. "Qty 3" if
			// that string reads "Qty".
			holder.txtQuantity.setText(context.getString(R.string.Qty) + " "
					+ String.valueOf(od.getQuantity()));
			// The price formatting is left to CurrencyUtility with the current context.
			holder.txtPrice.setText(CurrencyUtility.formatCurrency(context,
					od.getPrice()));
		}

		return row;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// The count comes from the list passed in, so headers and footers count as rows.
		return objects.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public OrderDetailsIL getItem(int position) {
		return objects.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever entries are inserted or removed.
		return position;
	}

	/**
	 * The Class OrderSuccessfulHolder.
	 */
	static class OrderSuccessfulHolder {

		/** The image. */
		ImageView image;

		/** The txt name. */
		TextView txtName;

		/** The txt description. */
		TextView txtDescription;

		/** The txt quantity. */
		TextView txtQuantity;

		/** The txt price. */
		TextView txtPrice;
	}

}
