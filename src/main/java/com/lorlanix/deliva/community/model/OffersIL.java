/*
 * A tagged list row: getType says how the untyped getObject value must be cast, so callers check
 * the type before casting.
 */
package com.lorlanix.deliva.community.model;

/**
 * One row of the offers and favourites lists. type 0 holds a CollectionOffer, 1 an
 * IndividualOffer, 2 a MenuItem and 3 a header String.
 */
public class OffersIL {

	/**
	 * Stays 0 until setType is called, which reads as the CollectionOffer case.
	 */
	private int type;
	private Object object;

	public OffersIL() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
