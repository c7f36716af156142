/*
 * Stores three fixed values of a points restriction: an int percentage, a double amount and a
 * double rounding unit. The class only holds them and computes nothing from them.
 */
package com.lorlanix.deliva.community.model;

public class PointsRestrictionSetting {

	private int pctOnRemaining;
	private double amount;
	private double roundingUnit;

	public PointsRestrictionSetting(int pctOnRemaining, double amount, double roundingUnit) {
		this.pctOnRemaining = pctOnRemaining;
		this.amount = amount;
		this.roundingUnit = roundingUnit;
	}

	public int getPctOnRemaining() {
		return pctOnRemaining;
	}

	public double getAmount() {
		return amount;
	}

	public double getRoundingUnit() {
		return roundingUnit;
	}
}
