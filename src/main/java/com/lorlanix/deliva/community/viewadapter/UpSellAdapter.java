/*
 * Shows upsell suggestions as a list that mixes header rows (type 1, labelled with the item
 * object's text) with menu item rows built from database lookups. For an item row, getView opens
 * the shared DbAdapter and loads the menu item, its translation for the stored app language and
 * its image metadata. It fills the holder from them and closes the adapter when the row is done.
 * The add button saves an order detail on a background task, then may show a login reminder or
 * open HowCookedActivity. It also plays an animation on the host, so the context must be a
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
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.model.UpSellsIL;
import com.lorlanix.deliva.community.utilities.AnimatorPath;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.Calendar;
import java.util.List;

public class UpSellAdapter extends ArrayAdapter<UpSellsIL>
{
	private List<UpSellsIL> objects = null;
	private Context context;

	private int resource;
	/**
	 * One image loader per adapter, shared by every row it binds.
	 */
	private ImageLoader il;

	public UpSellAdapter(Context context, int resource, List<UpSellsIL> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		il = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		final UpSellsIL object = objects.get(position);

		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Header rows are inflated anew every time and get no tag. The null-tag check below
		// therefore makes a recycled header view be replaced rather than reused as an item row.
		if (object.getType() == 1)// 1 is header, others are data
		{
			row = inflate.inflate(R.layout.header_upsell_list, parent, false);
			TextView txtMenuName = (TextView) row.findViewById(R.id.txt_menu_name);
			txtMenuName.setText(object.getObject().toString());
		}
		else
		{
			UpSellHolder holder;

			if (row == null || row.getTag() == null)
			{
				row = inflate.inflate(resource, parent, false);
				holder = new UpSellHolder();

				holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);
				holder.txtName = (TextView) row.findViewById(R.id.txt_name);
				holder.txtDescription = (TextView) row.findViewById(R.id.txt_description);
				holder.txtPrice = (TextView) row.findViewById(R.id.txt_price);
				holder.btnAdd = (ImageButton) row.findViewById(R.id.ib_add);

				// Badges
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
			} else
				holder = (UpSellHolder) row.getTag();

			final UpSell us = (UpSell) object.getObject();
			// The adapter must be open before the lookups below; it stays open until the end of
			// this branch.
			DbAdapter.getInstance(context).open();
			// With no stored language the id is 0; when no translation is found, the base menu
			// item's name and description are used instead.
			int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
			final MenuItem mi = DbAdapter.getInstance(context).getMenuItemByMenuItemId(us.getUpSellItemId());
			MenuItemLanguage mil = DbAdapter.getInstance(context).getMenuItemLanguage(us.getUpSellItemId(), appLanguageId);
			String imageUrl = DbAdapter.getInstance(context).getMenuItemMetaDataById(us.getUpSellItemId()).getNormalImage();
			if (StringUtilities.isStringIsNullOrEmpty(imageUrl))
			{
				holder.ivImage.setVisibility(View.GONE);
			} else
			{
				holder.ivImage.setVisibility(View.VISIBLE);
				il.DisplayImage(imageUrl, holder.ivImage);
			}

			String name = null;
			if (mil != null)
				name = mil.getName();
			else
				name = mi.getName();
			// The empty text is set explicitly so a recycled row does not keep the previous item's
			// name.
			if (!StringUtilities.isStringIsNullOrEmpty(name))
			{
				holder.txtName.setText(name);
			} else
			{
				holder.txtName.setText("");
			}

			String description = null;
			if (mil != null)
				description = mil.getDescription();
			else
				description = mi.getDescription();
			// A missing description hides the view entirely, and a recycled row shows it again
			// when the new item has one.
			if (StringUtilities.isStringIsNullOrEmpty(description))
			{
				holder.txtDescription.setVisibility(View.GONE);
			} else
			{
				holder.txtDescription.setVisibility(View.VISIBLE);
				holder.txtDescription.setText(description);
			}

			String price = CurrencyUtility.formatCurrency(context, us.getUpSellPrice());
			// For prices above 10000 a space is inserted after the currency symbol, assuming the
			// formatted text starts with it. With a one-character symbol, "€12,500.00" becomes "€
			// 12,500.00".
			if (us.getUpSellPrice() > 10000)
			{
				int symbolLength = AppInstance.getInstance().getRestaurantFeatures().getCurrencySymbol().length();
				price = price.substring(0, symbolLength) + " " + price.substring(symbolLength);
			}
			holder.txtPrice.setText(price);

			// Restaurants do not want E-ordering -> Hide order button.
			if (mi.getIsDisableEOrdering() == 1)
				holder.btnAdd.setVisibility(View.GONE);
			else
				holder.btnAdd.setVisibility(View.VISIBLE);
			// A new listener is set on every bind so it captures the menu item of the row now
			// shown, not of the row the view was recycled from.
			holder.btnAdd.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					new AsyncTask<Void, Void, Void>()
					{
						String addedTime;

						@Override
						protected Void doInBackground(Void... params)
						{
							// The current time in milliseconds tags the added order detail and is
							// later passed as the editTime extra.
							addedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
							TabFragmentActivity.addOrderDetail(context, mi.getMenuItemId(), 0, false, 0, true, addedTime);
							return null;
						}

						@Override
						protected void onPostExecute(Void result)
						{
							super.onPostExecute(result);
							String userInfo = MyFragmentActivity.prefs.getString("customerInfo", "");
							// The reminder appears only while no customer info is stored, and the
							// flag is then cleared so it shows at most once until something sets
							// it again.
							if (StringUtilities.isStringIsNullOrEmpty(userInfo)
									&& AppInstance.getInstance().isShowLoginReminder())
							{					
								((TabFragmentActivity) context).showAlertDialog(context.getString(R.string.Alert), context.getString(R.string.Alert_BeforeOrder));
								AppInstance.getInstance().setShowLoginReminder(false);
							}
							
							// getView closed the shared adapter after binding, so it is reopened
							// here and closed after the query.
							DbAdapter.getInstance(context).open();
							int appLanguageId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
							if (DbAdapter.getInstance(context).isItemExistInHowCookedQuestions(mi.getMenuItemId(),
									appLanguageId))
							{
								Intent i = new Intent(context, HowCookedActivity.class);
								i.putExtra("howCookedItems", String.valueOf(mi.getMenuItemId()));
								i.putExtra("editTime", addedTime);
								context.startActivity(i);
							}
							DbAdapter.getInstance(context).close();
						}
					}.execute();
					
					// The animation starts at once on the UI thread, without waiting for the
					// background task to finish.
					startAnimation(context, v);	
				}
			});

			// Leaving the button unfocusable lets taps elsewhere on the row still reach the list's
			// item click handling.
			holder.btnAdd.setFocusable(false);

			// Rows are recycled, so every badge is hidden first; the flags below show their own.
			ViewGroup badges = (ViewGroup) holder.vegetarianBadge.getParent();
			for (int b = 0; b < badges.getChildCount(); b++) {
				badges.getChildAt(b).setVisibility(View.GONE);
			}

			// With no flag set the description gets three lines, taking the space of the empty
			// badge row; otherwise it gets two. Badges appear only for a flag equal to exactly 1.
			if (mi.getIsVegetarian() == 0 && mi.getIsHealthy() == 0 && mi.getIsSpecial() == 0
					&& mi.getIsAlcoholic() == 0 && mi.getIsOrganic() == 0 && mi.getIsNuts() == 0 && mi.getIsSoy() == 0
					&& mi.getIsPork() == 0 && mi.getIsBeef() == 0 && mi.getIsGlutenFree() == 0 && mi.getIsDairy() == 0
					&& mi.getIsDiet() == 0 && mi.getIsShellfish() == 0 && mi.getIsEggs() == 0)
			{
				holder.txtDescription.setLines(3);
			} else
			{
				holder.txtDescription.setLines(2);
				if (mi.getIsVegetarian() == 1)
					holder.vegetarianBadge.setVisibility(View.VISIBLE);
				if (mi.getIsHealthy() == 1)
					holder.healthyBadge.setVisibility(View.VISIBLE);
				if (mi.getIsSpecial() == 1)
					holder.specialBadge.setVisibility(View.VISIBLE);
				if (mi.getIsAlcoholic() == 1)
					holder.alcoholicBadge.setVisibility(View.VISIBLE);
				if (mi.getIsOrganic() == 1)
					holder.organicBadge.setVisibility(View.VISIBLE);
				if (mi.getIsNuts() == 1)
					holder.nutsBadge.setVisibility(View.VISIBLE);
				if (mi.getIsSoy() == 1)
					holder.soyBadge.setVisibility(View.VISIBLE);
				if (mi.getIsPork() == 1)
					holder.porkBadge.setVisibility(View.VISIBLE);
				if (mi.getIsBeef() == 1)
					holder.beefBadge.setVisibility(View.VISIBLE);
				if (mi.getIsGlutenFree() == 1)
					holder.glutenBadge.setVisibility(View.VISIBLE);
				if (mi.getIsDairy() == 1)
					holder.dairyBadge.setVisibility(View.VISIBLE);
				if (mi.getIsDiet() == 1)
					holder.dietBadge.setVisibility(View.VISIBLE);
				if (mi.getIsShellfish() == 1)
					holder.shellfishBadge.setVisibility(View.VISIBLE);
				if (mi.getIsEggs() == 1)
					holder.eggsBadge.setVisibility(View.VISIBLE);
			}

			DbAdapter.getInstance(context).close();
		}
		return row;
	}

	@Override
	public int getCount()
	{
		return objects.size();
	}

	@Override
	public UpSellsIL getItem(int position)
	{
		return objects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Builds a curve from just above the button up to y = 20 at the button's x. A button at (300,
	 * 800) with height 60 starts at (300, 740), bends through (250, 800) and (250, 20) and ends at
	 * (300, 20). A running animation is cancelled first, so rapid taps restart it.
	 */
	private void startAnimation(Context context, View v)
	{
		int[] position = new int[2];
		v.getLocationOnScreen(position);
		AnimatorPath path = new AnimatorPath();
		path.moveTo(position[0], position[1] - v.getHeight());
		path.curveTo(position[0] - 50, position[1], position[0] - 50, 20f, position[0], 20f);
		((TabFragmentActivity) context).initAnimationPath(path);
		if (((TabFragmentActivity) context).getAnim().isRunning())
		{
			((TabFragmentActivity) context).getAnim().cancel();
		}
		((TabFragmentActivity) context).addImageButton(v.getLayoutParams());
		((TabFragmentActivity) context).getAnim().start();
	}

	/**
	 * Caches the row's image, texts, add button and all fourteen badge layouts so recycled rows
	 * skip the lookups.
	 */
	static class UpSellHolder
	{
		ImageView ivImage;
		TextView txtName;
		TextView txtDescription;
		TextView txtPrice;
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
