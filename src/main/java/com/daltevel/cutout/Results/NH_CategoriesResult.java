/*
 * Jackson target for the category tree. The "categories" object maps onto SettingsWrapper, whose
 * items list holds top-level ContentItem entries. Each entry may carry a subcategories list of the
 * same type, so the nesting can repeat. items() returns the top level and subItems(pos) returns
 * one parent's children, with an empty list substituted when a list is missing. An error object
 * sits both at the top level and inside the wrapper, and each starts as a fresh errorItem.
 */
package com.daltevel.cutout.Results;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Skips any JSON key not mapped to a field, as every nested class here also does.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_CategoriesResult{

	@JsonProperty( "categories" )
	public SettingsWrapper categories;

	@JsonProperty( "error" )
	public errorItem error;

	public NH_CategoriesResult( ){
		error = new errorItem( );
		categories = new SettingsWrapper( );
	}

	/**
	 * Returns top level items list of categories list.
	 * @return {@link List} list of {@link ContentItem} objects
	 */
	public List< ContentItem > items( ){
		return categories != null && categories.items != null ? categories.items : Collections.< ContentItem >emptyList( );
	}

	/**
	 * Returns sub items list of category list with given top position level.
	 * @param pos top category which represents parent category
	 * @return {@link List} of {@link ContentItem} objects. They are taken from <b>categories.items.get(pos).subcategories</b>.
	 */
	public List< ContentItem > subItems( int pos ){
		// Requires categories and its items list to be non-null and 0 <= pos < size, otherwise get
		// throws. A null element at pos, or missing subcategories, yields the immutable empty
		// list.
		return categories.items.get( pos ) != null && categories.items.get( pos ).subcategories != null ? categories.items.get( pos ).subcategories : Collections.< ContentItem >emptyList( );
	}

	/**
	 * Item of categories
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class ContentItem implements Comparable< ContentItem >{

		public ContentItem( ){}

		@JsonProperty( "pos" )
		public int position;

		{
			position = 0;
		}

		@JsonProperty( "type" )
		public NH_InternalLinkEnum type;

		{
			type = NH_InternalLinkEnum.NOLINK;
		}

		@JsonProperty( "id" )
		public String id;

		{
			id = "";
		}

		/**
		 * From here on, fields bind by their own names and stay as strings defaulting to "".
		 * Flag-like values are not parsed.
		 */
		public String parent_id;

		{
			parent_id = "";
		}

		public String title;

		{
			title = "";
		}

		public String img;

		{
			img = "";
		}

		public String post_img;

		{
			post_img = "";
		}

		public String post_id;

		{
			post_id = "";
		}

		public String post_ts;

		{
			post_ts = "";
		}

		public String allowRemove;

		{
			allowRemove = "";
		}

		public String itemdirekt;

		{
			itemdirekt = "";
		}

		public String showsubcategories;

		{
			showsubcategories = "";
		}

		public String showoverviewposts;

		{
			showoverviewposts = "";
		}

		public String use_cat_img;

		{
			use_cat_img = "";
		}

		/**
		 * Null when the JSON entry has no subcategories; subItems handles that case.
		 */
		public List< ContentItem > subcategories;

		/**
		 * Sorts ascending by pos, e.g. pos 1 against pos 4 gives -3.
		 */
		@Override
		public int compareTo( ContentItem another ){
			return position - another.position;
		}
	};

	/**
	 * Error from request
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class errorItem{

		public errorItem( ){}

		public int error_code = -1000000;
		public String error_message;
		{
			error_message = "";
		}
	}

	/**
	 * Main class of result file
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class SettingsWrapper{

		public List< ContentItem > items;

		@JsonProperty( "error" )
		public errorItem error;

		@JsonProperty( "changes" )
		public String changes;
		{
			changes = "";
		}

		/**
		 * Maps each key of the JSON ass_cats object to a ContentItem; stays null when the key is
		 * absent.
		 */
		@JsonProperty( "ass_cats" )
		public HashMap< String, ContentItem > ass_cats = null;

		public SettingsWrapper( ){
			error = new errorItem( );
		}
	}

}
