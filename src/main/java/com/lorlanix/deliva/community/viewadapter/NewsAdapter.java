/*
 * Binds News entries into rows whose layout must contain txt_news_title and txt_news_content. Each
 * row's tag keeps a holder with both views, so the two findViewById calls happen only when a row
 * is first inflated, and a recycled row is simply refilled.
 */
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
	private Context context;
	private int resource;
	private ArrayList<News> objects;

	public NewsAdapter(Context context, int resource, ArrayList<News> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	/**
	 * convertView is a row the list recycled from another position. Its holder comes back from the
	 * tag, and both texts are overwritten, so nothing from the earlier news item remains.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		NewsHolder holder = null;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);
			holder = new NewsHolder();
			holder.title = (TextView) row.findViewById(R.id.txt_news_title);
			holder.content = (TextView) row.findViewById(R.id.txt_news_content);
			row.setTag(holder);
		} else {
			holder = (NewsHolder) row.getTag();
		}
		// The entry is read once and supplies both the title and the content.
		News news = objects.get(position);
		holder.title.setText(news.getTitle());
		holder.content.setText(news.getContent());
		return row;
	}

	static class NewsHolder {
		TextView title;
		TextView content;
	}
}
