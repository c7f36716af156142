/*
 * Holds one news item's title and content, set once in the constructor and only read afterwards.
 */
package com.lorlanix.deliva.community.model;

public class News {

	private String title;
	private String content;

	public News(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
