/*
 * The signed-in customer's profile. It is built either empty or from ten constructor arguments.
 * Names, email, mobile, password, addresses, the require-password-to-order flag and customer code
 * can be changed later through setters. The id, country and credit-card-purchase flag come only
 * from the full constructor.
 */
package com.lorlanix.deliva.community.model;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfo {

	private String customerId;
	private String givenName;
	private String surname;
	private String email;
	private String mobile;
	private String password;
	/**
	 * Each address is a String-keyed map with Object values, so readers cast each value. The list
	 * is held and returned by reference, so edits made through getAddresses change this object.
	 */
	private ArrayList<HashMap<String, Object>> addresses;
	private String country;
	private boolean isPurchasedByCC;
	private String userAccessToken;
	private boolean isRequirePwdOrder;
	private String customerCode;

	/**
	 * Leaves every field null or false. customerId and country have no setters, so on this path
	 * they stay null.
	 */
	public UserInfo() {
	}

	/**
	 * Does not set isRequirePwdOrder or customerCode. They stay false and null until their setters
	 * run.
	 */
	public UserInfo(String customerId, String givenName, String surname, String email,
			String mobile, String password, ArrayList<HashMap<String, Object>> addresses,
			String country, boolean isPurchasedByCC, String userAccessToken) {
		this.customerId = customerId;
		this.givenName = givenName;
		this.surname = surname;
		this.email = email;
		this.mobile = mobile;
		this.password = password;
		this.addresses = addresses;
		this.country = country;
		this.isPurchasedByCC = isPurchasedByCC;
		this.userAccessToken = userAccessToken;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getSurname() {
		return surname;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Name, email, mobile and password can be edited after construction; each setter only replaces
	 * the field and checks nothing.
	 */
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ArrayList<HashMap<String, Object>> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<HashMap<String, Object>> addresses) {
		this.addresses = addresses;
	}

	public String getCountry() {
		return country;
	}

	public boolean isPurchasedByCC() {
		return isPurchasedByCC;
	}

	public boolean isRequirePwdOrder() {
		return isRequirePwdOrder;
	}

	public void setRequirePwdOrder(boolean isRequirePwdOrder) {
		this.isRequirePwdOrder = isRequirePwdOrder;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}
}
