/*
 * Holds a city's id and name, plus a country id, all fixed at construction.
 */
package com.lorlanix.deliva.community.model;

public class City {

	private int id;
	private String name;
	private int countryId;

	public City(int id, String name, int countryId) {
		this.id = id;
		this.name = name;
		this.countryId = countryId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
