/*
 * Plain holder for a menu category's image data: the category id, a normal and a highlight image
 * name, a last-sync value and a restaurant id. Nothing is computed or validated.
 */
package com.lorlanix.deliva.community.model;

public class MenuCategoryMetaData {
	private int menuCategoryId;
	private String normalImage;
	/**
	 * Kept apart from normalImage; each image name is set on its own.
	 */
	private String highlightImage;
	/**
	 * Held as an int, unlike the string timestamps in the other category classes; its unit is set
	 * by callers.
	 */
	private int lastSyncDate;
	private int restaurantId;

	public MenuCategoryMetaData() {
	}

	public MenuCategoryMetaData(int menuCategoryId, String normalImage,
			String highlightImage, int lastSyncDate, int restaurantId) {
		this.menuCategoryId = menuCategoryId;
		this.normalImage = normalImage;
		this.highlightImage = highlightImage;
		this.lastSyncDate = lastSyncDate;
		this.restaurantId = restaurantId;
	}

	public int getMenuCategoryId() {
		return menuCategoryId;
	}

	public void setMenuCategoryId(int menuCategoryId) {
		this.menuCategoryId = menuCategoryId;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public String getHighlightImage() {
		return highlightImage;
	}

	public void setHighlightImage(String highlightImage) {
		this.highlightImage = highlightImage;
	}

	public int getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(int lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

}
