/*
 * One line of a cart or order. It carries restaurant, category, item and offer ids, price,
 * quantity, promotion data and a note, all fixed by a 20-argument constructor. Price, quantity,
 * offer and note can be edited afterwards. The display fields (item name, image, description,
 * declined flag) are not constructor arguments and stay null or false until their setters run.
 */
package com.lorlanix.deliva.community.model;

public class OrderDetails {

	private int restaurantId;
	/**
	 * isUpSell, isSavedOrder and isPreviousOrder are ints, not booleans, so callers compare them
	 * with numbers. This class only stores the values.
	 */
	private int isUpSell;
	private String addedTime;
	private int isSavedOrder;
	private int isPreviousOrder;
	private int pricingFormat;
	private int offerId;
	private int subMenuItemId;
	private String subItems;
	private int categoryId;
	private int orderId;
	private int orderDetailId;
	private int itemId;
	/**
	 * No line total is stored. A caller that needs one multiplies price by quantity, e.g. 2.5 × 3
	 * = 7.5, so a setPrice or setQuantity call changes that product without touching anything
	 * else.
	 */
	private double price;
	private int quantity;
	private String promotionType;
	private int discount;
	private int freeItemId;
	private int freeFromItemId;
	private String note;
	private String itemName;
	private boolean isDeclined;
	private String normalImage;
	private String description;

	/**
	 * Many adjacent int parameters (offerId, subMenuItemId, categoryId, orderId, orderDetailId,
	 * itemId, then freeItemId and freeFromItemId) mean a swap compiles silently, so keep call
	 * sites in this exact order.
	 */
	public OrderDetails(int restaurantId, int isUpSell, String addedTime, int isSavedOrder,
			int isPreviousOrder, int pricingFormat, int offerId, int subMenuItemId,
			String subItems, int categoryId, int orderId, int orderDetailId, int itemId,
			double price, int quantity, String promotionType, int discount, int freeItemId,
			int freeFromItemId, String note) {
		this.restaurantId = restaurantId;
		this.isUpSell = isUpSell;
		this.addedTime = addedTime;
		this.isSavedOrder = isSavedOrder;
		this.isPreviousOrder = isPreviousOrder;
		this.pricingFormat = pricingFormat;
		this.offerId = offerId;
		this.subMenuItemId = subMenuItemId;
		this.subItems = subItems;
		this.categoryId = categoryId;
		this.orderId = orderId;
		this.orderDetailId = orderDetailId;
		this.itemId = itemId;
		this.price = price;
		this.quantity = quantity;
		this.promotionType = promotionType;
		this.discount = discount;
		this.freeItemId = freeItemId;
		this.freeFromItemId = freeFromItemId;
		this.note = note;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public int getIsUpSell() {
		return isUpSell;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public int getIsSavedOrder() {
		return isSavedOrder;
	}

	public int getIsPreviousOrder() {
		return isPreviousOrder;
	}

	public int getPricingFormat() {
		return pricingFormat;
	}

	public int getOfferId() {
		return offerId;
	}

	/**
	 * offerId, price, quantity and note have setters, so a line can be edited in place rather than
	 * rebuilt through the constructor.
	 */
	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}

	public int getSubMenuItemId() {
		return subMenuItemId;
	}

	public String getSubItems() {
		return subItems;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getOrderDetailId() {
		return orderDetailId;
	}

	public int getItemId() {
		return itemId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getPromotionType() {
		return promotionType;
	}

	public int getDiscount() {
		return discount;
	}

	public int getFreeItemId() {
		return freeItemId;
	}

	public int getFreeFromItemId() {
		return freeFromItemId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public boolean isDeclined() {
		return isDeclined;
	}

	public void setDeclined(boolean isDeclined) {
		this.isDeclined = isDeclined;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
