/*
 * Wraps the platform's default X509 trust manager, created for each instance when the field
 * initialises, and forwards each client check, server check and issuer query to it. Rejections
 * surface as the delegate's own CertificateException, thrown unchecked through rethrow so the
 * methods can leave out throws clauses.
 */
package cc.talletro.ihome.wan.core.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {

    /**
     * Creating an instance throws IllegalStateException when no X509 trust manager is available or
     * the factory cannot be set up.
     */
    private final X509TrustManager delegate = platformTrustManager();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            delegate.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            CustomTrustManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            CustomTrustManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // Takes the first X509TrustManager in the factory's array and ignores any others.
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
