/*
 * An immutable grid entry with a title, image URL, timestamp and id. getImageUrl returns an empty
 * string in place of a null URL, and the other getters return what the constructor received.
 */
package com.daltevel.cutout;

public class NH_GridData_FacebookItem {
	
	private final String title;
	private final String imageUrl;
	private final String timestamp;
	private final String id;

	public NH_GridData_FacebookItem(String title, String imageUrl, String timestamp, String id) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.timestamp = timestamp;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
	
	public String getImageUrl() {
		return (imageUrl == null ? "" : imageUrl);
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public String getId() {
		return id;
	}
}
