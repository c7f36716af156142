/*
 * A tagged row for an order list. getType tells an adapter how to cast getObject; type and object
 * start as 0 and null until set.
 */
package com.lorlanix.deliva.community.model;

/**
 * One row of an order list. type 0 holds the header (menu name), 1 an OrderDetails and 2 the
 * footer String[].
 */
public class OrderDetailsIL {

	private int type;
	private Object object;

	public OrderDetailsIL() {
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
