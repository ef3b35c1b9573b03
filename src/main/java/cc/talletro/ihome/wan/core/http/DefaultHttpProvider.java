/*
 * Uses one lazily created default HttpClient held in a static field, so every instance of this
 * class shares it.
 */
package cc.talletro.ihome.wan.core.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class DefaultHttpProvider extends AbstractHttpProvider {

    private static HttpClient httpClient;

    public DefaultHttpProvider() {
        // Forces the client to be created at construction, so the first request does not have to
        // build it.
        getHttpClient();
    }

    @Override
    protected HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClients.createDefault();
        }
        return httpClient;
    }
}
