/*
 * Serializable value holder for one combo category row: an id plus the menu item, restaurant and
 * language ids it belongs to, a description and a multi-choice flag. It holds no logic, so callers
 * fill it through the full constructor or the setters and read it back unchanged.
 */
package com.lorlanix.deliva.community.model;

import java.io.Serializable;

public class ComboCategory implements Serializable{
	/**
	 * Fixed stream version for Java serialization; changing it makes previously serialized
	 * ComboCategory data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as a String, unlike the integer ids alongside it.
	 */
	private String id;
	private int appLanguageId;
	private String description;
	/**
	 * Stored as an int rather than a boolean, so callers compare it numerically.
	 */
	private int isMultiChoice;
	private int menuItemId;
	private int restaurantId;

	public ComboCategory() {
	}

	public ComboCategory(String id, int appLanguageId, String description,
			int isMultiChoice, int menuItemId, int restaurantId) {
		this.id = id;
		this.appLanguageId = appLanguageId;
		this.description = description;
		this.isMultiChoice = isMultiChoice;
		this.menuItemId = menuItemId;
		this.restaurantId = restaurantId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAppLanguageId() {
		return appLanguageId;
	}

	public void setAppLanguageId(int appLanguageId) {
		this.appLanguageId = appLanguageId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsMultiChoice() {
		return isMultiChoice;
	}

	public void setIsMultiChoice(int isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(int menuItemId) {
		this.menuItemId = menuItemId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

}
