package com.lorlanix.deliva.community.viewadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The Class RestaurantAdapter.
 */
public class RestaurantAdapter extends ArrayAdapter<CommunityRestaurants> {

	/** The context. */
	private Context context;

	/** The resource. */
	private int resource;

	/** The objects. */
	private List<CommunityRestaurants> objects;
	
	/** ImageLoader instance */
	private ImageLoader il;

	/**
	 * Instantiates a new restaurant adapter.
	 * 
	 * @param context
	 *            the context
	 * @param resource
	 *            the resource
	 * @param objects
	 *            the objects
	 */
	public RestaurantAdapter(Context context, int resource,
			List<CommunityRestaurants> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		this.il = new ImageLoader(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		RestaurantHolder holder = null;

		if (v == null) {
			LayoutInflater inflate = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflate.inflate(resource, parent, false);

			holder = new RestaurantHolder();
			holder.restaurantLogo = (ImageView) v
					.findViewById(R.id.restaurant_logo);
			holder.menuName = (TextView) v.findViewById(R.id.txt_menu_name);
			holder.categoryDescription = (TextView) v
					.findViewById(R.id.txt_category_description);
			holder.restaurantStatus = (TextView) v
					.findViewById(R.id.txt_restaurant_status);

			v.setTag(holder);
		} else {
			holder = (RestaurantHolder) v.getTag();
		}

		CommunityRestaurants cr = objects.get(position);

		String imageUrl = cr.getPhoto();
		// Clearing the drawable when there is no photo stops a recycled row from showing the
		// previous restaurant's logo.
		if (!StringUtilities.isStringIsNullOrEmpty(imageUrl))
			il.DisplayImage(imageUrl, holder.restaurantLogo);
		else
			holder.restaurantLogo.setImageDrawable(null);
		holder.menuName.setText(cr.getCustomMenuName());
		holder.categoryDescription.setText(cr.getCategoryDescription());
		
		//set restaurant status
		//open, closed, busy
		// getCurrentTime
		Calendar now = Calendar.getInstance();
		// Time and day come from the device clock and default time zone on every bind.
		String currentTime = new SimpleDateFormat("HH:mm").format(now.getTime());
		int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
		
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives the
		// 0-based index into the day segments, with Sunday at 0.
		if(checkBusinessHour(cr.getBusinessHoursCommunity(),(dayOfWeek-1),currentTime)){
			// Busy is shown only inside business hours. Outside them the row reads Closed whatever
			// isBusy holds.
			if(cr.getIsBusy()==1){
				//Busy
				holder.restaurantStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_restaurant_busy));
				holder.restaurantStatus.setText(context.getString(R.string.Busy));
			}
			else{
				//Open
				holder.restaurantStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_restaurant_open));
				holder.restaurantStatus.setText(context.getString(R.string.Open));
			}
		}
		else{
			//Closed
			holder.restaurantStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_restaurant_closed));
			holder.restaurantStatus.setText(context.getString(R.string.Closed));
		}

		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public CommunityRestaurants getItem(int position) {
		return objects.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Unlike the other adapters, the row id here is the restaurant id, not the position.
		return objects.get(position).getRestaurantId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return objects.size();
	}

	/**
	 * Check business hour.
	 * 
	 * @param businessHours
	 *            the business hours
	 * @param dayOfWeek
	 *            the day of week
	 * @param currentTime
	 *            the current time
	 * @return true, if the current time falls within the day's business hours
	 */
	public boolean checkBusinessHour(String businessHours, int dayOfWeek,
			String currentTime) {
		boolean result = false;

		// An 18-character run of "#" is six separators with no day text, so no day has hours.
		if (!StringUtilities.isStringIsNullOrEmpty(businessHours)
				&& !businessHours.equals("##################")) {
			// Business hours hold one segment per day separated by "###", indexed from 0 for
			// Sunday. The -1 limit keeps trailing empty days, which have no range.
			String dayTime = businessHours.split("###", -1)[dayOfWeek];
			String[] arrTime = dayTime.split(";");
			String startTime, endTime;
			for (int i = 0; i < arrTime.length; i++) {
				// A day's ";"-separated entries are "closed", empty or a time range. The first
				// range that contains the current time makes the result true.
				if (!arrTime[i].equals("closed") && !arrTime[i].trim().equals("")) {
					// Each range is trimmed and cut by position: "09:00 - 17:30" gives start
					// "09:00" (chars 0-4) and end "17:30" (from char 8). Zero-padded HH:mm strings
					// compare correctly as text, and both ends are inclusive. An end before the
					// start runs past midnight: "18:00 - 02:00" holds 23:00 and 01:00.
					startTime = arrTime[i].trim().substring(0, 5);
					endTime = arrTime[i].trim().substring(8);
					if (startTime.compareTo(endTime) <= 0
							? startTime.compareTo(currentTime) <= 0 && endTime.compareTo(currentTime) >= 0
							: startTime.compareTo(currentTime) <= 0 || endTime.compareTo(currentTime) >= 0) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The Class RestaurantHolder.
	 */
	static class RestaurantHolder {

		/** The restaurant logo. */
		ImageView restaurantLogo;

		/** The menu name. */
		TextView menuName;

		/** The category description. */
		TextView categoryDescription;

		/** The restaurant status. */
		TextView restaurantStatus;
	}

}
