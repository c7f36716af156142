/*
 * Binds Services entries into rows that show an icon and a name; the layout must contain
 * iv_service_icon and txt_service_name. Rows are reused through a holder in the tag. The icon is
 * not a stored resource id but is looked up by name each time a row is bound.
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
import com.lorlanix.deliva.community.model.Services;

import java.util.List;

/**
 * Rows of the services tab: the service's icon, a drawable named by the service, and its name.
 */
public class ServiceAdapter extends ArrayAdapter<Services> {
	private Context context;
	private int resource;
	private List<Services> objects;

	public ServiceAdapter(Context context, int resource, List<Services> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ServiceHolder holder = null;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);
			holder = new ServiceHolder();
			holder.icon = (ImageView) row.findViewById(R.id.iv_service_icon);
			holder.name = (TextView) row.findViewById(R.id.txt_service_name);
			row.setTag(holder);
		} else {
			holder = (ServiceHolder) row.getTag();
		}
		Services service = objects.get(position);
		// getIdentifier searches this app's package for a drawable whose name equals getIconName
		// and returns 0 when none exists. Because the lookup runs on every bind, a recycled row's
		// icon is always replaced.
		holder.icon.setImageResource(context.getResources().getIdentifier(service.getIconName(), "drawable",
				context.getPackageName()));
		holder.name.setText(service.getName());
		return row;
	}

	static class ServiceHolder {
		ImageView icon;
		TextView name;
	}
}
