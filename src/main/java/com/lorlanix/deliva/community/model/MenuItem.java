/*
 * Holds one menu item as a flat record: ids, a float price, text fields and many int flags, most
 * of them fixed by the 35-argument constructor. Only comment, isPopular, isFavorite, normalImage
 * and menuItemLanguages can change afterwards through setters. The last two are not constructor
 * parameters, so they stay null until their setters run.
 */
package com.lorlanix.deliva.community.model;

public class MenuItem {

	private int limitAmount;
	/**
	 * The is* flags are ints, not booleans, and are stored exactly as passed; no range is checked,
	 * so any int is kept.
	 */
	private int isOnOfferScreen;
	/**
	 * id and menuItemId are separate values from separate arguments; nothing here relates them.
	 */
	private int id;
	private String comment;
	private int isRecommended;
	private int isPopular;
	private int isFavorite;
	private int menuItemId;
	private int menuCategoryId;
	private int restaurantId;
	private int isActive;
	/**
	 * A float keeps about seven significant digits, so 123456.78 is stored as 123456.78125.
	 */
	private float price;
	/**
	 * Kept as the text given; nothing here parses it as a date.
	 */
	private String lastUpdatedDateTime;
	private int isAlcoholic;
	private int isMeat;
	private int isPork;
	private int isBeef;
	private int isSpicy;
	private int pricingFormat;
	private int isVegetarian;
	private int isOrganic;
	private int isGlutenFree;
	private String name;
	private String description;
	private int isDisableEOrdering;
	private int isNuts;
	private int isDairy;
	private int isHealthy;
	private int isSoy;
	private int isDiet;
	private int isSpecial;
	private int isShellfish;
	private int isEggs;
	private int isCombo;
	private int isAddOn;
	/**
	 * Not a constructor argument, so it is null on a fresh item until setNormalImage runs; the
	 * same holds for menuItemLanguages.
	 */
	private String normalImage;
	/**
	 * A single String, not a list of MenuItemLanguage objects; this class does not decide how it
	 * is encoded.
	 */
	private String menuItemLanguages;

	/**
	 * Arguments must follow this exact order; with dozens of int flags in a row, a swapped pair
	 * compiles and silently puts values into the wrong fields.
	 */
	public MenuItem(int limitAmount, int isOnOfferScreen, int id, String comment,
			int isRecommended, int isPopular, int isFavorite, int menuItemId, int menuCategoryId,
			int restaurantId, int isActive, float price, String lastUpdatedDateTime,
			int isAlcoholic, int isMeat, int isPork, int isBeef, int isSpicy, int pricingFormat,
			int isVegetarian, int isOrganic, int isGlutenFree, String name, String description,
			int isDisableEOrdering, int isNuts, int isDairy, int isHealthy, int isSoy, int isDiet,
			int isSpecial, int isShellfish, int isEggs, int isCombo, int isAddOn) {
		this.limitAmount = limitAmount;
		this.isOnOfferScreen = isOnOfferScreen;
		this.id = id;
		this.comment = comment;
		this.isRecommended = isRecommended;
		this.isPopular = isPopular;
		this.isFavorite = isFavorite;
		this.menuItemId = menuItemId;
		this.menuCategoryId = menuCategoryId;
		this.restaurantId = restaurantId;
		this.isActive = isActive;
		this.price = price;
		this.lastUpdatedDateTime = lastUpdatedDateTime;
		this.isAlcoholic = isAlcoholic;
		this.isMeat = isMeat;
		this.isPork = isPork;
		this.isBeef = isBeef;
		this.isSpicy = isSpicy;
		this.pricingFormat = pricingFormat;
		this.isVegetarian = isVegetarian;
		this.isOrganic = isOrganic;
		this.isGlutenFree = isGlutenFree;
		this.name = name;
		this.description = description;
		this.isDisableEOrdering = isDisableEOrdering;
		this.isNuts = isNuts;
		this.isDairy = isDairy;
		this.isHealthy = isHealthy;
		this.isSoy = isSoy;
		this.isDiet = isDiet;
		this.isSpecial = isSpecial;
		this.isShellfish = isShellfish;
		this.isEggs = isEggs;
		this.isCombo = isCombo;
		this.isAddOn = isAddOn;
	}

	public int getLimitAmount() {
		return limitAmount;
	}

	public int getIsOnOfferScreen() {
		return isOnOfferScreen;
	}

	public int getId() {
		return id;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * The setters for comment, isPopular and isFavorite let these three constructor values change
	 * after construction, while the others stay fixed.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getIsRecommended() {
		return isRecommended;
	}

	public int getIsPopular() {
		return isPopular;
	}

	public void setIsPopular(int isPopular) {
		this.isPopular = isPopular;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public int getMenuCategoryId() {
		return menuCategoryId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public int getIsActive() {
		return isActive;
	}

	public float getPrice() {
		return price;
	}

	public String getLastUpdatedDateTime() {
		return lastUpdatedDateTime;
	}

	public int getIsAlcoholic() {
		return isAlcoholic;
	}

	public int getIsMeat() {
		return isMeat;
	}

	public int getIsPork() {
		return isPork;
	}

	public int getIsBeef() {
		return isBeef;
	}

	public int getIsSpicy() {
		return isSpicy;
	}

	public int getPricingFormat() {
		return pricingFormat;
	}

	public int getIsVegetarian() {
		return isVegetarian;
	}

	public int getIsOrganic() {
		return isOrganic;
	}

	public int getIsGlutenFree() {
		return isGlutenFree;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getIsDisableEOrdering() {
		return isDisableEOrdering;
	}

	public int getIsNuts() {
		return isNuts;
	}

	public int getIsDairy() {
		return isDairy;
	}

	public int getIsHealthy() {
		return isHealthy;
	}

	public int getIsSoy() {
		return isSoy;
	}

	public int getIsDiet() {
		return isDiet;
	}

	public int getIsSpecial() {
		return isSpecial;
	}

	public int getIsShellfish() {
		return isShellfish;
	}

	public int getIsEggs() {
		return isEggs;
	}

	public int getIsCombo() {
		return isCombo;
	}

	public int getIsAddOn() {
		return isAddOn;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public String getMenuItemLanguages() {
		return menuItemLanguages;
	}

	public void setMenuItemLanguages(String menuItemLanguages) {
		this.menuItemLanguages = menuItemLanguages;
	}
}
