/*
 * Asks the factory for a new client each time one is needed, so each request runs on its own
 * client.
 */
package cc.talletro.ihome.wan.core.http;

import org.apache.http.client.HttpClient;

final class FactoryHttpProvider extends AbstractHttpProvider {
    private AndroidHttpProviderFactory factory;

    FactoryHttpProvider(AndroidHttpProviderFactory factory) {
        this.factory = factory;
    }

    @Override
    protected final HttpClient getHttpClient() {
        return factory.newHttpClient();
    }
}
