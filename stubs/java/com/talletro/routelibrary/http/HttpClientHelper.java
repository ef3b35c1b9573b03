// Stand-in for the route library's HttpClientHelper (not in the tree): one HTTP client per request.
package com.talletro.routelibrary.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public final class HttpClientHelper {
	/**
	 * A client for url with the given connect, read and connection-pool timeouts (ms). HTTPS trusts
	 * the platform's authorities and the certificate of this machine's camera server stand-in
	 * (route/route-server.crt on the class path).
	 */
	public static HttpClient buildClient(String url, int connectTimeout, int readTimeout, int poolTimeout)
			throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		ConnManagerParams.setTimeout(params, poolTimeout);
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			schemes.register(new Scheme("https", new SSLSocketFactory(trustStore()), 443));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		return new DefaultHttpClient(new SingleClientConnManager(params, schemes), params);
	}

	public static void closeClient(HttpClient client) {
		client.getConnectionManager().shutdown();
	}

	private static KeyStore trustStore() throws IOException, GeneralSecurityException {
		try (InputStream local = HttpClientHelper.class.getResourceAsStream("/route/route-server.crt")) {
			KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
			trust.load(null, null);
			TrustManagerFactory platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			platform.init((KeyStore) null);
			int n = 0;
			for (X509Certificate c : ((X509TrustManager) platform.getTrustManagers()[0]).getAcceptedIssuers()) {
				trust.setCertificateEntry("ca" + n++, c);
			}
			trust.setCertificateEntry("route-server", CertificateFactory.getInstance("X.509").generateCertificate(local));
			return trust;
		}
	}
}
