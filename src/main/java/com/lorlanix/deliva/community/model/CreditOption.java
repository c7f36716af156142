/*
 * One purchasable credit bundle: the points received and the amount paid, both doubles fixed at
 * construction.
 */
package com.lorlanix.deliva.community.model;

public class CreditOption {

	private double point;
	private double amount;

	public CreditOption(double point, double amount) {
		this.point = point;
		this.amount = amount;
	}

	public double getPoint() {
		return point;
	}

	public double getAmount() {
		return amount;
	}
}
