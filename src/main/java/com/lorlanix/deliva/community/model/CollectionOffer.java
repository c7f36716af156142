/*
 * Holds one collection offer as a fixed record: the eleven-argument constructor sets every field
 * once, and getters read them back with no setters.
 */
package com.lorlanix.deliva.community.model;

public class CollectionOffer {

	private int limitAmount;
	private int restaurantId;
	/**
	 * getImageData hands out this same array, so a caller that changes its bytes changes the
	 * offer's data too.
	 */
	private byte[] imageData;
	private String image;
	private int collectionOfferId;
	private int offerId;
	private String name;
	private int id;
	private int isActive;
	private int itemId;
	private int discount;

	/**
	 * Arguments follow field order; the run of ints from collectionOfferId to discount can be
	 * swapped without a compile error.
	 */
	public CollectionOffer(int limitAmount, int restaurantId, byte[] imageData,
			String image, int collectionOfferId, int offerId, String name, int id, int isActive,
			int itemId, int discount) {
		this.limitAmount = limitAmount;
		this.restaurantId = restaurantId;
		this.imageData = imageData;
		this.image = image;
		this.collectionOfferId = collectionOfferId;
		this.offerId = offerId;
		this.name = name;
		this.id = id;
		this.isActive = isActive;
		this.itemId = itemId;
		this.discount = discount;
	}

	public int getLimitAmount() {
		return limitAmount;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public String getImage() {
		return image;
	}

	public int getCollectionOfferId() {
		return collectionOfferId;
	}

	public int getOfferId() {
		return offerId;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getIsActive() {
		return isActive;
	}

	public int getItemId() {
		return itemId;
	}

	public int getDiscount() {
		return discount;
	}
}
