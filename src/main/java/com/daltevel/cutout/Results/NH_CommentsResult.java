package com.daltevel.cutout.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_CommentsRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_CommentsResult{

	@JsonProperty( "comments" )
	public SettingsWrapper comments;

	public NH_CommentsResult( ){
		comments = new SettingsWrapper( );
	}

	/**
	 * Returns top items list of comments list.
	 * @return {@link List} list of {@link ContentItem} objects
	 */
	public List< ContentItem > items( ){
		// Never null. The empty fallback is immutable, so callers must not modify it.
		return comments != null && comments.items != null ? comments.items : Collections.< ContentItem >emptyList( );
	}

	/**
	 * Returns sub items list of comments list
	 * @param pos top comment which represents parent comment
	 * @return {@link List} of {@link ContentItem} objects. They are taken from <b>comments.items.get(pos).subitems</b>.
	 */
	public List< ContentItem > subItems( int pos ){
		// Precondition: comments.items is non-null and pos is within range, otherwise get()
		// throws. Replies come from that comment's "subitems".
		return comments.items.get( pos ) != null && comments.items.get( pos ).subitems != null ? comments.items.get( pos ).subitems : Collections.< ContentItem >emptyList( );
	}

	/**
	 * Author of comment
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class authorItem{

		public authorItem( ){}

		public String name;

		public String id;

		public String email;

		public String img;

		{
			name = "";
			id = "";
			email = "";
			img = "";
		}

	};

	/**
	 * Item of one comment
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

		/**
		 * The JSON key is spelled "parrent_id"; the annotation must match it exactly or the field
		 * stays "".
		 */
		@JsonProperty( "parrent_id" )
		public String parent_id;

		{
			parent_id = "";
		}

		@JsonProperty( "text" )
		public String text;

		{
			text = "";
		}

		@JsonProperty( "timestamp" )
		public String timestamp;

		{
			// Defaults to "", unlike the wrapper's timestamp, which defaults to "0".
			timestamp = "";
		}

		@JsonProperty( "datum" )
		public String datum;

		{
			datum = "";
		}

		@JsonProperty( "author" )
		public authorItem author;

		{
			// Preset so author fields can be read without a null check unless the JSON sends
			// "author": null.
			author = new authorItem( );
		}

		/**
		 * Nested replies of the same type. This is null when absent.
		 */
		@JsonProperty( "subitems" )
		public List< ContentItem > subitems;

		@Override
		public int compareTo( ContentItem another ){
			// Ascending by "pos". For example, 4 against 1 gives 3, so 1 comes first.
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

		@JsonProperty( "items" )
		public List< ContentItem > items;

		@JsonProperty( "error" )
		public errorItem error;

		@JsonProperty( "changes" )
		public String changes;

		/**
		 * Bound from the JSON key "ts".
		 */
		@JsonProperty( "ts" )
		public String timestamp;

		@JsonProperty( "comment_status" )
		public String comment_status;

		@JsonProperty( "comments_count" )
		public String comments_count;

		/**
		 * The JSON key is upper case, "REQUEST_TOKEN", and is bound case-sensitively.
		 */
		@JsonProperty( "REQUEST_TOKEN" )
		public String request_token;

		{
			changes = "";
			timestamp = "0";
			comment_status = "";
			comments_count = "";
			request_token = "";
		}

		public SettingsWrapper( ){
			error = new errorItem( );
		}
	}

}
