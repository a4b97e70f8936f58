/*
 * Downloads the teaser JSON from the backend and turns it into an NH_TeaserResult inside a
 * RoboSpice request. loadDataFromNetwork fetches the body as text, strips byte-order marks and
 * hands it to parseString. If that returns null, it takes the text between the backend's JSON
 * container tags and parses that instead. parseString reports any Jackson failure by returning
 * null, and that null is what triggers the fallback.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_TeaserResult;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_RetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Spice Request which downloads teaser
 * @see {@link SpringAndroidSpiceRequest}
 *
 */
public class NH_TeaserRequest extends SpringAndroidSpiceRequest< NH_TeaserResult >{

	/**
	 * Set once in the constructor and passed to NH_BackendSettings.TEASER.url to build the request
	 * URL.
	 */
	private String unixTime;
	/**
	 * Constructor
	 * @param unixTime current timestamp
	 */
	public NH_TeaserRequest( String unixTime ) {
		super( NH_TeaserResult.class );
		this.unixTime = unixTime;
		setRetryPolicy( new NH_RetryPolicy( ) );
		setPriority( PRIORITY_HIGH );
	}
	@Override
	public NH_TeaserResult loadDataFromNetwork( ) throws Exception{

		String responseString = getRestTemplate( ).getForObject( NH_BackendSettings.TEASER.url( unixTime ), String.class );

		// Removes every U+FEFF byte-order mark, which Jackson would otherwise reject as an
		// unexpected character.
		responseString = responseString.trim( ).replace( "\ufeff", "" );

		NH_TeaserResult results = parseString( responseString );
		//		if no result was parsed, extract the JSON between the container tags
		if( results == null ){
			// The non-greedy group captures the text between one start tag and the next end tag.
			// DOTALL is not set, so a match cannot span a line break.
			Pattern pattern = Pattern.compile( NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG );
			Matcher matcher = pattern.matcher( responseString );
			// Each find overwrites responseString, so if several tagged blocks appear, the last
			// one is parsed. With no match, the same string is parsed again and the result stays
			// null.
			while( matcher.find( ) )
				responseString = matcher.group( 1 );
			results = parseString( responseString );
		}
		return results;
	}
	/**
	 * Parsed responseString into NH_TeaserResult object
	 * @param responseString response of httpRequest
	 * @return NH_TeaserResult if successfully parsed otherwise null
	 */
	private NH_TeaserResult parseString( String responseString ) {
		ObjectMapper mapper = new ObjectMapper( );
		NH_TeaserResult results = null;
		// Both specific exception types are IOException subclasses, so any read or mapping failure
		// returns null instead of throwing.
		try{
			results = mapper.readValue( responseString, NH_TeaserResult.class );
		}catch( JsonGenerationException e ){
			e.printStackTrace( );
		}catch( JsonMappingException e ){
			e.printStackTrace( );
		}catch( IOException e ){
			e.printStackTrace( );
		}
		return results;
	}
	/**
	 * The key is constant, so requests built with different timestamps share one RoboSpice cache
	 * entry.
	 */
	public String createCacheKey( ){
		return "NH_TeaserRequest";
	}
	public static final String createNHCacheKey( ){
		return "NH_TeaserResult.json";
	}
	/**
	 * Passes the context and the fixed file name from createNHCacheKey to NH_Cache.getNHCacheFile.
	 */
	public static final File getNHCacheFile( Context context ){
		return NH_Cache.getNHCacheFile( context, createNHCacheKey( ) );
	}

}
