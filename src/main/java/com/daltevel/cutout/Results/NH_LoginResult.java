/*
 * Jackson target for the login response: "login" maps onto SettingsWrapper, which holds an error
 * object, a url string and a urls list of ContentItem entries. menuItems() returns that list, or
 * an immutable empty list when login or urls is null.
 */
package com.daltevel.cutout.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_LoginRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_LoginResult{

	@JsonProperty( "login" )
	public SettingsWrapper login;

	public NH_LoginResult( ){
		login = new SettingsWrapper( );
	}
	
	public List< ContentItem > menuItems( ){
		return login != null && login.urls != null ? login.urls : Collections.< ContentItem >emptyList( );
	};
	/**
	 * Error from request
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class errorItem{

		public errorItem( ){}

		public int error_code = -1000000;
		/**
		 * Unlike the other error types here, this one also carries error_level, default 0, and a
		 * url.
		 */
		public int error_level;
		public String error_message;
		public String url;


		{
			// Runs after the field initializer above and assigns -1000000 again, so the default is
			// unchanged.
			error_code = -1000000;
			error_level = 0;
			error_message = "";
			url = "";
		}
	}

	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class ContentItem{

		public ContentItem( ){}

		/**
		 * Every ContentItem field is a string bound by its own name and defaults to "".
		 */
		public String userblog_id;

		public String blogname;

		public String domain;
		
		public String path;
		
		public String site_id;
		
		public String siteurl;
		
		public String archived;
		
		public String spam;
		
		public String deleted;

		{
			userblog_id = "";

			blogname = "";

			domain = "";
			
			path = "";
			
			site_id = "";
			
			siteurl = "";
			
			archived = "";
			
			spam = "";
			
			deleted = "";

		}
	}
	
	/**
	 * Main class of result file
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class SettingsWrapper{

		/**
		 * Null when absent; menuItems covers that case.
		 */
		public List< ContentItem > urls;
		
		@JsonProperty( "error" )
		public errorItem error;

		public String url;

		{
			url = "";
		}

		public SettingsWrapper( ){
			error = new errorItem( );
		}
	}
}
