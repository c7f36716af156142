/*
 * Base activity that, when created, removes the title bar, opens the private shared preferences
 * into a static field, applies the saved app language and sets the mail host properties.
 * Subclasses then use its progress dialog, alert dialog, local broadcast and dp conversion
 * helpers. Subclasses must call super.onCreate before touching prefs or showing text, because the
 * preferences and locale are set there.
 */
package com.lorlanix.deliva.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the activities outside the tab host; MyFragmentActivity holds the same helpers for the
 * tab host.
 */
public class MyActivity extends Activity {

	/**
	 * Static, so every activity and fragment shares one handle; each activity creation assigns it
	 * again, and it is null until the first one.
	 */
	public static SharedPreferences prefs;

	/**
	 * Holds at most one dialog: showProgressDialog does nothing while one is showing, and
	 * dismissProgressDialog clears the field so the next call creates a new one.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which subclasses call only after
		// this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("com.lorlanix.deliva.DelivaPrefs",
				MODE_PRIVATE);
		int appLangId = prefs.getInt("CommunityAppLanguageId", 0);
		HashMap<Integer, String> countries = AppInstance.getInstance()
				.getCountries();
		// The saved language id must be a key of AppInstance's countries map, whose values hold
		// the locale code before "###"; get returns null for an unknown id and the split would
		// then throw.
		String locale = countries.get(appLangId).split("###")[0];
		setAppLanguageId(locale);

		// The mail host is a setting; GMailSender, which gets no Context, reads it from here.
		System.setProperty("mail.smtp.host", getString(R.string.smtp_host));
		System.setProperty("mail.smtp.port", getString(R.string.smtp_port));
	}

	public void showProgressDialog(String msg) {
		if (pd == null)
			pd = ProgressDialog.show(this, "", msg, true, false);
	}

	public void dismissProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	public void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
	}

	public void setAppLanguageId(String locale) {
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		Configuration conf = getBaseContext().getResources().getConfiguration();
		// The two Chinese codes map to the Locale constants that carry a region; any other code
		// becomes a language-only Locale, e.g. "fr" gives new Locale("fr").
		if (locale.equals("zh_TW")) {
			conf.locale = Locale.TRADITIONAL_CHINESE;
		} else if (locale.equals("zh_CN")) {
			conf.locale = Locale.SIMPLIFIED_CHINESE;
		} else {
			conf.locale = new Locale(locale);
		}
		getBaseContext().getResources().updateConfiguration(conf, dm);
	}

	/**
	 * Sends a "MESSAGE_RECEIVED_ACTION"-style broadcast inside the app; receivers read the extras
	 * "MESSAGE_EXTRA" and "MESSAGE_UPDATE".
	 */
	public static void sendLocalBroadcast(Context context, String action,
			String messageExtra, String messageUpdate) {
		Intent intent = new Intent(action);
		intent.putExtra("MESSAGE_EXTRA", messageExtra);
		intent.putExtra("MESSAGE_UPDATE", messageUpdate);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	protected int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Scales by xdpi over the 160-dpi baseline, e.g. 10 dp at an xdpi of 320 gives round(10 *
		// 2.0) = 20 px.
		int px = Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
}
