/*
 * The terms of one promo code (scope, type, amount, allowed uses, times used, expiry and active
 * flag), set once by the constructor and read through getters.
 */
package com.lorlanix.deliva.community.model;

public class PromosBenefit {

	private String promoCode;
	private String scope;
	private String type;
	/**
	 * numberUses is the allowed count and usedTimes the count already spent, so the remaining uses
	 * are their difference, e.g. 5 - 2 = 3.
	 */
	private int numberUses;
	private int usedTimes;
	private double amount;
	/**
	 * Kept as raw text. Nothing in this class parses or compares it as a date.
	 */
	private String expires;
	private boolean isActive;

	public PromosBenefit(String promoCode, String scope, String type, int numberUses,
			int usedTimes, double amount, String expires, boolean isActive) {
		this.promoCode = promoCode;
		this.scope = scope;
		this.type = type;
		this.numberUses = numberUses;
		this.usedTimes = usedTimes;
		this.amount = amount;
		this.expires = expires;
		this.isActive = isActive;
	}

	public String getScope() {
		return scope;
	}

	public String getType() {
		return type;
	}

	public int getNumberUses() {
		return numberUses;
	}

	public double getAmount() {
		return amount;
	}

	public String getExpires() {
		return expires;
	}
}
