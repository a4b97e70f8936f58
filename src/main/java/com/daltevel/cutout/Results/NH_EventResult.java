/*
 * Jackson target for one event's details: the "event" object maps onto SettingsWrapper, which
 * holds flat string fields bound by their own names, a nested error object and an images list. The
 * instance initializer runs before the constructor body and gives every string a default: "0" for
 * the two timestamps and "" for the rest. Missing keys therefore never leave those strings null.
 */
package com.daltevel.cutout.Results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_EventRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_EventResult{

	@JsonProperty( "event" )
	public SettingsWrapper event;

	public NH_EventResult( ){
		event = new SettingsWrapper( );
	}

	/**
	 * Nested error payload; error_code stays -1000000 unless the JSON sets it.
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

	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class SettingsWrapper{

		@JsonProperty( "error" )
		public errorItem error;

		@JsonProperty( "changes" )
		public String changes;

		/**
		 * Has no default, so it is null when the JSON has no images key.
		 */
		public List< String > images;

		public String id;

		public String title;

		public String timestamp;

		public String type;

		public String thumb;

		public String publish_timestamp;

		public String event_id;

		public String subtitle;

		public String start_date;

		public String end_date;

		public String start_time;

		public String end_time;

		/**
		 * start_ts and end_ts default to "", unlike timestamp and publish_timestamp, which default
		 * to "0".
		 */
		public String start_ts;

		public String end_ts;

		public String day;

		public String swd;

		public String ewd;

		public String sharelink;

		public String location;

		public String town;

		public String city;

		public String country;

		public String zip;

		public String address;

		public String street;

		public String region;

		public String province;

		public String extra;

		public String lat;

		public String lng;

		public String short_text;

		public String text;

		{
			changes = "";
			id = "";
			title = "";
			timestamp = "0";
			type = "";
			thumb = "";
			publish_timestamp = "0";
			event_id = "";
			subtitle = "";
			start_date = "";
			end_date = "";
			start_time = "";
			end_time = "";
			start_ts = "";
			end_ts = "";
			day = "";
			swd = "";
			ewd = "";
			sharelink = "";
			location = "";
			town = "";
			city = "";
			country = "";
			zip = "";
			address = "";
			street = "";
			region = "";
			province = "";
			extra = "";
			lat = "";
			lng = "";
			short_text = "";
			text = "";
		}

		public SettingsWrapper( ){
			error = new errorItem( );
		}
	}
}
