/*
 * Bundles one restaurant's settings, fixed at construction. They cover display options, opening
 * hours as plain strings and as String-keyed maps, currency symbol and decimal count, average
 * delivery and cooking times, the last-update text, minimum order and delivery fee. Getters expose
 * the type, currency symbol, last update, minimum order, delivery fee and last order time.
 */
package com.lorlanix.deliva.community.model;

import java.util.HashMap;

public class RestaurantGeneralFeatures {

	private int restaurantId;
	private boolean useImageForMenuItem;
	private String pageLogo;
	private int discount;
	private boolean inHouseDining;
	private boolean ownDeliveries;
	private int timeZone;
	private int delivaType;
	private String currentVersion;
	private String businessHoursOpening;
	private String businessHoursClosing;
	private int lastOrderTime;
	private String currencySymbol;
	private String discountFrom;
	private String discountTo;
	private int numberOfDecimal;
	private int avgDeliveryTime;
	private int avgCookedTime;
	private String lastUpdate;
	private int countryId;
	/**
	 * minOrder and deliveryFee are floats, while Order keeps its delivery fee as a double. Mixing
	 * them widens the float, e.g. 1.1f becomes 1.100000023841858, so compare with a tolerance
	 * rather than ==.
	 */
	private float minOrder;
	private float deliveryFee;
	/**
	 * Both HashMaps are stored by reference without a copy, so a caller that later edits its map
	 * changes what this object holds.
	 */
	private HashMap<String, String> businessHours;
	private HashMap<String, String> businessHoursCommunity;
	private String businessHoursEmployer;
	private String restaurantAddress;
	private String categoryDescription;
	private String phone1;

	/**
	 * Twenty-eight positional arguments with long runs of Strings and ints. Swapping two of them
	 * compiles, so pass them in exactly this order.
	 */
	public RestaurantGeneralFeatures(int restaurantId, boolean useImageForMenuItem,
			String pageLogo, int discount, boolean inHouseDining, boolean ownDeliveries,
			int timeZone, int delivaType, String currentVersion, String businessHoursOpening,
			String businessHoursClosing, int lastOrderTime, String currencySymbol,
			String discountFrom, String discountTo, int numberOfDecimal, int avgDeliveryTime,
			int avgCookedTime, String lastUpdate, int countryId, float minOrder,
			float deliveryFee, HashMap<String, String> businessHours,
			HashMap<String, String> businessHoursCommunity, String businessHoursEmployer,
			String restaurantAddress, String categoryDescription, String phone1) {
		this.restaurantId = restaurantId;
		this.useImageForMenuItem = useImageForMenuItem;
		this.pageLogo = pageLogo;
		this.discount = discount;
		this.inHouseDining = inHouseDining;
		this.ownDeliveries = ownDeliveries;
		this.timeZone = timeZone;
		this.delivaType = delivaType;
		this.currentVersion = currentVersion;
		this.businessHoursOpening = businessHoursOpening;
		this.businessHoursClosing = businessHoursClosing;
		this.lastOrderTime = lastOrderTime;
		this.currencySymbol = currencySymbol;
		this.discountFrom = discountFrom;
		this.discountTo = discountTo;
		this.numberOfDecimal = numberOfDecimal;
		this.avgDeliveryTime = avgDeliveryTime;
		this.avgCookedTime = avgCookedTime;
		this.lastUpdate = lastUpdate;
		this.countryId = countryId;
		this.minOrder = minOrder;
		this.deliveryFee = deliveryFee;
		this.businessHours = businessHours;
		this.businessHoursCommunity = businessHoursCommunity;
		this.businessHoursEmployer = businessHoursEmployer;
		this.restaurantAddress = restaurantAddress;
		this.categoryDescription = categoryDescription;
		this.phone1 = phone1;
	}

	public int getDelivaType() {
		return delivaType;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public float getMinOrder() {
		return minOrder;
	}

	public float getDeliveryFee() {
		return deliveryFee;
	}

	/**
	 * Returns the stored int as is; this class does not convert it to a time.
	 */
	public int getLastOrderTime() {
		return lastOrderTime;
	}
}
