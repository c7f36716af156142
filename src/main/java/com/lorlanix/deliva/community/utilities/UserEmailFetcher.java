/*
 * Walks the device's accounts in the order AccountManager returns them. It returns the first
 * account name that matches the platform's e-mail pattern and skips names that are not addresses.
 */
package com.lorlanix.deliva.community.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

public class UserEmailFetcher {

	/**
	 * The e-mail address of the first device account named by one, or null when there is none.
	 */
	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
				return account.name;
		}
		return null;
	}

}
