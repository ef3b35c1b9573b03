// Stand-in for the smart-home gateway SDK's AndroidHttpProviderFactory (not in the tree): HTTP clients.
package cc.talletro.ihome.wan.core.http;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class AndroidHttpProviderFactory {
	/** A client for http, and for https through SSLSocketFactoryImp. */
	public DefaultHttpClient newHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactoryImp.create(), 443));
		return client;
	}

	/** TLS whose certificate checks go to AllTrustingManager. */
	public static class SSLSocketFactoryImp extends SSLSocketFactory {
		private SSLSocketFactoryImp(SSLContext context) {
			super(context.getSocketFactory());
		}

		static SSLSocketFactoryImp create() {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new AllTrustingManager(null) }, null);
				return new SSLSocketFactoryImp(context);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
