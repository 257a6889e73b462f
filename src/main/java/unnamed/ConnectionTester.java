/*
 * The settings screen's connection test, run on its own executor: a GET with the server's basic
 * auth on its tag-search path (with tag suggestions on) or else on its host URL, through the
 * app's TLS setup (SslConfigurator). An HTTP status below 400 passes. The server's certificate
 * chain, also an untrusted one that the handshake refused, goes back with the result; the
 * certificates of a passed test join SslConfigurator.sharedSet. The callback runs on the UI thread.
 */
package unnamed;

import android.content.ContextWrapper;
import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import net.ixvarix.myshare.PreferencesActivity;
import net.ixvarix.myshare.R;

public final class ConnectionTester implements Runnable {
    public final PreferencesActivity activity;
    public final String url, username, password, tagSuggestionsPath;
    public final boolean tagSuggestionsEnabled;
    public final ConnectionTestCallback callback;
    public final ExecutorService executor;

    public ConnectionTester(PreferencesActivity activity, String url, String username, String password,
                            boolean tagSuggestionsEnabled, String tagSuggestionsPath,
                            ConnectionTestCallback callback, ExecutorService executor) {
        this.activity = activity;
        this.url = url;
        this.username = username;
        this.password = password;
        this.tagSuggestionsEnabled = tagSuggestionsEnabled;
        this.tagSuggestionsPath = tagSuggestionsPath;
        this.callback = callback;
        this.executor = executor;
    }

    // A connection through the app's TLS setup, with 10-second timeouts and, for a non-empty
    // user, basic auth; the tag search opens its connections here too.
    public static HttpURLConnection openConnection(ContextWrapper context, URL url, String user, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        SslConfigurator.configureSsl(context, connection);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (user != null && !user.isEmpty()) {
            String credentials = user + ":" + (password != null ? password : "");
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return connection;
    }

    @Override
    public void run() {
        boolean passed = false;
        boolean untrusted = false;
        String message;
        X509Certificate[] chain = null;
        URL target = null;
        HttpURLConnection connection = null;
        SslConfigurator.threadLocal.set(null);
        try {
            target = new URL(tagSuggestionsEnabled ? new ServerUrl(url.trim(), 0, tagSuggestionsPath).toUrl() : url.trim());
            connection = openConnection(activity, target, username, password);
            int code = connection.getResponseCode();
            if (connection instanceof HttpsURLConnection) {
                Certificate[] certificates = ((HttpsURLConnection) connection).getServerCertificates();
                chain = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
            }
            passed = code < 400;
            message = passed ? activity.getString(R.string.msgConnectionOk) : "HTTP " + code + " " + connection.getResponseMessage();
            if (passed && chain != null) {
                SslConfigurator.sharedSet.addAll(Arrays.asList(chain));
            }
        } catch (IOException e) {
            message = AppUtils.describeNetworkError(e, target);
            untrusted = e instanceof SSLHandshakeException;
            chain = (X509Certificate[]) SslConfigurator.threadLocal.get();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            executor.shutdown();
        }
        final boolean result = passed, refused = untrusted;
        final String text = message;
        final X509Certificate[] certificates = chain;
        activity.runOnUiThread(() -> callback.onResult(result, text, certificates, refused));
    }
}
