package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.LanguageItem;

import java.util.ArrayList;

/**
 * Rows of the language list: each shows the language's name.
 */
public class LanguageAdapter extends ArrayAdapter<LanguageItem> {

	private int resource;

	public LanguageAdapter(Context context, int resource, ArrayList<LanguageItem> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		((TextView) v.findViewById(R.id.txt_language_name)).setText(getItem(position).getName());
		return v;
	}

}
