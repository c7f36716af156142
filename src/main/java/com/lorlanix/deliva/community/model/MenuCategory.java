/*
 * Plain holder for one menu category: its row id, menu and category ids, restaurant and parent
 * category ids, a type, a name, int flags for root, active, visible and disabled e-ordering, a
 * last-updated string, a price format and a float price, plus an image name. Categories can be
 * linked to one another through parentCategoryId, though this class does no lookup or nesting
 * itself.
 */
package com.lorlanix.deliva.community.model;

public class MenuCategory {

	/**
	 * id, menuId and menuCategoryId are three separate ids and are not derived from each other.
	 */
	private int id;
	private int menuId;
	private int menuCategoryId;
	private int restaurantId;
	/**
	 * Holds another category's id; this class does not check that the parent exists.
	 */
	private int parentCategoryId;
	private int menuCategoryType;
	/**
	 * Not a constructor argument, so after the full constructor it stays null until setNormalImage
	 * is called.
	 */
	private String normalImage;
	private String name;
	private int isRootCategory;
	private int isActive;
	private String lastUpdatedDateTime;
	/**
	 * Stored next to price with no formatting applied here.
	 */
	private int priceFormat;
	/**
	 * A float, so values such as 2.10 are kept only approximately and may show rounding when
	 * printed.
	 */
	private float price;
	private int isVisible;
	/**
	 * Like the other flags here, an int and not a boolean.
	 */
	private int isDisableEOrdering;

	public MenuCategory() {
	}

	/**
	 * Fourteen arguments in a fixed order, with normalImage left out; a positional mix-up between
	 * the many int arguments is not caught by the compiler.
	 */
	public MenuCategory(int id, int menuId, int menuCategoryId,
			int restaurantId, int parentCategoryId, int menuCategoryType,
			String name, int isRootCategory, int isActive,
			String lastUpdatedDateTime, int priceFormat, float price,
			int isVisible, int isDisableEOrdering) {
		this.id = id;
		this.menuId = menuId;
		this.menuCategoryId = menuCategoryId;
		this.restaurantId = restaurantId;
		this.parentCategoryId = parentCategoryId;
		this.menuCategoryType = menuCategoryType;
		this.name = name;
		this.isRootCategory = isRootCategory;
		this.isActive = isActive;
		this.lastUpdatedDateTime = lastUpdatedDateTime;
		this.priceFormat = priceFormat;
		this.price = price;
		this.isVisible = isVisible;
		this.isDisableEOrdering = isDisableEOrdering;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public int getMenuCategoryId() {
		return menuCategoryId;
	}

	public void setMenuCategoryId(int menuCategoryId) {
		this.menuCategoryId = menuCategoryId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public int getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(int parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

	public int getMenuCategoryType() {
		return menuCategoryType;
	}

	public void setMenuCategoryType(int menuCategoryType) {
		this.menuCategoryType = menuCategoryType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsRootCategory() {
		return isRootCategory;
	}

	public void setIsRootCategory(int isRootCategory) {
		this.isRootCategory = isRootCategory;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public String getLastUpdatedDateTime() {
		return lastUpdatedDateTime;
	}

	public void setLastUpdatedDateTime(String lastUpdatedDateTime) {
		this.lastUpdatedDateTime = lastUpdatedDateTime;
	}

	public int getPriceFormat() {
		return priceFormat;
	}

	public void setPriceFormat(int priceFormat) {
		this.priceFormat = priceFormat;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(int isVisible) {
		this.isVisible = isVisible;
	}

	public int getIsDisableEOrdering() {
		return isDisableEOrdering;
	}

	public void setIsDisableEOrdering(int isDisableEOrdering) {
		this.isDisableEOrdering = isDisableEOrdering;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}
}
