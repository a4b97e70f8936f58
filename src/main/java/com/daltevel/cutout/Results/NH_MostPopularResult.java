/*
 * Jackson target for the most-popular list: "articles" maps onto SettingsWrapper, whose items list
 * holds ContentItem entries with the same fields as the home preset items. A top-level error
 * object sits beside the wrapper's own. items() returns the parsed list or an immutable empty
 * list, and ContentItem sorts ascending by "pos".
 */
package com.daltevel.cutout.Results;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_MostPopularRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_MostPopularResult{

	@JsonProperty( "articles" )
	public SettingsWrapper articles;

	@JsonProperty( "error" )
	public errorItem error;

	public NH_MostPopularResult( ){
		error = new errorItem( );
		articles = new SettingsWrapper( );
	}

	public List< ContentItem > items( ){
		// Returns the live list when present; adding to the empty fallback throws
		// UnsupportedOperationException.
		return articles != null && articles.items != null ? articles.items : Collections.< ContentItem >emptyList( );
	}

	/**
	 * Item of most popular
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

		/**
		 * Filled from the JSON "type" value; stays NOLINK when the key is absent.
		 */
		@JsonProperty( "type" )
		public NH_InternalLinkEnum type;

		{
			type = NH_InternalLinkEnum.NOLINK;
		}

		@JsonProperty( "allowRemove" )
		public String allowRemove;

		{
			allowRemove = "";
		}

		public String title;

		{
			title = "";
		}

		@JsonProperty( "id" )
		public String id;

		{
			id = "";
		}

		@JsonProperty( "cat_id" )
		public String cat_id;

		{
			cat_id = "";
		}

		@JsonProperty( "img" )
		public String img;

		{
			img = "";
		}

		@JsonProperty( "post_id" )
		public String post_id;

		{
			post_id = "";
		}

		public String receiver;

		{
			receiver = "";
		}

		public String subject;

		{
			subject = "";
		}

		/**
		 * receiver, subject and url have no annotation and bind to keys of the same names.
		 */
		public String url;

		{
			url = "";
		}

		public String timestamp;

		{
			timestamp = "0";
		}

		@JsonProperty( "publish_timestamp" )
		public String publish_timestamp;

		{
			publish_timestamp = "0";
		}

		@JsonProperty( "article_type" )
		public String article_type;

		{
			article_type = "";
		}

		/**
		 * Sorts ascending by pos, e.g. pos 2 against pos 7 gives -5, so the first item sorts
		 * earlier.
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

		/**
		 * Stays -1000000 unless the JSON sets error_code.
		 */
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

		/**
		 * Unlike timestamp, changes has no default, so it is null when the key is absent.
		 */
		@JsonProperty( "changes" )
		public String changes;

		/**
		 * Null without an "items" key; items() covers this case.
		 */
		public List< ContentItem > items;

		@JsonProperty( "error" )
		public errorItem error;

		@JsonProperty( "timestamp" )
		public String timestamp;

		{
			timestamp = "0";
		}

		public SettingsWrapper( ){
			error = new errorItem( );
		}
	}
}
