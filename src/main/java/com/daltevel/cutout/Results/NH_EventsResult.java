/*
 * Jackson target for an event list: "events" maps onto SettingsWrapper, whose items list holds
 * ContentItem summaries. items() returns that list, or an immutable empty list when the wrapper or
 * list is missing. Unlike the other list results, this one has no error object and ContentItem is
 * not Comparable. Its pos is a String, so ordering by position would need parsing first.
 */
package com.daltevel.cutout.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result class of
 * @see com.daltevel.cutout.Requests.NH_EventsRequest
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NH_EventsResult{

	@JsonProperty( "events" )
	public SettingsWrapper events;

	public NH_EventsResult( ){
		events = new SettingsWrapper( );
	}

	public List< ContentItem > items( ){
		// Returns the live parsed list when present, so changes to it affect this result.
		return events != null && events.items != null ? events.items : Collections.< ContentItem >emptyList( );
	};

	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class ContentItem{

		public ContentItem( ){}

		/**
		 * Kept as the raw JSON string, e.g. "3", not as an int.
		 */
		public String pos;
		{
			pos = "";
		}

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

		public String type;
		{
			type = "";
		}

		public String thumb;
		{
			thumb = "";
		}

		public String publish_timestamp;
		{
			publish_timestamp = "0";
		}

		public String event_id;
		{
			event_id = "";
		}

		public String subtitle;
		{
			subtitle = "";
		}

		public String start_date;
		{
			start_date = "";
		}

		public String end_date;
		{
			end_date = "";
		}

		public String start_time;
		{
			start_time = "";
		}

		public String end_time;
		{
			end_time = "";
		}

		public String start_ts;
		{
			start_ts = "";
		}

		public String end_ts;
		{
			end_ts = "";
		}

		public String day;
		{
			day = "";
		}

		public String swd;
		{
			swd = "";
		}

		public String ewd;
		{
			ewd = "";
		}

		/**
		 * img and thumb are separate fields, each read from its own JSON key.
		 */
		public String img;
		{
			img = "";
		}

		public String location;
		{
			location = "";
		}

		public String town;
		{
			town = "";
		}

		public String city;
		{
			city = "";
		}

		public String country;
		{
			country = "";
		}

		public String zip;
		{
			zip = "";
		}

		/**
		 * plz and zip are likewise independent, and each is filled only by its own key.
		 */
		public String plz;
		{
			plz = "";
		}

		public String address;
		{
			address = "";
		}

		public String street;
		{
			street = "";
		}

		public String region;
		{
			region = "";
		}

		public String province;
		{
			province = "";
		}

		public String extra;
		{
			extra = "";
		}

		public String lat;
		{
			lat = "";
		}

		public String lng;
		{
			lng = "";
		}

		public String short_text;
		{
			short_text = "";
		}

		public String sharelink;
		{
			sharelink = "";
		}
	};

	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class SettingsWrapper{

		/**
		 * Null when the JSON lacks "items"; items() supplies the empty list in that case.
		 */
		public List< ContentItem > items;

		@JsonProperty( "changes" )
		public String changes;
		{
			changes = "";
		}

		/**
		 * Defaults to "0". It has no annotation, so it binds to the JSON key "timestamp".
		 */
		public String timestamp;
		{
			timestamp = "0";
		}

	}
}
