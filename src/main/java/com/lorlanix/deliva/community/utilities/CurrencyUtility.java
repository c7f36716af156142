/*
 * Turns a number into display text. formatCurrency prefixes the stored symbol, and
 * formatCurrencyWithNoSymbol applies the stored decimal count with US grouping.
 */
package com.lorlanix.deliva.community.utilities;

import android.content.Context;

import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;

import java.util.Locale;

/**
 * Formats amounts with the community's currency symbol and number of decimals, which
 * SelectLanguageActivity stores as CommunityCurrencySymbol and CommunityNumberDecimal.
 */
public class CurrencyUtility {

	/**
	 * The symbol comes first, e.g. "$12,000.00": callers split the text after the symbol.
	 */
	public static String formatCurrency(Context context, double amount) {
		String symbol = context.getSharedPreferences("com.lorlanix.deliva.DelivaPrefs",
				Context.MODE_PRIVATE).getString("CommunityCurrencySymbol", "");
		return symbol + formatCurrencyWithNoSymbol(amount);
	}

	public static String formatCurrencyWithNoSymbol(double amount) {
		// Uses MyActivity.prefs when it is set, otherwise MyFragmentActivity.prefs, so at least
		// one must be non-null. Without a stored value it uses 2 decimals.
		int decimals = (MyActivity.prefs != null ? MyActivity.prefs : MyFragmentActivity.prefs)
				.getInt("CommunityNumberDecimal", 2);
		// Locale.US fixes comma grouping and a dot decimal point on any device, e.g. 1234.567 with
		// 2 decimals gives "1,234.57" and 12000 with 0 gives "12,000".
		return String.format(Locale.US, "%,." + decimals + "f", amount);
	}

}
