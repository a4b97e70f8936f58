package com.daltevel.cutout;

import android.os.Bundle;

import com.daltevel.cutout.Results.NH_SettingsResult;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

/**
 * One entry of the drawer menu, built from a menu item of the settings. MainActivity opens it
 * through switchToContent with its type, title and arguments.
 */
public class NH_DrawerMenuItem {

	private String title;
	private NH_InternalLinkEnum type;
	private String id;
	private String articleType;
	private String url;
	private String receiver;
	private String subject;

	/**
	 * The target id is item_id when the menu item has one, otherwise its id.
	 */
	public NH_DrawerMenuItem(NH_SettingsResult.ContentItem item) {
		this.title = item.title;
		this.type = item.type;
		this.id = (item.item_id != null && !item.item_id.equals("")) ? item.item_id : item.id;
		this.articleType = item.article_type;
		this.url = item.url;
		this.receiver = item.receiver;
		this.subject = item.subject;
	}

	public String getTitle() {
		return title;
	}

	public NH_InternalLinkEnum getType() {
		return type;
	}

	/**
	 * The arguments the opened content reads: ids, request type, url and mail fields.
	 */
	public Bundle getArguments() {
		Bundle args = new Bundle();
		args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, id);
		args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE, articleType);
		args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_TITLE, title);
		args.putString(NH_FragmentUtil.ARGS_URL, url);
		args.putString(NH_FragmentUtil.ARGS_MAIL_RECEIVER, receiver);
		args.putString(NH_FragmentUtil.ARGS_MAIL_SUBJECT, subject);
		return args;
	}
}
