/*
 * Trusts only the certificates of the app's CA bundle (security/trusted_cas.pem). The server's
 * chain is kept in SslConfigurator.threadLocal for the connection that checks it, and each bundle
 * certificate that a trusted chain leads to goes into SslConfigurator.sharedSet.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class CustomCaTrustManager implements X509TrustManager {
    private final List<X509Certificate> cas;
    private final X509TrustManager delegate;

    public CustomCaTrustManager(List<X509Certificate> cas) throws Exception {
        this.cas = cas;
        X509TrustManager found = null;
        for (TrustManager trustManager : SslConfigurator.buildTrustManagerFactory(cas).getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
                break;
            }
        }
        delegate = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        SslConfigurator.threadLocal.set(chain);
        delegate.checkServerTrusted(chain, authType);
        // The chain is trusted: record the bundle's CAs that are in it or issued its last entry.
        X509Certificate last = chain[chain.length - 1];
        for (X509Certificate ca : cas) {
            boolean inChain = false;
            for (X509Certificate cert : chain) inChain |= cert.equals(ca);
            if (inChain || ca.getSubjectX500Principal().equals(last.getIssuerX500Principal())) {
                SslConfigurator.sharedSet.add(ca);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return cas.toArray(new X509Certificate[0]);
    }
}
