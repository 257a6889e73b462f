/*
 * Wraps the platform's X509 trust manager: the server's chain is kept in
 * SslConfigurator.threadLocal for the connection that checks it, so that an untrusted chain can be
 * shown and its CA trusted, then the platform decides.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class CapturingTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    public CapturingTrustManager(X509TrustManager delegate, X509TrustManagerExtensions extensions) {
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (delegate == null) throw new CertificateException("No system trust manager");
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        SslConfigurator.threadLocal.set(chain);
        if (delegate == null) throw new CertificateException("No system trust manager");
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
    }
}
