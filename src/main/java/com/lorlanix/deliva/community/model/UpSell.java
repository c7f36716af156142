/*
 * One up-sell offer for a restaurant: upSellId identifies the offer, upSellItemId the item it
 * adds, upSellOption its option text and upSellPrice its price, all fixed by the constructor.
 */
package com.lorlanix.deliva.community.model;

public class UpSell {

	private int upSellId;
	private String upSellOption;
	private int upSellItemId;
	private int restaurantId;
	/**
	 * A float. Adding it to double prices widens it along with its float rounding error.
	 */
	private float upSellPrice;

	public UpSell(int upSellId, String upSellOption, int upSellItemId, int restaurantId,
			float upSellPrice) {
		this.upSellId = upSellId;
		this.upSellOption = upSellOption;
		this.upSellItemId = upSellItemId;
		this.restaurantId = restaurantId;
		this.upSellPrice = upSellPrice;
	}

	public int getUpSellId() {
		return upSellId;
	}

	public String getUpSellOption() {
		return upSellOption;
	}

	public int getUpSellItemId() {
		return upSellItemId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public float getUpSellPrice() {
		return upSellPrice;
	}
}
