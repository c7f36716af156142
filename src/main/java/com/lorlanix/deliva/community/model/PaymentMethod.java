/*
 * The id and display name of one payment method, both Strings, set once and only read afterwards.
 */
package com.lorlanix.deliva.community.model;

public class PaymentMethod {

	private String id;
	private String name;

	public PaymentMethod(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
