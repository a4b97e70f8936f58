/*
 * Jackson target for the add-comment response: the "comments" object maps onto SettingsWrapper and
 * its nested errorItem. Unknown keys are ignored at every level, and a missing key leaves the
 * constructor default in place.
 */
package com.daltevel.cutout.Results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_AddCommentRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_AddCommentResult{

	@JsonProperty( "comments" )
	public SettingsWrapper comments;

	public NH_AddCommentResult( ){
		comments = new SettingsWrapper( );
	}

	/**
	 * Error from request
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class errorItem{

		public errorItem( ){}

		/**
		 * Stays -1000000 unless the JSON supplies error_code.
		 */
		public int error_code = -1000000;
		public String error_message = "";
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

		@JsonProperty( "ts" )
		public String timestamp;

		@JsonProperty( "status" )
		public String status;

		@JsonProperty( "comment_id" )
		public String comment_id;


		/**
		 * These defaults cover keys missing from the JSON, with timestamp starting at "0". An
		 * explicit JSON null still overwrites them.
		 */
		public SettingsWrapper( ){

			error = new errorItem( );
			changes = "";
			timestamp = "0";
			status = "";
			comment_id = "";

		}
	}
}
