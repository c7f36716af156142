/*
 * Pairs a display name with an email address, both set by the constructor.
 */
package com.lorlanix.deliva.community.model;

public class EmailItem {

	private String name;
	private String email;

	public EmailItem(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
