/*
 * Jackson target for a locations response: "locations" maps onto SettingsWrapper, whose items list
 * holds ContentItem entries. Each entry has an optional posts list of postsItem links. items()
 * returns the parsed list or an immutable empty list. The wrapper also carries img, title and a
 * "ts" timestamp, all set in an initializer block.
 */
package com.daltevel.cutout.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_LocationsRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_LocationsResult{

	@JsonProperty( "locations" )
	public SettingsWrapper locations;

	public NH_LocationsResult( ){
		locations = new SettingsWrapper( );
	}

	public List< ContentItem > items( ){
		return locations != null && locations.items != null ? locations.items : Collections.< ContentItem >emptyList( );
	};

	/**
	 * Posts item of one location item
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class postsItem{

		public postsItem( ){}

		/**
		 * Each posts entry refers to a post by id, type and category id, all strings defaulting to
		 * "".
		 */
		public String post_id;
		{
			post_id = "";
		}

		public String type;
		{
			type = "";
		}

		public String cat_id;
		{
			cat_id = "";
		}
	}

	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class ContentItem{

		public ContentItem( ){}

		public String title;
		{
			title = "";
		}

		public String lat;
		{
			lat = "";
		}

		public String lng;
		{
			lng = "";
		}

		public String address;
		{
			address = "";
		}

		/**
		 * Kept as the raw string from the JSON. lat and lng are strings too, so callers must parse
		 * them to get numbers.
		 */
		public String pintype;
		{
			pintype = "";
		}

		public String id;
		{
			id = "";
		}

		@JsonProperty( "article_type" )
		public String article_type;
		{
			article_type = "";
		}

		/**
		 * Null when a location has no posts key.
		 */
		public List< postsItem > posts;
	}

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

		/**
		 * Bound to the JSON key "ts" and defaults to "0".
		 */
		@JsonProperty( "ts" )
		public String timestamp;

		public String img;

		public String title;
		{
			// This block runs before the constructor body, so these defaults are in place before
			// error is created.
			changes = "";
			timestamp = "0";
			img = "";
			title = "";
		}

		public SettingsWrapper( ){
			error = new errorItem( );
		}
	}
}
