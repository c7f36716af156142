/*
 * Binds each OrderDetails line to a row that shows a display name and an editable note. getView
 * opens the DbAdapter singleton, resolves the name from local menu data, and closes it again. A
 * translation for the language id stored under "CommunityAppLanguageId" is preferred over the base
 * name. When Enter is pressed in the note field, the note is saved to the order detail and to the
 * matching menu item, a broadcast asks for the favourites list to reload, and the list redraws.
 * Count, items and ids all come from the list passed to the constructor.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.List;

public class OrderCommentsAdapter extends ArrayAdapter<OrderDetails>{
	private Context context;
	private int resource;
	/**
	 * The list handed to the constructor; the key listener changes its elements in place.
	 */
	private List<OrderDetails> objects = null;

	public OrderCommentsAdapter(Context context, int resource,
			List<OrderDetails> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		OrderCommentHolder holder;
		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder kept in its tag.
		if(row == null){
			LayoutInflater inflate = (LayoutInflater)getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflate.inflate(resource, parent, false);
			holder = new OrderCommentHolder();
			holder.txtName = (TextView) row.findViewById(R.id.txt_name);
			holder.etComment = (EditText) row.findViewById(R.id.et_comments);
			row.setTag(holder);
		}else{
			holder = (OrderCommentHolder) row.getTag();
		}
		final OrderDetails od = objects.get(position);
		// Falls back to language id 0 when the preference is absent.
		int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);			
		DbAdapter.getInstance(context).open();
		String name = null;
		// A "collection" line takes the offer's name, a nonzero category id takes the category,
		// and anything else takes the menu item; for categories and items the translation wins,
		// and if both are missing the name stays null.
		if (od.getPromotionType().equals("collection")) {
			List<CollectionOffer> cos = DbAdapter.getInstance(context).
					getCollectionOfferByOfferId(od.getOfferId());
			// An offer no longer stored locally leaves the name empty.
			if (cos.size() > 0) {
				name = cos.get(0).getName();
			}
		}else if (od.getCategoryId() != 0) {
			int menuCategoryId = od.getCategoryId();
			MenuCategory mc = DbAdapter.getInstance(context)
					.getMenuCategoryById(menuCategoryId);
			MenuCategoryLanguage mcl = DbAdapter.getInstance(context)
					.getMenuCategoryLanguage(menuCategoryId, appLanguageId);
			if (mcl!= null) {
				name = mcl.getMenuCategoryName();
			}else if (mc != null) {
				name = mc.getName();
			}
		}else {
			MenuItem mi = DbAdapter.getInstance(context)
					.getMenuItemByMenuItemId(od.getItemId());
			MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(od.getItemId(), appLanguageId);
			
			if (mil != null) {
				name = mil.getName();
			}else if (mi != null) {
				name = mi.getName();
			}
		}
		
		DbAdapter.getInstance(context).close();
		// Null and empty names both clear the text, so a recycled row never keeps the previous
		// line's name.
		if (!StringUtilities.isStringIsNullOrEmpty(name)) {
			holder.txtName.setText(name);
		}else {
			holder.txtName.setText("");
		}
		
		// set comment
		String note = od.getNote();		
		// As with the name, the text is cleared explicitly so a recycled row drops the old note.
		if (!StringUtilities.isStringIsNullOrEmpty(note)) {
			holder.etComment.setText(note);
		}else {
			holder.etComment.setText("");
		}		
		
		// Each bind replaces the previous listener, and the new one captures this row's od, so a
		// recycled EditText saves to the line it currently shows.
		holder.etComment.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down Enter acts; returning false below lets the EditText handle every
				// key as usual.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					// hide keyboard
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					//update order detail
					DbAdapter.getInstance(context).open();
					
					EditText et = (EditText) v;
					String note = et.getText().toString();
					
					// A line with id 0 gets neither an in-memory nor a database update; only the
					// menu item below receives the note.
					if (od.getOrderDetailId() != 0) {
						od.setNote(note);
						DbAdapter.getInstance(context).updateOrderDetail(od);
					}
					//update menu item(favourite)
					MenuItem mi = DbAdapter.getInstance(context).
							getMenuItemByMenuItemId(od.getItemId());
					// The menu item with od's item id takes the note whatever kind of line od is;
					// the reload broadcast is sent only when that item exists.
					if (mi != null) {
						mi.setComment(note);
						DbAdapter.getInstance(context).updateMenuItem(mi);
						// send messages
						MyActivity.sendLocalBroadcast(context, "MESSAGE_RECEIVED_ACTION",
								"reloadFavouritesList", "");	
					}					
					DbAdapter.getInstance(context).close();
					
					// Rebinding reads od's note, so the row shows the saved text.
					notifyDataSetChanged();
				}
				return false;
			}
		});
		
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
		// Lines not yet stored all report id 0.
		return objects.get(position).getOrderDetailId();
	}
	
	static class OrderCommentHolder{
		TextView txtName;
		EditText etComment;
	}
}
