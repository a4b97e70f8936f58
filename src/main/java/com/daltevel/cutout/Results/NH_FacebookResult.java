/*
 * Jackson target for social posts: "social" maps onto SettingsWrapper, whose fb object holds the
 * data list of ContentItem posts. items() follows social, fb and data and returns the posts only
 * when every link is present. The class-level NON_NULL setting affects only writing: when this
 * object is serialized, null fields are left out.
 */
package com.daltevel.cutout.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_FacebookRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
public class NH_FacebookResult{

	@JsonProperty( "social" )
	public SettingsWrapper social;

	public NH_FacebookResult( ){
		social = new SettingsWrapper( );
	}

	public List< ContentItem > items( ){
		// Empty also when the JSON sets "social" or "fb" to null.
		return social != null && social.fb != null && social.fb.data != null ? social.fb.data : Collections.< ContentItem >emptyList( );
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
	};

	/**
	 * Has no explicit constructor, so data stays null until the JSON supplies it.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class fbItem{

		public List< ContentItem > data;
	};

	/**
	 * Item of one facebook post
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class ContentItem{

		public ContentItem( ){}

		public String picture;
		{
			picture = "";
		}

		/**
		 * Returns "" when the JSON sets picture to null, which would otherwise overwrite the ""
		 * default.
		 */
		public String picture( ){
			if( picture == null ){
				return "";
			}
			else{
				return picture;
			}
		}

		public String message;
		{
			message = "";
		}

		public String created_time;
		{
			created_time = "";
		}

		public String caption;
		{
			caption = "";
		}

		public String name;
		{
			name = "";
		}

		public String link;
		{
			link = "";
		}

		public String id;
		{
			id = "";
		}
	};

	/**
	 * Main class of result file
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class SettingsWrapper{

		@JsonProperty( "error" )
		public errorItem error;

		@JsonProperty( "fb" )
		public fbItem fb;

		/**
		 * These defaults let items() find non-null links before any JSON arrives. Because fb.data
		 * is still null, it then returns the empty list.
		 */
		public SettingsWrapper( ){
			error = new errorItem( );
			fb = new fbItem( );
		}
	};
}
