/*
 * Holds a menu item's name and description for one app language id, along with the admin user id,
 * a completion flag and the last update time, all fixed at construction.
 */
package com.lorlanix.deliva.community.model;

public class MenuItemLanguage {

	private int menuItemLanguageId;
	private int adminUserId;
	private int appLanguageId;
	private int menuItemId;
	private String name;
	private String description;
	/**
	 * An int flag kept as given; no range is checked.
	 */
	private int isLangCompleted;
	private String lastUpdatedDateTime;

	/**
	 * appLanguageId and menuItemId are adjacent ints, so passing them in swapped order still
	 * compiles.
	 */
	public MenuItemLanguage(int menuItemLanguageId, int adminUserId, int appLanguageId,
			int menuItemId, String name, String description, int isLangCompleted,
			String lastUpdatedDateTime) {
		this.menuItemLanguageId = menuItemLanguageId;
		this.adminUserId = adminUserId;
		this.appLanguageId = appLanguageId;
		this.menuItemId = menuItemId;
		this.name = name;
		this.description = description;
		this.isLangCompleted = isLangCompleted;
		this.lastUpdatedDateTime = lastUpdatedDateTime;
	}

	public int getAdminUserId() {
		return adminUserId;
	}

	public int getAppLanguageId() {
		return appLanguageId;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getIsLangCompleted() {
		return isLangCompleted;
	}

	public String getLastUpdatedDateTime() {
		return lastUpdatedDateTime;
	}
}
