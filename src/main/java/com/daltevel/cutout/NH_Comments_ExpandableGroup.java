/*
 * Node for a threaded comment. It holds the values the constructor receives, such as id, parent
 * id, text, time fields and author details, which never change afterwards. Replies are nested in
 * the subitems list, which getChildren hands out directly.
 */
package com.daltevel.cutout;

import java.util.ArrayList;
import java.util.List;

public class NH_Comments_ExpandableGroup {
	/**
	 * Callers attach replies by adding to this public list. Nothing here ties it to parent_id, so
	 * the caller decides where each reply goes.
	 */
	public final List<NH_Comments_ExpandableGroup> subitems = new ArrayList<NH_Comments_ExpandableGroup>();
	private String id;
	/**
	 * Kept only for callers to read; it plays no part in building the subitems tree.
	 */
	private String parent_id;
	private String text;
	private String timestamp;
	private String datum;
	private String author_name;
	private String author_id;
	private String author_email;
	private String author_img;
	
	
	public NH_Comments_ExpandableGroup(String id, String parent_id, String text, String timestamp, String datum, String author_name, String author_id, String author_email, String author_img) {
		this.id = id;
		this.parent_id = parent_id;
		this.text = text;
		this.timestamp = timestamp;
		this.datum = datum;
		this.author_name = author_name;
		this.author_id = author_id;
		this.author_email = author_email;
		this.author_img = author_img;
	}
	
	public String getId() {
		return id;
	}

	public String getParentID() {
		return parent_id;
	}

	public String getText() {
		return text;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getDatum() {
		return datum;
	}

	public String getAuthorName() {
		return author_name;
	}

	public String getAuthorID() {
		return author_id;
	}

	public String getAuthorEmail() {
		return author_email;
	}

	public String getAuthorImg() {
		return author_img;
	}

	
	public List<NH_Comments_ExpandableGroup> getChildren() {
		return subitems;
	}
}
