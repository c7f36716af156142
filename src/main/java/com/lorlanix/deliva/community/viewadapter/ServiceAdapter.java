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

	private int resource;

	public ServiceAdapter(Context context, int resource, List<Services> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Services service = getItem(position);
		Context context = getContext();
		((ImageView) v.findViewById(R.id.iv_service_icon)).setImageResource(context.getResources()
				.getIdentifier(service.getIconName(), "drawable", context.getPackageName()));
		((TextView) v.findViewById(R.id.txt_service_name)).setText(service.getName());
		return v;
	}

}
