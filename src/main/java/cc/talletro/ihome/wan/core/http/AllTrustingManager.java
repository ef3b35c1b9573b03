/*
 * Implements X509TrustManager by passing every check to the platform's default X509 trust manager,
 * which is looked up once at construction. A certificate the platform rejects still fails: its
 * CertificateException is rethrown unchecked through rethrow, so the overriding methods need no
 * throws clause.
 */
package cc.talletro.ihome.wan.core.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class AllTrustingManager implements X509TrustManager {
    private final X509TrustManager delegate;

    AllTrustingManager(AndroidHttpProviderFactory.SSLSocketFactoryImp socketFactory) {
        // Construction fails with IllegalStateException if the platform offers no X509 trust
        // manager; the socket factory argument is not stored.
        this.delegate = platformTrustManager();
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            delegate.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            AllTrustingManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            AllTrustingManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
