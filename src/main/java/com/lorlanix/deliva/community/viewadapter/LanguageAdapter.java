/*
 * Binds LanguageItem entries into rows built from a layout the caller supplies, and that layout
 * must contain txt_language_name. Rows are reused through a holder kept in each row's tag, so the
 * name view is looked up only when a row is first inflated.
 */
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
	private Context context;
	private int resource;
	private ArrayList<LanguageItem> objects;

	public LanguageAdapter(Context context, int resource, ArrayList<LanguageItem> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	/**
	 * A recycled row already carries its holder, so only a fresh inflation calls findViewById.
	 * Inflating with the parent but attachToRoot false gives the row the list's layout params
	 * without adding it to the parent here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LanguageHolder holder = null;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);
			holder = new LanguageHolder();
			holder.name = (TextView) row.findViewById(R.id.txt_language_name);
			row.setTag(holder);
		} else {
			holder = (LanguageHolder) row.getTag();
		}
		// Position indexes the list kept at construction, which holds the entries this adapter was
		// given.
		holder.name.setText(objects.get(position).getName());
		return row;
	}

	static class LanguageHolder {
		TextView name;
	}
}
