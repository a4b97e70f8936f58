/*
 * Holds the fields of one teaser page, each fixed in the constructor; callers read its title and
 * image URL through the getters.
 */
package com.daltevel.cutout;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.io.Serializable;

/**
 * One teaser page. Serializable, because NH_PageFragment passes it as a fragment argument.
 */
public class NH_TeaserData_Item implements Serializable {

	/**
	 * A fixed version id: if it changes, items serialized under the old value no longer
	 * deserialize, for example from a restored fragment's arguments.
	 */
	private static final long serialVersionUID = 1L;

	private final String title;
	private final String id;
	private final String cat_id;
	private final String imageUrl;
	private final String post_ts;
	private final NH_InternalLinkEnum type;

	public NH_TeaserData_Item(String title, String id, String cat_id, String imageUrl, String post_ts, NH_InternalLinkEnum type) {
		this.title = title;
		this.id = id;
		this.cat_id = cat_id;
		this.imageUrl = imageUrl;
		this.post_ts = post_ts;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
