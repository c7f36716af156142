/*
 * Describes one app language by numeric id, code and display name, all set in the constructor.
 */
package com.lorlanix.deliva.community.model;

public class LanguageItem {

	private int languageId;
	private String languageCode;
	private String name;

	/**
	 * languageId and languageCode are stored independently; nothing here checks that they agree.
	 */
	public LanguageItem(int languageId, String languageCode, String name) {
		this.languageId = languageId;
		this.languageCode = languageCode;
		this.name = name;
	}

	public int getLanguageId() {
		return languageId;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getName() {
		return name;
	}
}
