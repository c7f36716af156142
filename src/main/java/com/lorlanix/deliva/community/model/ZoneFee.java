/*
 * Holds one fee for travel from a source zone to a destination zone within one community; every
 * value is set only in the constructor and read through getters.
 */
package com.lorlanix.deliva.community.model;

public class ZoneFee {

	private int id;
	/**
	 * The from and to zones are kept separately, and nothing here makes a fee apply in the reverse
	 * direction.
	 */
	private int fromZoneId;
	private int toZoneId;
	private double fee;
	private int communityId;

	public ZoneFee(int id, int fromZoneId, int toZoneId, double fee, int communityId) {
		this.id = id;
		this.fromZoneId = fromZoneId;
		this.toZoneId = toZoneId;
		this.fee = fee;
		this.communityId = communityId;
	}

	public int getId() {
		return id;
	}

	public int getFromZoneId() {
		return fromZoneId;
	}

	public int getToZoneId() {
		return toZoneId;
	}

	public double getFee() {
		return fee;
	}

	public int getCommunityId() {
		return communityId;
	}
}
