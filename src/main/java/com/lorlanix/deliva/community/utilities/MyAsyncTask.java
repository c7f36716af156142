/*
 * Runs one form POST off the UI thread through JSONParser.executePOSTGetJSONObject and hands the
 * parsed reply to a callback. Callers construct the task, call setParam and setOnMyTaskComplete,
 * then execute it. onPreExecute may show a dialog, doInBackground performs the request, and
 * onPostExecute dismisses the dialog the task opened and calls the callback.
 */
package com.lorlanix.deliva.community.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends one request with form parameters and hands the JSON reply (null on failure) to the
 * listener on the UI thread.
 */
public class MyAsyncTask extends AsyncTask<Void, Void, JSONObject> {

	public interface OnMyTaskComplete {
		void setMyTaskComplete(JSONObject object);
	}

	private Context context;
	private String url;
	private ProgressDialog pd;
	private boolean isShowProgress;
	private boolean isDismissProgress;
	private String progressMessage;
	private List<NameValuePair> param;
	private OnMyTaskComplete onMyTaskComplete;
	private ProgressDialog ownDialog;

	/**
	 * @param method always "POST" (a form POST)
	 * @param pd the caller's dialog when one is up; the task then shows no dialog of its own
	 */
	public MyAsyncTask(Context context, String url, String method, ProgressDialog pd,
			boolean isShowProgress, boolean isDismissProgress, String progressMessage) {
		this.context = context;
		this.url = url;
		this.pd = pd;
		this.isShowProgress = isShowProgress;
		this.isDismissProgress = isDismissProgress;
		this.progressMessage = progressMessage;
	}

	public void setParam(List<NameValuePair> param) {
		this.param = param;
	}

	public void setOnMyTaskComplete(OnMyTaskComplete onMyTaskComplete) {
		this.onMyTaskComplete = onMyTaskComplete;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A caller's dialog that is already showing suppresses a second one. The task's own dialog
		// is indeterminate and not cancelable, so Back does not close it.
		if (isShowProgress && (pd == null || !pd.isShowing()))
			ownDialog = ProgressDialog.show(context, "", progressMessage, true, false);
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return JSONParser.executePOSTGetJSONObject(url, param);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Only the task's own dialog is dismissed; a dialog passed in as pd is left for the caller
		// to close.
		if (isDismissProgress && ownDialog != null)
			ownDialog.dismiss();
		// Called with no null check, so setOnMyTaskComplete must run before execute.
		onMyTaskComplete.setMyTaskComplete(result);
	}

}
