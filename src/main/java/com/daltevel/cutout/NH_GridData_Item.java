/*
 * An immutable record of one grid entry with text fields, a link type from NH_InternalLinkEnum, a
 * URL and a request type. Each field is set once in the constructor and read through getters. The
 * only value converted is allowRemove, which arrives as a string and is stored as a boolean.
 */
package com.daltevel.cutout;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

public class NH_GridData_Item {
	
	private final String title;
	private final String id;
	private final String post_id;	
	private final String imageUrl;
	private final String timestamp;
	private final NH_InternalLinkEnum type;
	private final String publish_timestamp;
	private final boolean allowRemove;
	private final String url;
	private final String requestType;

	public NH_GridData_Item(String title, String id, String post_id, String imageUrl, String timestamp, NH_InternalLinkEnum type, String publish_timestamp, String allowRemove, String url, String requestType) {
		this.title = title;
		this.id = id;
		this.post_id = post_id;
		this.imageUrl = imageUrl;
		this.timestamp = timestamp;
		this.type = type;
		this.publish_timestamp = publish_timestamp;
		// equals is called on the argument, so a null allowRemove throws NullPointerException.
		// Only exactly "1" gives true, while "0", "true" or "" give false.
		if(allowRemove.equals("1")){
			this.allowRemove = true;
		} else {
			this.allowRemove = false;
		}
		this.url = url;
		this.requestType = requestType;
	}

	public String getTitle() {
		return title;
	}
	
	public String getId() {
		return id;
	}

	public String getPostId() {
		return post_id;
	}	
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public String getPublishTimestamp() {
		return publish_timestamp;
	}
	
	public NH_InternalLinkEnum getType() {
		return type;
	}
	
	public boolean getAllowRemove() {
		return allowRemove;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getRequestType() {
		return requestType;
	}
	
}
