/*
 * Plain holder for one information entry whose six fields are all strings: title, icon file name,
 * display type, background colour, a linkable value and the content. It has no behaviour beyond
 * storing and returning them.
 */
package com.lorlanix.deliva.community.model;

public class Information {
	
	private String title;
	private String iconFile;
	private String displayType;
	/**
	 * The colour stays text; no colour parsing happens here.
	 */
	private String infoBgColor;
	/**
	 * A String rather than a boolean, so callers compare its text.
	 */
	private String linkable;
	private String content;

	public Information() {
	}

	public Information(String title, String iconFile, String displayType,
			String infoBgColor, String linkable, String content) {
		this.title = title;
		this.iconFile = iconFile;
		this.displayType = displayType;
		this.infoBgColor = infoBgColor;
		this.linkable = linkable;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconFile() {
		return iconFile;
	}

	public void setIconFile(String iconFile) {
		this.iconFile = iconFile;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getInfoBgColor() {
		return infoBgColor;
	}

	public void setInfoBgColor(String infoBgColor) {
		this.infoBgColor = infoBgColor;
	}

	public String getLinkable() {
		return linkable;
	}

	public void setLinkable(String linkable) {
		this.linkable = linkable;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
