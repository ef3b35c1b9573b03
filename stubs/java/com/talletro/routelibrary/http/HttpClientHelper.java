// Stand-in for the route library's HttpClientHelper (not in the tree): one HTTP client per request.
package com.talletro.routelibrary.http;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public final class HttpClientHelper {
	/** A client for url with the given connect, read and connection-pool timeouts (ms). */
	public static HttpClient buildClient(String url, int connectTimeout, int readTimeout, int poolTimeout)
			throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		ConnManagerParams.setTimeout(params, poolTimeout);
		return new DefaultHttpClient(params);
	}

	public static void closeClient(HttpClient client) {
		client.getConnectionManager().shutdown();
	}
}
