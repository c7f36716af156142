/*
 * Binds a list of menu items to list rows, filling each row with an image, a translated name and
 * description, a plain or discounted price, an add button and dietary badges. getView takes a
 * MenuItemHolder back from the row's tag and resets each view it changes, since a recycled row
 * still shows its previous item. Database reads are wrapped in an open and close of the shared
 * DbAdapter, and the language id comes from MyFragmentActivity.prefs. The add button either opens
 * ComboCategoryFragment through the fragment given to setCurrentFragment, or records the item in
 * the background. In that case it may open HowCookedActivity and plays the flying-button animation
 * on the hosting TabFragmentActivity.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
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
import com.lorlanix.deliva.community.fragment.ComboCategoryFragment;
import com.lorlanix.deliva.community.fragment.MyBaseFragment;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.utilities.AnimatorPath;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.Calendar;
import java.util.List;

/**
 * A custom implementation for the standard ArrayAdapter to use for list of
 * menu items
 */
public class MenuItemAdapter extends ArrayAdapter<MenuItem> {
	private Context context;
	private int resource;
	private List<MenuItem> objects = null;
	private ImageLoader il;
	/**
	 * Fragment whose parent performs combo navigation; it stays null until setCurrentFragment
	 * runs.
	 */
	private Fragment currentFragment;
	
	public MenuItemAdapter(Context context, int resource, List<MenuItem> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		il = new ImageLoader(context);
	}

	/**
	 * A static class which used to store a view of one menu item
	 */
	static class MenuItemHolder {
		ImageView image;
		TextView name;
		TextView description;
		TextView price;
		TextView newPrice;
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
		LinearLayout rArea;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MenuItemHolder holder;
		
		// Inflation and the view lookups happen once per new row; recycled rows take their holder
		// back from the tag.
		if (row == null) {
			LayoutInflater inflate = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflate.inflate(resource, parent, false);
				
			holder = new MenuItemHolder();
			holder.image = (ImageView) row.findViewById(R.id.iv_image);
			holder.name = (TextView) row.findViewById(R.id.txt_name);
			holder.description = (TextView) row.findViewById(R.id.txt_description);
			holder.price = (TextView) row.findViewById(R.id.txt_price);
			holder.newPrice = (TextView) row.findViewById(R.id.txt_new_price);
			holder.btnAdd = (ImageButton) row.findViewById(R.id.im_add);
			holder.rArea = (LinearLayout) row.findViewById(R.id.righ_block);
			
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
			holder = (MenuItemHolder) row.getTag();
		}

		MenuItem menuItem = objects.get(position);
		
		// Metadata and translation are read in one open and close span. The URL is trimmed, and
		// with no metadata it is empty, which hides the image below.
		DbAdapter.getInstance(context).open();
		MenuItemMetaData mimd = DbAdapter.getInstance(context).getMenuItemMetaDataById(menuItem.getMenuItemId());
		String imageUrl = null;
		if (mimd != null)
			imageUrl = mimd.getNormalImage().trim();
		else
			imageUrl = "";
		int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
		MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(menuItem.getMenuItemId(), appLanguageId);
		DbAdapter.getInstance(context).close();

		//Set image for menu item
		if (StringUtilities.isStringIsNullOrEmpty(imageUrl))
			holder.image.setVisibility(View.GONE);
		else {
			holder.image.setVisibility(View.VISIBLE);
			il.DisplayImage(imageUrl, holder.image);
		}
		
		//Set name for menu item, preferring the translated name
		String name = "";
		if(mil != null) {
			name = mil.getName();
		} else {
			name = menuItem.getName();
		}
		// An empty name is written as "" so a recycled row never keeps the previous item's name.
		if (!StringUtilities.isStringIsNullOrEmpty(name))
			holder.name.setText(name);
		else
			holder.name.setText("");

		// Set description for menu item, preferring the translated description
		String description = "";
		if(mil != null) {
			description = mil.getDescription();
		} else {
			description = menuItem.getDescription();
		}

		// The description is hidden when it has no text and shown again otherwise, since an
		// earlier item may have hidden this view.
		if (StringUtilities.isStringIsNullOrEmpty(description))
			holder.description.setVisibility(View.GONE);
		else {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(description);
		}
		
		//Pricing formats 2 and 3 hide the price and the add button
		if(menuItem.getPricingFormat() == 2 || menuItem.getPricingFormat() == 3) {
			holder.btnAdd.setVisibility(View.GONE);
			holder.price.setVisibility(View.GONE);
			holder.newPrice.setVisibility(View.GONE);
			// A recycled row drops the listener of the item it showed before, and its right block
			// passes taps on to the row again.
			holder.rArea.setOnClickListener(null);
			holder.rArea.setClickable(false);
		} else {
			//Set price for menu item
			DbAdapter.getInstance(context).open();
			// Both offer lookups share one open span that closes after the prices are set. The
			// struck red old price plus green new price appear only for offers whose discount type
			// is "item".
			boolean isOffer = DbAdapter.getInstance(context).isMenuItemIsOffer(menuItem.getMenuItemId());
			IndividualOffer io = DbAdapter.getInstance(context).getIndividualOfferByMenuItemId(menuItem.getMenuItemId());
			if(isOffer && io.getDiscountType().equals("item")) {
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setTextColor(context.getResources().getColor(R.color.red_old_price_offer));
				// The strike-through flag is OR-ed into the existing paint flags here and masked
				// out in the other branch, because the TextView keeps its flags across recycled
				// rows.
				holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				//Large amounts get a space between the currency symbol and the number
				String price = CurrencyUtility.formatCurrency(context, menuItem.getPrice());
				// The space goes right after as many characters as the currency symbol has, which
				// assumes the formatted text starts with the symbol. For example, "$12000" would
				// become "$ 12000".
				if(menuItem.getPrice() > 10000) {
					int symbolLength = AppInstance.getInstance().getRestaurantFeatures().getCurrencySymbol().length();
					price = price.substring(0, symbolLength) + " " + price.substring(symbolLength);
				}
				holder.price.setText(price);
				
				holder.newPrice.setVisibility(View.VISIBLE);
				holder.newPrice.setTextColor(context.getResources().getColor(R.color.green_new_price_offer));
				// The discount number is taken as a percentage off. A price of 12000 with 25 gives
				// 12000 * 75 / 100 = 9000, so the old price gets the extra space and the new one
				// does not.
				String newPrice = CurrencyUtility.formatCurrency(context, menuItem.getPrice()*(100 - io.getDiscountNumber())/100.0F);
				if(menuItem.getPrice()*(100 - io.getDiscountNumber())/100.0F > 10000) {
					int symbolLength = AppInstance.getInstance().getRestaurantFeatures().getCurrencySymbol().length();
					newPrice = newPrice.substring(0, symbolLength) + " " + newPrice.substring(symbolLength);
				}
				holder.newPrice.setText(newPrice);
			} else {
				holder.price.setVisibility(View.VISIBLE);
				// Rows without an offer are reset to black text without strike-through, undoing
				// what an earlier offer item set on this view.
				holder.price.setTextColor(context.getResources().getColor(android.R.color.black));
				holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				//Large amounts get a space between the currency symbol and the number
				String price = CurrencyUtility.formatCurrency(context, menuItem.getPrice());
				if(menuItem.getPrice() > 10000) {
					int symbolLength = AppInstance.getInstance().getRestaurantFeatures().getCurrencySymbol().length();
					price = price.substring(0, symbolLength) + " " + price.substring(symbolLength);
				}
				holder.price.setText(price);
				holder.newPrice.setVisibility(View.GONE);
			}
			DbAdapter.getInstance(context).close();
			
			// Only the value 1 hides the add button; the price stays visible either way.
			if(menuItem.getIsDisableEOrdering() == 1) {
				holder.btnAdd.setVisibility(View.GONE);
			}
			else {
				holder.btnAdd.setVisibility(View.VISIBLE);
			}
			// A new listener on each bind replaces the previous item's, so the click acts on this
			// row's menuItem.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Combo items add nothing to the order here. They open the combo screen
					// instead, and only when the adapter's context is a MyFragmentActivity.
					if(menuItem.getIsCombo() == 1) {
						//Open the combo category screen
						if(MenuItemAdapter.this.getContext() instanceof MyFragmentActivity) {
							MyFragmentActivity activity = (MyFragmentActivity)MenuItemAdapter.this.getContext();
							// The combo fragment is placed in the activity's container through the
							// parent of currentFragment, which must be a MyBaseFragment.
							ComboCategoryFragment fragment = ComboCategoryFragment.newInstance(menuItem, "");
							((MyBaseFragment)(currentFragment.getParentFragment())).replaceFragment(activity.getContainerLayoutId(), fragment, true);
						}
					}
					else {
						new AsyncTask<Void, Void, Void>() {
							String addedTime = "";
							int itemId;
							@Override
							protected Void doInBackground(Void... params) {
								// The millisecond timestamp is saved with the order detail and
								// passed on as editTime, so the cooking answers match this order
								// line.
								addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
								itemId = menuItem.getMenuItemId();
								// The item's id fills the item slot and the category slot is 0,
								// the reverse of a set order.
								TabFragmentActivity.addOrderDetail(context, itemId, 0, false, 0, false, addedTime);
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// On the UI thread after the insert, a missing customerInfo shows
								// the login reminder and clears its flag, so it appears only once.
								String userInfo = MyFragmentActivity.prefs.getString("customerInfo", "");
								if(StringUtilities.isStringIsNullOrEmpty(userInfo) && AppInstance.getInstance().isShowLoginReminder()) {
									((TabFragmentActivity)context).showAlertDialog(context.getString(R.string.Alert), context.getString(R.string.Alert_BeforeOrder));
									AppInstance.getInstance().setShowLoginReminder(false);
								}
								
								// HowCookedActivity opens with just this item's id, and only when
								// the item has cooking questions in the current language.
								DbAdapter.getInstance(context).open();
								int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
								if(DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(itemId, appLanguageId)) {
									Intent i = new Intent(context, HowCookedActivity.class);
									i.putExtra("howCookedItems", String.valueOf(itemId));
									i.putExtra("editTime", addedTime);
									context.startActivity(i);
								}
								DbAdapter.getInstance(context).close();
							}
						}.execute();
						//Animation when an item is added to order
						startAnimation(context, v);
					}
				}
			});
			// The right block gets this listener only for priced items; for formats 2 and 3 it is
			// cleared above.
			holder.rArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the right block runs the add button's listener while the button is shown.
					if (holder.btnAdd.getVisibility() == View.VISIBLE)
						holder.btnAdd.performClick();
				}
			});
		}

		// An unfocusable button leaves the list row able to receive item clicks.
		holder.btnAdd.setFocusable(false);
		//Badges for menu items
		// Rows are recycled, so every badge is hidden first; the flags below show their own.
		ViewGroup badges = (ViewGroup) holder.vegetarianBadge.getParent();
		// The reset loops over the vegetarian badge's parent, so every badge must sit in that one
		// container to be hidden here.
		for (int b = 0; b < badges.getChildCount(); b++) {
			badges.getChildAt(b).setVisibility(View.GONE);
		}
		// With no flag set the description gets three lines; any set flag drops it to two, leaving
		// room for the badges.
		if(menuItem.getIsVegetarian() == 0 && menuItem.getIsHealthy() == 0 
				&& menuItem.getIsSpecial() == 0 && menuItem.getIsAlcoholic() == 0
				&& menuItem.getIsOrganic() == 0 && menuItem.getIsNuts() == 0
				&& menuItem.getIsSoy() == 0 && menuItem.getIsPork() == 0
				&& menuItem.getIsBeef() == 0 && menuItem.getIsGlutenFree() == 0
				&& menuItem.getIsDairy() == 0 && menuItem.getIsDiet() == 0
				&& menuItem.getIsShellfish() == 0 && menuItem.getIsEggs() == 0) {
			holder.description.setLines(3);
		}
		else {
			holder.description.setLines(2);
			// Each flag equal to 1 shows its own badge, and several can be visible together.
			if(menuItem.getIsVegetarian() == 1) {
				holder.vegetarianBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsHealthy() == 1) {
				holder.healthyBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsSpecial() == 1) {
				holder.specialBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsAlcoholic() == 1) {
				holder.alcoholicBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsOrganic() == 1) {
				holder.organicBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsNuts() == 1) {
				holder.nutsBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsSoy() == 1) {
				holder.soyBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsPork() == 1) {
				holder.porkBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsBeef() == 1) {
				holder.beefBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsGlutenFree() == 1) {
				holder.glutenBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsDairy() == 1) {
				holder.dairyBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsDiet() == 1) {
				holder.dietBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsShellfish() == 1) {
				holder.shellfishBadge.setVisibility(View.VISIBLE);
			}
			if(menuItem.getIsEggs() == 1) {
				holder.eggsBadge.setVisibility(View.VISIBLE);
			}
		}
		return row;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The model's own id is returned, not the position.
		return objects.get(position).getId();
	}

	/**
	 * Requires a TabFragmentActivity context. The path starts one button height above the button's
	 * top-left corner and curves left through two control points 50 pixels to the left, ending at
	 * y = 20. A button at (600, 900) that is 48 high travels from (600, 852) to (600, 20).
	 */
	private void startAnimation(Context context, View v) {
		int[] position = new int[2];
		v.getLocationOnScreen(position);

		AnimatorPath path = new AnimatorPath();
		path.moveTo(position[0], position[1] - v.getHeight());
		path.curveTo(position[0] - 50, position[1], position[0] - 50, 20,
				position[0], 20);
		((TabFragmentActivity) context).initAnimationPath(path);

		// A running animation from an earlier tap is cancelled before the flying view, given the
		// button's own layout params, is added and started.
		if (((TabFragmentActivity) context).getAnim().isRunning()) {
			((TabFragmentActivity) context).getAnim().cancel();
		}
		((TabFragmentActivity) context).addImageButton(v.getLayoutParams());
		((TabFragmentActivity) context).getAnim().start();
	}
	
	/**
	 * Stores the fragment used for combo navigation; its parent must be a MyBaseFragment.
	 */
	public void setCurrentFragment(Fragment fragment) {
		this.currentFragment = fragment;
	}
}
