/*
 * Supplies a client from the factory with a fixed user name and password attached for any host,
 * port and realm.
 */
package cc.talletro.ihome.wan.core.http;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

final class CredentialedHttpProvider extends AbstractHttpProvider {
    private AndroidHttpProviderFactory factory;

    CredentialedHttpProvider(AndroidHttpProviderFactory factory) {
        this.factory = factory;
    }

    @Override
    protected final HttpClient getHttpClient() {
        // A new credentials provider and a new client are made on every call, and
        // AbstractHttpProvider calls this once per request.
        CredentialsProvider provider = new BasicCredentialsProvider();
        // user name and password sent with every request of this client
        provider.setCredentials(new AuthScope(new AuthScope(AuthScope.ANY)), new UsernamePasswordCredentials("<username>", "<password>"));
        DefaultHttpClient client = factory.newHttpClient();
        client.setCredentialsProvider(provider);
        return client;
    }
}
