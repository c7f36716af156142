package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.News;

import java.util.ArrayList;

/**
 * Rows of the community news: title and content.
 */
public class NewsAdapter extends ArrayAdapter<News> {

	private int resource;

	public NewsAdapter(Context context, int resource, ArrayList<News> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		News news = getItem(position);
		((TextView) v.findViewById(R.id.txt_news_title)).setText(news.getTitle());
		((TextView) v.findViewById(R.id.txt_news_content)).setText(news.getContent());
		return v;
	}

}
