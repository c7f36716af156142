/*
 * Loads the text for one language from an asset file named after the language plus ".txt" into a
 * string map held by one shared instance, and answers lookups from that map. initialize must run
 * before setLanguage, because loading reads and writes the map through the shared instance and
 * would throw a NullPointerException if it were unset. getString needs no setup and falls back to
 * returning the key itself.
 */
package com.lorlanix.deliva.community.localization;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class AppLanguage {

	/**
	 * Set once by initialize; later initialize calls keep the first instance and its context.
	 */
	private static AppLanguage _instance;
	private HashMap<String, String> languageValue = new HashMap<String, String>();

	private Context _context;

	public AppLanguage(Context context) {
		_context = context;
	}

	public static void initialize(Context context) {
		if (_instance == null) {
			_instance = new AppLanguage(context);
		}
	}

	public HashMap<String, String> getLanguageValue() {
		return languageValue;
	}

	public void setLanguageValue(HashMap<String, String> languageValue) {
		this.languageValue = languageValue;
	}

	public static AppLanguage getInstance() {
		return _instance;
	}

	public void setLanguage(String language) {
		readLanguageFile(language);
	}

	private void readLanguageFile(String language) {
		final Properties properties = new Properties();
		InputStreamReader reader = null;

		// Clearing first means a failed load leaves an empty map, so every getString call then
		// returns its key.
		_instance.getLanguageValue().clear();

		try {
			reader = new InputStreamReader(_context.getAssets().open(
					language + ".txt"));
			// Properties reads key=value lines; values are copied into the map only after the
			// whole file parses.
			properties.load(reader);
			for (String key : properties.stringPropertyNames()) {
				String value = properties.getProperty(key);
				_instance.getLanguageValue().put(key, value);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the stored value with surrounding spaces trimmed, e.g. a stored " Menu " gives
	 * "Menu"; a missing key "menu_title" returns "menu_title" unchanged.
	 */
	public static String getString(String key) {
		if (_instance != null) {
			HashMap<String, String> langHashMap = _instance.getLanguageValue();
			String langValue = langHashMap.get(key);
			if (langValue != null) {
				return langValue.trim();
			}
		}
		return key;
	}
}
