/*
 * Wraps the tab host's update check as a Runnable so that it runs on the given handler's thread.
 * start posts this object; run later casts the stored context and calls checkUpdate.
 */
package com.lorlanix.deliva.community.utilities;

import android.content.Context;
import android.os.Handler;

import com.lorlanix.deliva.community.activity.TabFragmentActivity;

/**
 * Starts, through the handler, the tab host's check whether the restaurant data changed
 * (TabFragmentActivity.checkUpdate asks the server in the background and offers to reload).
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

	/**
	 * Posting returns at once; the check runs only when the handler's looper reaches it.
	 */
	public void start() {
		handler.post(this);
	}

	@Override
	public void run() {
		((TabFragmentActivity) context).checkUpdate();
	}

}
