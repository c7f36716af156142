/*
 * Shows a list of address maps, one row each, with a comma-joined label and a checkmark on the
 * primary address. For each row it loads the plist field list for the stored country, or for id 99
 * in tourist mode. It then appends the address's values in that field order, using stored names or
 * a database lookup for district, city and hotel. Rows are recycled through a view holder kept in
 * the view tag.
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
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.District;
import com.lorlanix.deliva.community.utilities.PListUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.HashMap;
import java.util.List;

public class AddressAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Context context;
	private int resource;
	private List<HashMap<String, Object>> objects = null;
	
	public AddressAdapter(Context context, int resource, List<HashMap<String, Object>> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		AddressHolder holder = null;
		// Only a new row is inflated and looked up; recycled rows reuse the holder stored in their
		// tag.
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);
			holder = new AddressHolder();
			holder.nickName = (TextView)row.findViewById(R.id.txt_nick_name);
			holder.checkmark = (ImageView) row.findViewById(R.id.checkmark);
			row.setTag(holder);
		} else {
			holder = (AddressHolder)row.getTag();
		}
		HashMap<String, Object> address = objects.get(position);
		String nickName="";
		// The plist asset is read and parsed again on every getView call.
		boolean isForTourist = TabFragmentActivity.prefs.getBoolean("isForTourist", false);
		Object[] properties = null;
		if(isForTourist) {
			properties = PListUtility.parsePropertiesOfAddress(context, "Address.plist", 99);
		}else {
			int currentStoredCountryId = TabFragmentActivity.prefs.getInt("CommunityCountryId", 0);
			properties = PListUtility.parsePropertiesOfAddress(context, "Address.plist", currentStoredCountryId);
		}
		// Label order follows the plist order. For example, Street "Main" and City with CityName
		// "Town" give "Main, Town, ", trailing separator included.
		for (int i = 0; i < properties.length; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String> ) properties[i];
			String key = item.get("key");
			String value = (String) address.get(key);
			// The helper also rejects the literal text "null", so such fields are skipped.
			if((value != null) && !StringUtilities.isStringIsNullOrEmpty(value)) {
				if(key.equals("District")){
					// Prefers a stored district name; otherwise the value is parsed as an id and
					// looked up in the database.
					if(address.containsKey("DistrictName")){
						String districtValue = (String)address.get("DistrictName");
						nickName = nickName+districtValue+", ";
					}
					else{
						DbAdapter.getInstance(context).open();
						District district = DbAdapter.getInstance(context).getDistrictById(Integer.parseInt(value));
						DbAdapter.getInstance(context).close();
						String districtValue = ""; 
						// An unknown district id still adds an empty entry followed by ", ".
						if(district!= null) districtValue = district.getName();
						nickName = nickName+districtValue+", ";
					}
				}
				else
					if(key.equals("City")){
						// City and Hotel are shown only by their stored names; without a name
						// entry the raw value is left out.
						if(address.containsKey("CityName")){
							String cityValue = (String)address.get("CityName");
							nickName = nickName+cityValue+", ";
						}
					}
				else
					if(key.equals("Hotel")){
						if(address.containsKey("HotelName"))
						 {
							String hotelValue = (String)address.get("HotelName");
							nickName = nickName+hotelValue+", ";
						}
					}
						else
						nickName = nickName + value +", ";
			}
		}
		holder.nickName.setText(nickName);
		// isPrimary is stored as text; only "true" in any case shows the checkmark, and a missing
		// value hides it.
		if(Boolean.parseBoolean((String) address.get("isPrimary"))){
				holder.checkmark.setVisibility(View.VISIBLE);
		}
		else{
				// INVISIBLE keeps the checkmark's space, so labels stay aligned.
				holder.checkmark.setVisibility(View.INVISIBLE);
		}
		return row;
	}

	static class AddressHolder {
		TextView nickName;
		ImageView checkmark;
	}
	@Override
	public int getCount() {
		// Count and items come from the list passed to the constructor, and the item id is the
		// position.
		return this.objects.size();
	}
	@Override
	public HashMap<String, Object> getItem(int position) {
		return this.objects.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
