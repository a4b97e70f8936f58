/*
 * Configures the background request service: where results are cached, how HTTP requests are sent
 * and decoded, and how many run at once. Requests go through a RestTemplate backed by the OkHttp
 * request factory, with converters added for plain strings, URL-encoded forms and JSON. Cached
 * results are written either as PNG bitmaps or as Jackson-serialised objects. createHttpAuth
 * supplies a request entity carrying a Basic Authorization header for callers to send with a
 * request.
 */
package com.daltevel.cutout.settings_utils;

import android.app.Application;
import android.graphics.Bitmap;

import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.jackson.JacksonObjectPersisterFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class NH_JsonSpiceService extends SpringAndroidSpiceService {

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();

		// add a Bitmap persister to cache folder
		InFileBitmapObjectPersister imagePersister = new InFileBitmapObjectPersister(application);
		// Cached bitmaps are written as PNG, a lossless format, so a reloaded image matches the
		// one that was stored.
		imagePersister.setCompressFormat(Bitmap.CompressFormat.PNG);
		cacheManager.addPersister(imagePersister);

		//Add the object persister
		JacksonObjectPersisterFactory jacksonObjectPersisterFactory = new JacksonObjectPersisterFactory(application);
		// Non-bitmap result objects are cached as JSON through Jackson.
		cacheManager.addPersister(jacksonObjectPersisterFactory);

		return cacheManager;
	}

	@Override
	public RestTemplate createRestTemplate() {
		NH_OkHttpRequestFactory requestFactory = new NH_OkHttpRequestFactory();

		RestTemplate restTemplate = new RestTemplate();
		restTemplate.setRequestFactory(requestFactory);

		MappingJackson2HttpMessageConverter jacksonConverter = new MappingJackson2HttpMessageConverter();
		// The JSON converter also accepts text/html and text/plain, so a response labelled with
		// either type is still parsed into objects.
		List<MediaType> supportedMediaTypes = new ArrayList<MediaType>(3);
		supportedMediaTypes.add(MediaType.TEXT_HTML);
		supportedMediaTypes.add(MediaType.APPLICATION_JSON);
		supportedMediaTypes.add(MediaType.TEXT_PLAIN);
		jacksonConverter.setSupportedMediaTypes(supportedMediaTypes);

		FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
		List<MediaType> formMediaTypes = new ArrayList<MediaType>(1);
		formMediaTypes.add(MediaType.APPLICATION_FORM_URLENCODED);
		formConverter.setSupportedMediaTypes(formMediaTypes);

		// The new converters are appended after the RestTemplate's defaults. RestTemplate tries
		// converters in list order, so a default converter that can handle a type is chosen ahead
		// of these.
		List<HttpMessageConverter<?>> listHttpMessageConverters = restTemplate.getMessageConverters();
		listHttpMessageConverters.add(new StringHttpMessageConverter());

		listHttpMessageConverters.add(formConverter);
		listHttpMessageConverters.add(jacksonConverter);

		restTemplate.setMessageConverters(listHttpMessageConverters);
		return restTemplate;		
	}

	@Override
	public int getThreadCount() {
		// Number of worker threads the service runs requests on, so up to eight can be in progress
		// together.
		return 8;
	}

	/**
	 * Returns an entity with headers only and no body, carrying HTTP Basic credentials in the
	 * Authorization header; a new entity is built on each call.
	 */
	public final static HttpEntity<?> createHttpAuth() {
		HttpAuthentication authHeader = new HttpBasicAuthentication("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAuthorization(authHeader);
		return new HttpEntity<Object>(requestHeaders);
	}
}
