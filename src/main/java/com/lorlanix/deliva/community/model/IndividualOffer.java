/*
 * Plain holder for one offer row: a limit amount, an image both as raw bytes and as a string, an
 * active flag, offer and item ids, a discount number with a string discount type, and restaurant
 * and collection-offer ids. Nothing is computed or checked; the full constructor and setters store
 * values as given.
 */
package com.lorlanix.deliva.community.model;

public class IndividualOffer {

	private int limitAmount;
	/**
	 * The constructor, getter and setter pass this array by reference, so a change made through
	 * any of them is seen by all holders of the same array.
	 */
	private byte[] imageData;
	/**
	 * Independent of imageData; setting one leaves the other unchanged.
	 */
	private String image;
	private int isActive;
	private int offerId;
	/**
	 * itemDiscountId and itemBuyId are two distinct item ids kept side by side.
	 */
	private int itemDiscountId;
	private int itemBuyId;
	/**
	 * An int amount whose meaning depends on discountType, which this class does not interpret.
	 */
	private int discountNumber;
	private String discountType;
	private int restaurantId;
	private int collectionOfferId;

	public IndividualOffer() {
	}

	/**
	 * Positional order starts with limitAmount and the two image fields before the ids, so callers
	 * must match it exactly.
	 */
	public IndividualOffer(int limitAmount, byte[] imageData, String image,
			int isActive, int offerId, int itemDiscountId, int itemBuyId,
			int discountNumber, String discountType, int restaurantId,
			int collectionOfferId) {
		this.limitAmount = limitAmount;
		this.imageData = imageData;
		this.image = image;
		this.isActive = isActive;
		this.offerId = offerId;
		this.itemDiscountId = itemDiscountId;
		this.itemBuyId = itemBuyId;
		this.discountNumber = discountNumber;
		this.discountType = discountType;
		this.restaurantId = restaurantId;
		this.collectionOfferId = collectionOfferId;
	}

	public int getLimitAmount() {
		return limitAmount;
	}

	public void setLimitAmount(int limitAmount) {
		this.limitAmount = limitAmount;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public int getOfferId() {
		return offerId;
	}

	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}

	public int getItemDiscountId() {
		return itemDiscountId;
	}

	public void setItemDiscountId(int itemDiscountId) {
		this.itemDiscountId = itemDiscountId;
	}

	public int getItemBuyId() {
		return itemBuyId;
	}

	public void setItemBuyId(int itemBuyId) {
		this.itemBuyId = itemBuyId;
	}

	public int getDiscountNumber() {
		return discountNumber;
	}

	public void setDiscountNumber(int discountNumber) {
		this.discountNumber = discountNumber;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public int getCollectionOfferId() {
		return collectionOfferId;
	}

	public void setCollectionOfferId(int collectionOfferId) {
		this.collectionOfferId = collectionOfferId;
	}

}
