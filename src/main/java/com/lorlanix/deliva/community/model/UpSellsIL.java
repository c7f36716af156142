/*
 * A tagged row for the up-sell list. Without a setType call the type stays 0, so the row is
 * treated as an UpSell; header rows must set 1 explicitly.
 */
package com.lorlanix.deliva.community.model;

/**
 * One row of the up-sell list. type 0 holds an UpSell and 1 a header String.
 */
public class UpSellsIL {

	private int type;
	private Object object;

	public UpSellsIL() {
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
