package com.daltevel.cutout;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A category (or subcategory in children) with its ticked state in the subscription and push
 * center lists.
 */
public class NH_Subscription_ExpandableGroup {
	public final List<NH_Subscription_ExpandableGroup> children = new ArrayList<NH_Subscription_ExpandableGroup>();
	private String title;
	private NH_InternalLinkEnum type;
	private String id;
	private boolean subscripted;

	public NH_Subscription_ExpandableGroup(String title, NH_InternalLinkEnum type, String id, boolean subscripted) {
		this.title = title;
		this.type = type;
		this.id = id;
		this.subscripted = subscripted;
	}

	public String getTitle() {
		return title;
	}

	public boolean getSubscripted() {
		return subscripted;
	}

	public void setSubscripted(boolean subscripted) {
		this.subscripted = subscripted;
	}
}
