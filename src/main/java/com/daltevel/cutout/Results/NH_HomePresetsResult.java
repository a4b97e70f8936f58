/*
 * Jackson target for the home presets response: "homepresets" maps onto SettingsWrapper, whose
 * items list holds ContentItem entries. A separate error object sits at the top level beside the
 * wrapper's own. items() returns the parsed list or an immutable empty list. ContentItem sorts by
 * its "pos" value, and its fields default to "", to "0" for the two timestamps, or to NOLINK for
 * type, so missing keys leave no nulls.
 */
package com.daltevel.cutout.Results;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_HomePresetsRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_HomePresetsResult
{
	@JsonProperty( "homepresets" )
	public SettingsWrapper homepresets;

	@JsonProperty( "error" )
	public errorItem error;

	public NH_HomePresetsResult( )
	{
		super( );
		// Both error objects start non-null, so error_code can be read without a null check unless
		// the JSON sets one to null.
		error = new errorItem( );
		homepresets = new SettingsWrapper( );
	}

	/**
	 * Returns top items list of homepresets list.
	 * @return {@link List} list of {@link ContentItem} objects
	 */
	public List< ContentItem > items( )
	{
		// Returns the live list when it was parsed; the empty fallback cannot be modified.
		return homepresets != null && homepresets.items != null ? homepresets.items : Collections.< ContentItem >emptyList( );
	}

	/**
	 * Item of home presets
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class ContentItem implements Comparable< ContentItem >
	{
		@JsonProperty( "pos" )
		public int position;
		{
			position = 0;
		}

		/**
		 * Takes the JSON "type" value; stays NOLINK when the key is missing.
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

		/**
		 * receiver, subject and url bind by their field names and stay "" when absent.
		 */
		public String receiver;
		{
			receiver = "";
		}

		public String subject;
		{
			subject = "";
		}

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

		public ContentItem( )
		{
			super( );
		}

		/**
		 * Sorts ascending by pos: 5 against 2 returns 3, so the first item goes after the second.
		 */
		@Override
		public int compareTo( ContentItem another )
		{
			return position - another.position;
		}
	};

	/**
	 * Error from request
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class errorItem
	{
		/**
		 * Stays -1000000 unless the JSON sets error_code.
		 */
		public int error_code = -1000000;
		public String error_message;
		{
			error_message = "";
		}

		public errorItem( )
		{
			super( );
		}
	}

	/**
	 * Main class of result file
	 *
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class SettingsWrapper
	{
		/**
		 * Has no default, so it is null when the JSON lacks "items"; items() handles that case.
		 */
		public List< ContentItem > items;

		@JsonProperty( "error" )
		public errorItem error;

		@JsonProperty( "changes" )
		public String changes;
		{
			changes = "";
		}

		@JsonProperty( "timestamp" )
		public String timestamp;
		{
			timestamp = "0";
		}

		public SettingsWrapper( )
		{
			super( );
			error = new errorItem( );
		}
	}
}
