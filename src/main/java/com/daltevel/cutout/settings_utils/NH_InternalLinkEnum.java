/*
 * Maps the link-type strings received in JSON to enum constants, and each constant to the fragment
 * that shows it. Jackson writes a constant as its string and reads it back through create, which
 * falls back to NOLINK. findFragment then builds a new fragment instance and consults the extras
 * Bundle only for APP.
 */
package com.daltevel.cutout.settings_utils;

import android.app.Fragment;
import android.os.Bundle;

import com.daltevel.cutout.NH_Fragment_BrowseList;
import com.daltevel.cutout.NH_Fragment_EventList;
import com.daltevel.cutout.NH_Fragment_GridView;
import com.daltevel.cutout.NH_Fragment_Map;
import com.daltevel.cutout.NH_Fragment_PushCenterList;
import com.daltevel.cutout.NH_Fragment_SubscriptionList;
import com.daltevel.cutout.NH_SubFragment_Detail;
import com.daltevel.cutout.NH_SubFragment_EventDetail;
import com.daltevel.cutout.NH_SubFragment_Facebook;
import com.daltevel.cutout.NH_SubFragment_Grid;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

import roboguice.util.temp.Ln;

public enum NH_InternalLinkEnum {

	EMPTYCELL("emptycell"),
	NOLINK("0"),
	
	HOME("home"),
	MORE("more"),
	PUSH("push"), 
	CHANGEURL("changeurl"),
	LOGOUT("logout"),
	EVENT_DETAIL("event-detail"),
	APP("app"),
	CAT("cat"),
	POST("post"),
	PAGE("page"),
	FACEBOOK("fb"),
	ARTICLE("article"),
	MAP("map"),
	EVENTS("events"),
	MAIL("mail"),
	WEBVIEW("webview"),
	PUSHCENTER("pushCenter");
	
	private String value;
	
	private NH_InternalLinkEnum(String value) {
		this.value = value;
	}
	
	@JsonValue
	public String getValue() {
		return value;
	}
	
	@JsonCreator
	public static NH_InternalLinkEnum create(String val) {
		// Matching is exact and case-sensitive: "pushCenter" gives PUSHCENTER, but "pushcenter",
		// an unknown string or null gives NOLINK.
		for (NH_InternalLinkEnum linkType : NH_InternalLinkEnum.values()) {
			if (linkType.value.equals(val)) {
				return linkType;
			}
		}
		
		return NOLINK;
	}
	
	/**
	 * Returns a new fragment with no arguments attached. EMPTYCELL, CHANGEURL, LOGOUT, MAIL and
	 * WEBVIEW reach the default branch, log a warning and return null, so callers must check the
	 * result.
	 */
	public Fragment findFragment(Bundle extras) {
		Fragment nextFragment = null;
		switch (this) {
			case HOME:
				// handle home button -> go home -> show NH_Fragment_GridView
				nextFragment = new NH_Fragment_GridView();
				break;
			case APP:
				// Only this case reads extras, so extras must be non-null for APP; a missing
				// entity id defaults to "" and leads to the browse list.
				String id = extras.getString(NH_FragmentUtil.ARGS_ENTITY_ID, "");
				if (id.equals("-99")) { //-99 is virtual category id for subscriptions
					nextFragment = new NH_Fragment_SubscriptionList();
				} else{
					nextFragment = new NH_Fragment_BrowseList();
				}
				break;
			case CAT:
				 nextFragment = new NH_SubFragment_Grid();
				break;
			case FACEBOOK:
				nextFragment = new NH_SubFragment_Facebook();
				break;
			// POST, PAGE and ARTICLE fall through to the same detail screen.
			case POST:
			case PAGE:
			case ARTICLE:
				nextFragment = new NH_SubFragment_Detail();
				break;
			case MORE:
				nextFragment = new NH_Fragment_SubscriptionList();
				break;
			case MAP:
				nextFragment = new NH_Fragment_Map();
				break;
			case EVENTS:
				nextFragment = new NH_Fragment_EventList();
				break;
			case EVENT_DETAIL:
				nextFragment = new NH_SubFragment_EventDetail();
				break;
			// PUSH and PUSHCENTER lead to the same push-center list.
			case PUSH:
				nextFragment = new NH_Fragment_PushCenterList();
				break;
			case PUSHCENTER:
				nextFragment = new NH_Fragment_PushCenterList();
				break;
			case NOLINK:
				//TODO: When exactly may that happen???
				nextFragment = new NH_SubFragment_Detail();
				break;
			default:
				// not available
				Ln.w("Don't know how to create fragment for: %s/%s", toString(), value);
		}
		return nextFragment;
	}

}
