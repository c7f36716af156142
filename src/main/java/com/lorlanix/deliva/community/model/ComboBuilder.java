/*
 * Holds six values set once in the constructor and read only through getters; id and
 * comboCategoryId are Strings while the other ids are ints.
 */
package com.lorlanix.deliva.community.model;

public class ComboBuilder {

	private String id;
	private int comboMenuItemId;
	private String comboCategoryId;
	private int menuItemId;
	private double price;
	private int restaurantId;

	/**
	 * Takes values in field order; comboMenuItemId, menuItemId and restaurantId are all ints, so a
	 * swap among them still compiles.
	 */
	public ComboBuilder(String id, int comboMenuItemId, String comboCategoryId,
			int menuItemId, double price, int restaurantId) {
		this.id = id;
		this.comboMenuItemId = comboMenuItemId;
		this.comboCategoryId = comboCategoryId;
		this.menuItemId = menuItemId;
		this.price = price;
		this.restaurantId = restaurantId;
	}

	public String getId() {
		return id;
	}

	public int getComboMenuItemId() {
		return comboMenuItemId;
	}

	public String getComboCategoryId() {
		return comboCategoryId;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public double getPrice() {
		return price;
	}

	public int getRestaurantId() {
		return restaurantId;
	}
}
