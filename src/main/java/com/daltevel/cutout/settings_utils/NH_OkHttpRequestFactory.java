/*
 * Lets Spring's RestTemplate send requests through OkHttp. Each connection Spring asks for is
 * opened by an OkUrlFactory that wraps the single client created with this factory, so every
 * connection shares that client's settings.
 */
package com.daltevel.cutout.settings_utils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.Assert;

/*
* SimpleClientHttpRequestFactory based on {@link OkHttpClient}.
*/
public class NH_OkHttpRequestFactory extends SimpleClientHttpRequestFactory {

	private OkHttpClient okHttpClient;

	/*
	* Create a new instance of the {@link NH_OkHttpRequestFactory} with a default {@link OkHttpClient}
	* instance.
	*/
	public NH_OkHttpRequestFactory()
	{
		this.okHttpClient = new OkHttpClient();
	}

	@Override
	protected HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException {

		if (proxy != null) {
			// The proxy is set on the shared client, so it stays in effect for later connections
			// opened with a null proxy.
			this.okHttpClient.setProxy(proxy);
		}

		Class<HttpURLConnection> requiredType = HttpURLConnection.class;
		// A new OkUrlFactory is made on each call, always wrapping the same client.
		OkUrlFactory okUrlFactory = new OkUrlFactory(okHttpClient);
		URLConnection urlConnection = okUrlFactory.open(url);
		// Spring's Assert throws IllegalArgumentException when the opened connection is not an
		// HttpURLConnection, before the cast could fail.
		Assert.isInstanceOf(requiredType, urlConnection);
		return (HttpURLConnection) urlConnection;
	}
}
