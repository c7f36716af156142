/*
 * Binds a list of menu categories to list rows, filling each row from the local database and, for
 * set-priced categories, wiring an order button. getView takes the row's CategoryHolder back from
 * its tag and opens the shared DbAdapter only long enough to read the image URL and the
 * translation for the app language kept in MyFragmentActivity.prefs. It then shows either a price
 * with an order button or a select icon. A tap on the order button records the set in the
 * background, may show a one-time login reminder, and opens HowCookedActivity for the set's items
 * that have cooking questions. The same tap starts the flying-button animation on the hosting
 * TabFragmentActivity.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.HowCookedActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.utilities.AnimatorPath;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MenuCategoryAdapter extends ArrayAdapter<MenuCategory> {
	private Context context;
	private int resource;
	/**
	 * Backing list read directly by getView, getCount, getItem and getItemId; the same reference
	 * is also handed to the superclass.
	 */
	private List<MenuCategory> objects = null;
	/**
	 * One loader per adapter, built from the adapter's context and reused for every row's image.
	 */
	private ImageLoader il;
	
	public MenuCategoryAdapter(Context context, int resource,
			List<MenuCategory> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		il = new ImageLoader(context);
	}
	
	/**
	 * A static class which used to store a view of one menu category
	 */
	static class CategoryHolder {
		ImageView image;
		TextView name;
		TextView price;
		ImageView btnSelect;
		Button btnOrderSet;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CategoryHolder holder;
		// A new row is inflated and its child views are looked up once; the holder stored in the
		// tag lets recycled rows skip those lookups.
		if (row == null) {
			LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflate.inflate(resource, parent, false);
			
			holder = new CategoryHolder();
			holder.image = (ImageView) row.findViewById(R.id.iv_image);
			holder.name = (TextView) row.findViewById(R.id.txt_name);
			holder.btnSelect = (ImageView) row.findViewById(R.id.btn_select);
			holder.price = (TextView) row.findViewById(R.id.txt_price);
			holder.btnOrderSet = (Button) row.findViewById(R.id.ib_order_this_set);
			
			row.setTag(holder);
		} else {
			holder = (CategoryHolder)row.getTag();
		}
		
		MenuCategory category = objects.get(position);
		
		// The database is opened just for these two reads and closed before any view is touched;
		// the language id is 0 when the preference was never stored.
		DbAdapter.getInstance(context).open();
		String imageUrl = DbAdapter.getInstance(context).getMenuCategoryMetaDataById(category.getMenuCategoryId()).getNormalImage();
		int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
		MenuCategoryLanguage mcl = DbAdapter.getInstance(context).getMenuCategoryLanguage(category.getMenuCategoryId(), appLanguageId);
		DbAdapter.getInstance(context).close();
		
		//Set image for menu category
		if (StringUtilities.isStringIsNullOrEmpty(imageUrl))
			holder.image.setVisibility(View.GONE);
		else {
			holder.image.setVisibility(View.VISIBLE);
			il.DisplayImage(imageUrl, holder.image);
		}
		
		//Set name for menu category, preferring the translated name
		String name = "";
		if(mcl != null) {
			name = mcl.getMenuCategoryName();
		} else {
			name = category.getName();
		}
		holder.name.setText(name);
		
		//Price formats 2 and 3 show a price and an order button instead of the select icon
		if(category.getPriceFormat() == 2 || category.getPriceFormat() == 3) {
			holder.btnSelect.setVisibility(View.GONE);
			holder.price.setVisibility(View.VISIBLE);
			holder.price.setText(CurrencyUtility.formatCurrency(context, category.getPrice()));
			
			// Only the value 1 hides the button; any other value shows it. It is set on every bind
			// because the row may be recycled from another category.
			if(category.getIsDisableEOrdering() == 1) {
				holder.btnOrderSet.setVisibility(View.GONE);
			}
			else {
				holder.btnOrderSet.setVisibility(View.VISIBLE);
			}
			// A fresh listener replaces the one from the row's previous category, so the click
			// acts on this position's category.
			holder.btnOrderSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AsyncTask<Void, Void, Void>() {
						String addedTime = "";
						String menuItemIds = "";
						
						@Override
						protected Void doInBackground(Void... params) {
							// The same millisecond timestamp is stored with the order detail and
							// later sent to HowCookedActivity as editTime, linking the cooking
							// answers to this order line.
							addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
							int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
							// The category id goes in the category slot with 0 as the item id, the
							// reverse of a single-item order.
							TabFragmentActivity.addOrderDetail(context, 0, category.getMenuCategoryId(), false, 0, false, addedTime);
							DbAdapter.getInstance(context).open();
							ArrayList<MenuItem> menuItems = DbAdapter.getInstance(context).getMenuItemByMenuCategoryId(category.getMenuCategoryId());
							// Ids of the set's items that have cooking questions in the current
							// language are joined with '#'. For items 4, 7 and 9 where only 4 and
							// 9 qualify, the result is "4#9"; with no qualifying item it stays
							// empty.
							for(int i = 0; i < menuItems.size(); i++) {
								int menuItemId = menuItems.get(i).getMenuItemId();
								if(DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(menuItemId, appLanguageId)) {
									if(menuItemIds.equals("")) {
										menuItemIds = String.valueOf(menuItemId);
									}
									else {
										menuItemIds += "#" + menuItemId;
									}
								}
							}
							DbAdapter.getInstance(context).close();
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							// Runs on the UI thread after the background work. With no stored
							// customer info the reminder is shown and its flag is cleared, so
							// later orders skip it.
							String userInfo = MyFragmentActivity.prefs.getString("customerInfo", "");
							if(StringUtilities.isStringIsNullOrEmpty(userInfo) && AppInstance.getInstance().isShowLoginReminder()) {
								((TabFragmentActivity)context).showAlertDialog(context.getString(R.string.Alert), context.getString(R.string.Alert_BeforeOrder));
								AppInstance.getInstance().setShowLoginReminder(false);
							}
							// An empty id list means no item needs cooking choices, so no screen
							// is opened.
							if(!menuItemIds.equals("")) {
								Intent i = new Intent(context, HowCookedActivity.class);
								i.putExtra("howCookedItems", menuItemIds);
								i.putExtra("editTime", addedTime);
								context.startActivity(i);
							}
						}
					}.execute();
					// The animation starts at once on the click, without waiting for the
					// background task.
					startAnimation(context, v);
				}
			});
		} else {
			holder.btnSelect.setVisibility(View.VISIBLE);
			holder.price.setVisibility(View.GONE);
			holder.btnOrderSet.setVisibility(View.GONE);
		}
		
		// Keeping the button unfocusable lets the list row itself still receive item clicks.
		holder.btnOrderSet.setFocusable(false);
		return row;
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}
	
	@Override
	public MenuCategory getItem(int position) {
		return objects.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the model's own id rather than the position.
		return objects.get(position).getId();
	}
	
	/**
	 * Starts the animation effect when user selects an item from menu
	 * @param context: caller's context
	 * @param v: target view
	 */
	private void startAnimation(Context context, View v) {
		// The context must be a TabFragmentActivity, which owns the animator and the flying view.
		int[] position = new int[2];
		v.getLocationOnScreen(position);
		
		AnimatorPath path = new AnimatorPath();
		// The start is centred on the button as a square whose side is the button's height, just
		// above it. A button at screen (300, 800) that is 120 by 40 gives x = 300 + 60 - 20 = 340
		// and y = 800 - 40 + 5 = 765.
		int x = position[0] + v.getWidth()/2 - v.getHeight()/2;
		int y = position[1] - v.getHeight() + 5;
		path.moveTo(x, y);
		// Both control points sit 50 pixels left, so the curve bows leftward as it rises to y = 20
		// and ends straight above the start.
		path.curveTo(x - 50, y, x - 50, 20, x, 20);
		((TabFragmentActivity)context).initAnimationPath(path);
		
		// A run still going from an earlier tap is cancelled before the new view is added and the
		// animation restarted.
		if (((TabFragmentActivity)context).getAnim().isRunning()) {
			((TabFragmentActivity)context).getAnim().cancel();
		}
		
		// The flying copy gets layout params of its own, with the button's height as both sides, so
		// it is square and the button keeps its own size.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(v.getLayoutParams().height, v.getLayoutParams().height);
		
		((TabFragmentActivity)context).addImageButton(lp);
		((TabFragmentActivity)context).getAnim().start();
	}

}
