/*
 * Jackson target for an article list: "articles" maps onto SettingsWrapper, whose items list holds
 * ContentItem entries. items() is the null-safe way in and returns an empty list when the wrapper
 * or its list is missing. ContentItem orders by its "pos" value, so sorting the list puts the
 * articles in the backend's position order.
 */
package com.daltevel.cutout.Results;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_ArticlesRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_ArticlesResult{

	@JsonProperty( "articles" )
	public SettingsWrapper articles;

	public NH_ArticlesResult( ){
		articles = new SettingsWrapper( );
	}

	public List< ContentItem > items( ){
		// When present, the live parsed list is returned. The empty fallback comes from
		// Collections.emptyList and is immutable, so adding to it throws
		// UnsupportedOperationException.
		return articles != null && articles.items != null ? articles.items : Collections.< ContentItem >emptyList( );
	}

	/**
	 * Item of one article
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

		@JsonProperty( "id" )
		public String id;

		{
			id = "";
		}

		public String title;

		{
			title = "";
		}

		public String timestamp;

		{
			timestamp = "0";
		}

		/**
		 * Read from the JSON "type" value; stays NOLINK when the key is absent.
		 */
		@JsonProperty( "type" )
		public NH_InternalLinkEnum type;

		{
			type = NH_InternalLinkEnum.NOLINK;
		}

		/**
		 * Bound to the JSON key "thumb".
		 */
		@JsonProperty( "thumb" )
		public String img;

		{
			img = "";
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
		 * Sorts ascending by position: pos 3 against pos 1 returns 2, so the first item sorts
		 * after the second.
		 */
		@Override
		public int compareTo( ContentItem o ){
			return position - o.position;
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

		/**
		 * Has no default, so it is null when the JSON lacks "items"; items() covers that case.
		 */
		public List< ContentItem > items;

		@JsonProperty( "error" )
		public errorItem error;

		@JsonProperty( "changes" )
		public String changes;

		@JsonProperty( "timestamp" )
		public String timestamp;

		{
			changes = "";
			timestamp = "0";
		}

		public SettingsWrapper( ){
			error = new errorItem( );
		}
	}
}
