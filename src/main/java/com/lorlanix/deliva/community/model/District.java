/*
 * Holds a district's id and name, both set once in the constructor.
 */
package com.lorlanix.deliva.community.model;

public class District {

	private int id;
	private String name;

	public District(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
