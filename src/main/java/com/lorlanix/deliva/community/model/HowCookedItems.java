/*
 * Records a titled comment on a menu item, with its edit time and user id kept as Strings exactly
 * as given; nothing here parses or checks them.
 */
package com.lorlanix.deliva.community.model;

public class HowCookedItems {

	private int menuItemId;
	private String title;
	private String comment;
	private String editTime;
	private String userId;

	/**
	 * Parameters follow field order; the last four are all Strings, so swapped arguments compile.
	 */
	public HowCookedItems(int menuItemId, String title, String comment, String editTime,
			String userId) {
		this.menuItemId = menuItemId;
		this.title = title;
		this.comment = comment;
		this.editTime = editTime;
		this.userId = userId;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public String getEditTime() {
		return editTime;
	}

	public String getUserId() {
		return userId;
	}
}
