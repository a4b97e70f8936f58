/*
 * Jackson target for a single-article response: the "article" object maps onto SettingsWrapper
 * with nested error, location and image objects. Fields without @JsonProperty bind to JSON keys of
 * the same name. Every field starts as "", "0" or a fresh nested object, so a missing key leaves a
 * usable value. Nested objects that do arrive in the JSON are built through their no-arg
 * constructors, so their defaults come from their initializer blocks.
 */
package com.daltevel.cutout.Results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_ArticleRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_ArticleResult{

	@JsonProperty( "article" )
	public SettingsWrapper article;

	public NH_ArticleResult( ){
		article = new SettingsWrapper( );
	}

	/**
	 * Image item of one article
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class imgItem{

		public imgItem( ){}

		public String src;

		{
			src = "";
		}
	}

	/**
	 * Location item of one article
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class locationItem{

		public locationItem( ){}

		public String title;

		public String lat;

		public String lng;

		public String address;

		public String id;

		public String ts;

		public String cat_id;

		public String pintype;


		{
			title = "";
			lat = "";
			lng = "";
			address = "";
			id = "";
			ts = "";
			cat_id = "";
			pintype = "";
		}
	}

	/**
	 * Error from request
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class errorItem{

		public errorItem( ){}

		/**
		 * Stays -1000000 when no error_code key arrives.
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

		@JsonProperty( "error" )
		public errorItem error;

		@JsonProperty( "changes" )
		public String changes;

		@JsonProperty( "id" )
		public String id;

		/**
		 * The JSON key post_date fills publish_timestamp, while timestamp binds to a key named
		 * timestamp.
		 */
		@JsonProperty( "post_date" )
		public String publish_timestamp;

		public String timestamp;

		public String title;

		public String content;

		public String type;

		public String format;

		public String sharelink;

		public String comment_status;

		public String comments_count;

		public String catid;

		/**
		 * Holds a plain string, separate from the structured location_info object.
		 */
		public String location;

		public locationItem location_info;

		public imgItem img;

		public SettingsWrapper( ){

			error = new errorItem( );
			changes = "";
			id = "";
			publish_timestamp = "0";
			timestamp = "0";
			title = "";
			content = "";
			type = "";
			format = "";
			sharelink = "";
			comment_status = "";
			comments_count = "";
			catid = "";
			location = "";
			location_info = new locationItem( );
			img = new imgItem( );
		}
	};
}
