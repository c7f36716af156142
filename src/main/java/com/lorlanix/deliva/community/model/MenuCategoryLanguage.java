/*
 * Plain holder for one translated category name, tying a menu category id and a language id to
 * that name, together with its own row id, a completion flag and a last-updated string. It has no
 * behaviour; the full constructor and setters store values unchanged.
 */
package com.lorlanix.deliva.community.model;

public class MenuCategoryLanguage {
	private int menuCategoryLanguageId;
	/**
	 * Matches a category by id only; nothing here checks that the category exists.
	 */
	private int menuCategoryId;
	private int appLanguageId;
	private String menuCategoryName;
	/**
	 * An int flag rather than a boolean.
	 */
	private int isLangCompleted;
	/**
	 * Kept as text; no date parsing is done here.
	 */
	private String lastUpdatedDateTime;

	public MenuCategoryLanguage() {
	}

	/**
	 * Argument order puts the row id first, then the category and language ids, then the name, so
	 * calls must follow it.
	 */
	public MenuCategoryLanguage(int menuCategoryLanguageId,
			int menuCategoryId, int appLanguageId, String menuCategoryName,
			int isLangCompleted, String lastUpdatedDateTime) {
		this.menuCategoryLanguageId = menuCategoryLanguageId;
		this.menuCategoryId = menuCategoryId;
		this.appLanguageId = appLanguageId;
		this.menuCategoryName = menuCategoryName;
		this.isLangCompleted = isLangCompleted;
		this.lastUpdatedDateTime = lastUpdatedDateTime;
	}

	public int getMenuCategoryLanguageId() {
		return menuCategoryLanguageId;
	}

	public void setMenuCategoryLanguageId(int menuCategoryLanguageId) {
		this.menuCategoryLanguageId = menuCategoryLanguageId;
	}

	public int getMenuCategoryId() {
		return menuCategoryId;
	}

	public void setMenuCategoryId(int menuCategoryId) {
		this.menuCategoryId = menuCategoryId;
	}

	public int getAppLanguageId() {
		return appLanguageId;
	}

	public void setAppLanguageId(int appLanguageId) {
		this.appLanguageId = appLanguageId;
	}

	public String getMenuCategoryName() {
		return menuCategoryName;
	}

	public void setMenuCategoryName(String menuCategoryName) {
		this.menuCategoryName = menuCategoryName;
	}

	public int getIsLangCompleted() {
		return isLangCompleted;
	}

	public void setIsLangCompleted(int isLangCompleted) {
		this.isLangCompleted = isLangCompleted;
	}

	public String getLastUpdatedDateTime() {
		return lastUpdatedDateTime;
	}

	public void setLastUpdatedDateTime(String lastUpdatedDateTime) {
		this.lastUpdatedDateTime = lastUpdatedDateTime;
	}
}
