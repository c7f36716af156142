/*
 * Plain holder describing one restaurant within a community: photo and category text, a
 * business-hours string, several ids (its own, community, restaurant, menu, zone) and three int
 * flags. Callers either pass all twelve values to the full constructor or start from the empty one
 * and use setters; nothing is validated or derived.
 */
package com.lorlanix.deliva.community.model;

public class CommunityRestaurants {
	
	private String photo;
	private String categoryDescription;
	/**
	 * Business hours are kept as one unparsed string; any interpretation happens in the code that
	 * reads it.
	 */
	private String businessHoursCommunity;
	private int id;
	private int communityId;
	private int restaurantId;
	private int menuId;
	private String customMenuName;
	/**
	 * The supermarket, busy and other-supermarket flags are ints, not booleans, so they are
	 * compared numerically.
	 */
	private int isSupermarket;
	private int zoneId;
	private int isBusy;
	private int isOtherSupermarket;

	public CommunityRestaurants() {
	}

	/**
	 * Argument order differs from a simple id-first layout: three strings come first, then the
	 * ids, with the custom menu name between menuId and the flags, so positional calls must match
	 * exactly.
	 */
	public CommunityRestaurants(String photo, String categoryDescription,
			String businessHoursCommunity, int id, int communityId,
			int restaurantId, int menuId, String customMenuName,
			int isSupermarket, int zoneId, int isBusy, int isOtherSupermarket) {
		this.photo = photo;
		this.categoryDescription = categoryDescription;
		this.businessHoursCommunity = businessHoursCommunity;
		this.id = id;
		this.communityId = communityId;
		this.restaurantId = restaurantId;
		this.menuId = menuId;
		this.customMenuName = customMenuName;
		this.isSupermarket = isSupermarket;
		this.zoneId = zoneId;
		this.isBusy = isBusy;
		this.isOtherSupermarket = isOtherSupermarket;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public String getBusinessHoursCommunity() {
		return businessHoursCommunity;
	}

	public void setBusinessHoursCommunity(String businessHoursCommunity) {
		this.businessHoursCommunity = businessHoursCommunity;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getCustomMenuName() {
		return customMenuName;
	}

	public void setCustomMenuName(String customMenuName) {
		this.customMenuName = customMenuName;
	}

	public int getIsSupermarket() {
		return isSupermarket;
	}

	public void setIsSupermarket(int isSupermarket) {
		this.isSupermarket = isSupermarket;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public int getIsBusy() {
		return isBusy;
	}

	public void setIsBusy(int isBusy) {
		this.isBusy = isBusy;
	}

	public int getIsOtherSupermarket() {
		return isOtherSupermarket;
	}

	public void setIsOtherSupermarket(int isOtherSupermarket) {
		this.isOtherSupermarket = isOtherSupermarket;
	}

}
