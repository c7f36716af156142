/*
 * Shows each OrderDetails line of a past order as a row with name, description, price and
 * quantity. getView opens the DbAdapter singleton and resolves name and description from local
 * menu data according to the line's promotion type and category. It then closes the adapter and
 * fills the row. Translations for the language id stored under "CommunityAppLanguageId" are
 * preferred over base names. Row views are cached in a holder kept in each row's tag, and count,
 * items and ids come from the list passed to the constructor.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailHistoryAdapter extends ArrayAdapter<OrderDetails>{
	private Context context;
	private int resource;
	private List<OrderDetails> objects;

	public OrderDetailHistoryAdapter(Context context, int resource,
			List<OrderDetails> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		OrderDetailHistoryHolder holder;
		// A fresh row is inflated and its views looked up once; a recycled row returns its holder
		// from the tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);
			holder = new OrderDetailHistoryHolder();
			
			holder.txtName = (TextView) row.findViewById(R.id.txt_name);
			holder.txtDescription = (TextView) row.findViewById(R.id.txt_description);
			holder.txtPrice = (TextView) row.findViewById(R.id.txt_subtotal);
			holder.txtQuantity = (TextView) row.findViewById(R.id.txt_quantity);
			
			row.setTag(holder);
		}else {
			holder = (OrderDetailHistoryHolder) row.getTag();
		}
		int appLanguageId = MyFragmentActivity.prefs
				.getInt("CommunityAppLanguageId", 0);		
		OrderDetails od = objects.get(position);
		// Both start empty, so a branch that finds nothing shows blank text rather than a recycled
		// row's old values.
		String nameItem = "";
		String descriptionItem = "";
		DbAdapter.getInstance(context).open();
		// Branch order matters: "collection" is tested first, then any nonzero category id, so a
		// line with a category id never reaches the "item" or "free" branches.
		if (od.getPromotionType().equals("collection")) {
			ArrayList<CollectionOffer> cos = DbAdapter.getInstance(context).getCollectionOfferByOfferId(od.getOfferId());
			// If the offer is no longer stored locally, the name carried on the order line itself
			// is shown.
			if (cos != null && cos.size() > 0) {
				nameItem = cos.get(0).getName();
			}else {
				nameItem = od.getItemName();
			}
		}else if (od.getCategoryId() != 0) {
			MenuCategory mc = DbAdapter.getInstance(context).getMenuCategoryById(od.getCategoryId());
			MenuCategoryLanguage mcl = DbAdapter.getInstance(context).getMenuCategoryLanguage(od.getCategoryId(), appLanguageId);
			// The category translation is used only when the base category also exists; categories
			// never set a description.
			if (mc != null) {
				if (mcl!= null) {
					nameItem = mcl.getMenuCategoryName();
				}else {
					nameItem = mc.getName();
				}	
			}
		}else if(od.getPromotionType().equals("item")){
			// Name and description are each taken from the translation if present, otherwise from
			// the base item, otherwise left empty.
			MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
			MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(od.getItemId(), appLanguageId);
			if (mil != null) {
				nameItem = mil.getName();
			}else if (mi != null) {
				nameItem = mi.getName();
			}
			if (mil != null) {
				descriptionItem = mil.getDescription();
			}else if (mi != null) {
				descriptionItem = mi.getDescription();
			}
		}else if (od.getPromotionType().equals("free")) {
			// A "free" line looks up both the bought item and the free item. The bought item's
			// text is shown when that item exists, and the free item's text is used only when it
			// does not. In each case the translation wins over the base text.
			MenuItem itemBuy = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
			MenuItem itemDiscount = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getFreeItemId());
			MenuItemLanguage itemBuyLang = DbAdapter.getInstance(context).getMenuItemLanguage(od.getItemId(), appLanguageId);
			MenuItemLanguage itemDiscountLang = DbAdapter.getInstance(context).getMenuItemLanguage(od.getFreeItemId(), appLanguageId);
			if (itemBuy != null) {	
				if (itemBuyLang != null) {
					nameItem = itemBuyLang.getName();					
				}else {
					nameItem = itemBuy.getName();					
				}	
				if (itemBuyLang != null) {
					descriptionItem = itemBuyLang.getDescription();
				}else {
					descriptionItem = itemBuy.getDescription();
				}
			}else								
			if (itemDiscount != null) {	
				if (itemDiscountLang != null) {
					nameItem = itemDiscountLang.getName();					
				}else {
					nameItem = itemDiscount.getName();					
				}	
				if (itemDiscountLang != null) {
					descriptionItem = itemDiscountLang.getDescription();
				}else {
					descriptionItem = itemDiscount.getDescription();
				}
			}
		}else {
			// Any other promotion type uses the same item lookup as "item".
			MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(od.getItemId());
			MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(od.getItemId(), appLanguageId);
			if (mil != null) {
				nameItem = mil.getName();
			}else if (mi != null) {
				nameItem = mi.getName();
			}
			if (mil != null) {
				descriptionItem = mil.getDescription();
			}else if (mi != null) {
				descriptionItem = mi.getDescription();
			}
		}
		DbAdapter.getInstance(context).close();
		
		// Null and empty values both clear the view, so recycled rows drop stale text.
		if (StringUtilities.isStringIsNullOrEmpty(nameItem)) {
			holder.txtName.setText("");
		}else {
			holder.txtName.setText(nameItem);
		}
		if (StringUtilities.isStringIsNullOrEmpty(descriptionItem)) {
			holder.txtDescription.setText("");
		}else {
			holder.txtDescription.setText(descriptionItem);
		}
		// The price is the line's stored price formatted by CurrencyUtility; the quantity follows
		// the Qty string resource and a space, so a quantity of 2 reads as that label then " 2".
		holder.txtPrice.setText(CurrencyUtility.formatCurrency(context, od.getPrice()));
		holder.txtQuantity.setText(context.getString(R.string.Qty)+" "+od.getQuantity());
		
		return row;
	}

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
		// Ids are order detail ids rather than positions.
		return objects.get(position).getOrderDetailId();
	}
	
	static class OrderDetailHistoryHolder{
		TextView txtName;
		TextView txtDescription;
		TextView txtPrice;
		TextView txtQuantity;
	}

}
