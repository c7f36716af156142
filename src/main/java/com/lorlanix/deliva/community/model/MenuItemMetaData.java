/*
 * Holds a menu item's normal and highlight image Strings with its restaurant id and last update
 * time, all set once in the constructor.
 */
package com.lorlanix.deliva.community.model;

public class MenuItemMetaData {

	private int menuItemId;
	private String normalImage;
	private int restaurantId;
	private String highlightImage;
	private String lastUpdatedDateTime;

	/**
	 * Strings are stored as given, with no null or format check; MenuItem keeps its own settable
	 * normalImage, and nothing here links the two.
	 */
	public MenuItemMetaData(int menuItemId, String normalImage, int restaurantId,
			String highlightImage, String lastUpdatedDateTime) {
		this.menuItemId = menuItemId;
		this.normalImage = normalImage;
		this.restaurantId = restaurantId;
		this.highlightImage = highlightImage;
		this.lastUpdatedDateTime = lastUpdatedDateTime;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public String getHighlightImage() {
		return highlightImage;
	}

	public String getLastUpdatedDateTime() {
		return lastUpdatedDateTime;
	}
}
