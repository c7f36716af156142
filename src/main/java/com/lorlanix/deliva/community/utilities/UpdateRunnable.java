package com.lorlanix.deliva.community.utilities;

import android.content.Context;
import android.os.Handler;

import com.lorlanix.deliva.community.activity.TabFragmentActivity;

/**
 * Asks the server, on the UI thread, whether the restaurant data changed; the tab host then offers
 * to reload it.
 */
public class UpdateRunnable implements Runnable {

	private Context context;
	private Handler handler;

	/**
	 * @param context the TabFragmentActivity
	 */
	public UpdateRunnable(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void start() {
		handler.post(this);
	}

	@Override
	public void run() {
		((TabFragmentActivity) context).checkUpdate();
	}

}
