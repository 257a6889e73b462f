/*
 * Starts the stub server script with --https as a separate JVM and runs SslConfigurator against
 * real HttpURLConnections. While the stub's self-made CA is not in the app's trust store file, the
 * handshake fails with SSLException and threadLocal holds an X509Certificate array. After the CA
 * file is copied in, the connection reaches the server, sharedSet holds the CA, and
 * describeCertificates styles that one entry. A zero-byte store file is refused with an
 * IOException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TLS against the HTTPS server stand-in: its CA is untrusted until it is in the app's trust store. */
@RunWith(RobolectricTestRunner.class)
public class SslConfiguratorTest {
    private Process stub;

    @After
    public void stopStub() {
        if (stub != null) stub.destroy();
    }

    @Test
    public void stubCaIsRefusedUntilTrustedThenHighlighted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = Files.createTempDirectory("stub-data").toFile();
        int port;
        // Binding to port 0 gets a free port. The socket is closed so the stub can bind it, and
        // another process could take the port in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The stub source is launched as a file with a path relative to the working directory, so
        // the tests must run from the project root.
        stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/MyShareServerStub.java", "--port", "" + port, "--https", "--data", data.getPath())
                .redirectErrorStream(true).start();
        // The stub prints this line only after server.start(), so waiting for it keeps the first
        // connection from racing the start. Because stderr is merged in, a keytool failure shows
        // up here in the assertion message.
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        assertTrue(line, line.startsWith("MyShare stub on https"));
        URL url = new URL("https://127.0.0.1:" + port + "/MyVector/mysharesend.fcgi");

        // Clearing first makes the later assertNotNull prove that this handshake set the chain.
        SslConfigurator.threadLocal.remove();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        SslConfigurator.configureSsl(RuntimeEnvironment.getApplication(), connection);
        try {
            connection.getResponseCode();
            fail("self-signed CA trusted by the system store");
        } catch (SSLException expected) {
        }
        X509Certificate[] chain = (X509Certificate[]) SslConfigurator.threadLocal.get();
        assertNotNull(chain);

        File store = SslConfigurator.getTrustStoreFile(context);
        store.getParentFile().mkdirs();
        Files.copy(new File(data, "stub-ca.pem").toPath(), store.toPath());
        X509Certificate ca;
        try (FileInputStream in = new FileInputStream(store)) {
            ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        // Cleared so that contains(ca) reflects only this connection.
        SslConfigurator.sharedSet.clear();
        connection = (HttpURLConnection) url.openConnection();
        SslConfigurator.configureSsl(RuntimeEnvironment.getApplication(), connection);
        // No credentials are sent, so the stub answers 401 to any request. Getting 401 shows that
        // the TLS handshake completed.
        assertEquals(401, connection.getResponseCode());
        assertTrue(SslConfigurator.sharedSet.contains(ca));

        SpannableStringBuilder text = SslConfigurator.describeCertificates(context,
                new X509Certificate[]{ca}, SslConfigurator.sharedSet);
        assertTrue(text.toString().contains("CN=MyShare Stub CA"));
        // Exactly one StyleSpan is expected: the one certificate that is in sharedSet.
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
    }

    @Test
    public void emptyTrustStoreIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File store = SslConfigurator.getTrustStoreFile(context);
        store.getParentFile().mkdirs();
        // A zero-byte bundle makes configureSsl throw before anything is sent, so port 1 is never
        // contacted.
        Files.write(store.toPath(), new byte[0]);
        try {
            SslConfigurator.configureSsl(RuntimeEnvironment.getApplication(),
                    (HttpURLConnection) new URL("https://127.0.0.1:1/").openConnection());
            fail("empty bundle accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("Custom CA bundle is empty or invalid"));
        }
    }
}
