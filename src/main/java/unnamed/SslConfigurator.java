/*
 * Sets up TLS on HTTPS connections and turns certificate chains into styled text for display.
 * configureSsl picks the path for each connection. When the app's external files directory holds
 * security/trusted_cas.pem, configureCustomCa builds a context whose only trust manager is a
 * CustomCaTrustManager over that bundle's X.509 certificates. Otherwise configureSystemSsl wraps
 * the platform's default X509 trust manager in a CapturingTrustManager. Both paths try a Conscrypt
 * provider first and fall back to the platform one. describeCertificates loads the same bundle
 * through buildTrustManagerFactory and passes its accepted issuers to buildCertificateText, which
 * highlights the chain entries that match.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.net.http.X509TrustManagerExtensions;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.ixvarix.myshare.R;

import org.conscrypt.Conscrypt;

public abstract class SslConfigurator {

    /**
     * Each thread that reads this sees its own value, which starts as null.
     */
    public static final ThreadLocal threadLocal = new ThreadLocal();
    /**
     * Single calls on the synchronized wrapper lock the set, but iterating over it still needs a
     * manual synchronized block on the set.
     */
    public static final Set sharedSet = Collections.synchronizedSet(new HashSet());

    /**
     * Every failure leaves the connection's socket factory untouched. IOExceptions pass through as
     * they are, and any other exception is wrapped in an IOException that carries its message.
     */
    public static void configureCustomCa(File file, HttpsURLConnection connection) throws IOException {
        SSLSocketFactory socketFactory;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection certificatesLoaded;
            try (InputStream inputStream = new FileInputStream(file)) {
                certificatesLoaded = certificateFactory.generateCertificates(inputStream);
            }
            // An unreadable or empty bundle is refused here rather than becoming a trust manager
            // with no certificates to match against.
            if (certificatesLoaded == null || certificatesLoaded.isEmpty()) {
                throw new IOException("Custom CA bundle is empty or invalid: " + file.getAbsolutePath());
            }
            ArrayList list = new ArrayList();
            Iterator it = certificatesLoaded.iterator();
            // Entries that are not X509Certificate are skipped silently; each one kept is logged
            // by its subject name.
            while (it.hasNext()) {
                Certificate certificate = (Certificate) it.next();
                if (certificate instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    list.add(x509Certificate);
                    // Logging failures are swallowed so they cannot abort the TLS setup.
                    try {
                        Log.i("SslConfigurator",
                                "Loading trusted CA: " + x509Certificate.getSubjectX500Principal().getName());
                    } catch (RuntimeException ignored) {
                    }
                }
            }
            SSLContext sslContext;
            try {
                // A LinkageError, meaning Conscrypt's classes or native code could not be loaded,
                // selects the platform's default TLS provider instead.
                sslContext = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            } catch (LinkageError e) {
                try {
                    Log.w("SslConfigurator", "Conscrypt is unavailable, using the platform TLS provider", e);
                } catch (RuntimeException ignored) {
                }
                sslContext = SSLContext.getInstance("TLS");
            }
            // The null key managers and the null random source leave those choices to the
            // provider's defaults.
            sslContext.init(null, new TrustManager[]{new CustomCaTrustManager(list)}, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // This keeps the empty-bundle message and file I/O errors unwrapped.
            if (e instanceof IOException) {
                throw ((IOException) e);
            }
            throw new IOException("SSL initialization failed: " + e.getMessage(), e);
        }
        // Reached only after the context was built, so a half-configured factory is never
        // installed.
        connection.setSSLSocketFactory(socketFactory);
    }

    /**
     * A TrustManagerFactory initialised with a null KeyStore uses the system CA store. The first
     * X509TrustManager it offers is handed on together with an X509TrustManagerExtensions wrapper,
     * and either of the two can be null. Any exception becomes an IOException.
     */
    public static void configureSystemSsl(HttpsURLConnection connection) throws IOException {
        try {
            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            } catch (LinkageError e) {
                try {
                    Log.w("SslConfigurator", "Conscrypt is unavailable, using the platform TLS provider", e);
                } catch (RuntimeException ignored) {
                }
                sslContext = SSLContext.getInstance("TLS");
            }
            TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : instance.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            // Any Throwable from the extensions constructor is swallowed and leaves extensions
            // null.
            X509TrustManagerExtensions extensions = null;
            if (x509TrustManager != null) {
                try {
                    extensions = new X509TrustManagerExtensions(x509TrustManager);
                } catch (Throwable ignored) {
                }
            }
            sslContext.init(null, new TrustManager[]{new CapturingTrustManager(x509TrustManager, extensions)}, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            throw new IOException("Failed to configure system SSL with capture", e);
        }
    }

    /**
     * The method is synchronized on the class, so connections are configured one at a time. Plain
     * HTTP connections are left unchanged. When the custom bundle exists it takes priority, and a
     * failure while loading it propagates without falling back to system trust.
     */
    public static synchronized void configureSsl(ContextWrapper contextWrapper, HttpURLConnection connection) throws IOException {
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
            File customCaFile = getCustomCaFile(contextWrapper);
            if (customCaFile != null && customCaFile.exists()) {
                configureCustomCa(customCaFile, httpsURLConnection);
                try {
                    Log.i("SslConfigurator", "Custom SSL configuration applied from " + customCaFile.getName());
                } catch (RuntimeException ignored) {
                }
            } else {
                configureSystemSsl(httpsURLConnection);
            }
        }
    }

    /**
     * Returns null for a null or empty chain. Otherwise each certificate becomes a block of
     * subject, issuer and expiry lines, and blocks are separated by a blank line. Matching uses
     * X509Certificate.equals, which compares encoded forms. For a two-certificate chain where only
     * the issuer is in trustedCerts, only the second block is styled.
     */
    public static SpannableStringBuilder buildCertificateText(
            Context context, X509Certificate[] chain, Set trustedCerts) {

        if (chain == null || chain.length == 0) return null;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (X509Certificate cert : chain) {
            if (builder.length() > 0) builder.append("\n\n");

            // The offset is taken before appending so both spans cover exactly this certificate's
            // block, not the separator.
            int start = builder.length();
            builder.append(context.getString(R.string.preftextCertSubject))
                    .append(cert.getSubjectX500Principal().getName()).append("\n")
                    .append(context.getString(R.string.preftextCertIssuer))
                    .append(cert.getIssuerX500Principal().getName()).append("\n")
                    .append(context.getString(R.string.preftextCertValidUntil))
                    .append(cert.getNotAfter().toString());

            // Certificates found in the trusted set are shown in bold green
            if (trustedCerts != null) {
                // Every element is cast to X509Certificate, so a set holding anything else throws
                // ClassCastException.
                for (Object trusted : trustedCerts) {
                    if (cert.equals((X509Certificate) trusted)) {
                        // With exclusive-exclusive flags the span does not grow when the next
                        // separator and block are appended at its end.
                        builder.setSpan(new ForegroundColorSpan(0xFF006400), start, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }
        return builder;
    }

    /**
     * Any failure while reading the bundle is swallowed and leaves trustedSet empty. In that case,
     * and when no bundle file exists, the chain is formatted with nothing highlighted.
     */
    public static SpannableStringBuilder describeCertificates(Context activity, X509Certificate[] chain) {
        if (chain == null || chain.length == 0) return null;

        Set<X509Certificate> trustedSet = new HashSet<>();
        File customCaFile = getCustomCaFile(activity);
        if (customCaFile != null && customCaFile.exists()) {
            try {
                TrustManagerFactory tmf = buildTrustManagerFactory(customCaFile);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        // getAcceptedIssuers returns the certificates loaded into the factory's
                        // keystore, which are the bundle's certificates.
                        Collections.addAll(trustedSet, ((X509TrustManager) tm).getAcceptedIssuers());
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return buildCertificateText(activity, chain, trustedSet);
    }

    /**
     * Formats the chain with the certificates of trustedCerts highlighted, as buildCertificateText
     * does.
     */
    public static SpannableStringBuilder describeCertificates(Context activity, X509Certificate[] chain, Set trustedCerts) {
        return buildCertificateText(activity, chain, trustedCerts);
    }

    /** The app's trust store is the custom CA bundle. */
    public static File getTrustStoreFile(Context context) {
        return getCustomCaFile(context);
    }

    /** The trusted CAs that the settings screen lists are those of the custom CA bundle. */
    public static File getTrustedCasFile(Context context) {
        return getCustomCaFile(context);
    }

    /**
     * Returns null for a null context or when getExternalFilesDir returns null. The returned path
     * is not checked or created here, so callers test exists() themselves.
     */
    public static File getCustomCaFile(Context context) {
        if (context == null) {
            return null;
        } else {
            File dir = context.getExternalFilesDir(null);
            return dir != null ? new File(dir, "security/trusted_cas.pem") : null;
        }
    }

    /**
     * Every parsed certificate goes into a fresh in-memory PKCS12 keystore under the aliases ca-0,
     * ca-1 and so on; a three-certificate bundle yields ca-0, ca-1 and ca-2. An empty result
     * throws IOException just as configureCustomCa does.
     */
    public static TrustManagerFactory buildTrustManagerFactory(File file) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory instance = CertificateFactory.getInstance("X.509");
        Collection certificates;
        try (InputStream fileInputStream = new FileInputStream(file)) {
            certificates = instance.generateCertificates(fileInputStream);
        }
        if (certificates == null || certificates.isEmpty()) {
            throw new IOException("Custom CA bundle is empty or invalid: " + file.getAbsolutePath());
        }
        return buildTrustManagerFactory(certificates);
    }

    /** The factory over the given CA certificates, as buildTrustManagerFactory(File) builds it. */
    public static TrustManagerFactory buildTrustManagerFactory(Collection certificates) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream initialises an empty keystore; setCertificateEntry throws
        // KeyStoreException on one that was never loaded.
        keyStore.load(null, null);
        int i = 0;
        for (Object certificate : certificates) {
            keyStore.setCertificateEntry("ca-" + i, (Certificate) certificate);
            i++;
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return factory;
    }
}
