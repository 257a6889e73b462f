/*
 * Starts the stub server as a separate JVM process on a free local port with a new temporary data
 * folder, and blocks until the stub prints its ready line. configure points the app's server 0 at
 * the stub through ServerPrefsModel and AppUtils. seedTags posts one multipart upload so the stub
 * has tags to suggest. close stops the process, so try-with-resources ties the stub's life to a
 * test.
 */
package net.ixvarix.myshare;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import keystore.AndroidKeyStoreStandIn;

import unnamed.AppUtils;
import unnamed.ServerPrefsModel;

/** Test helper: runs stubs/MyShareServerStub.java on a free port and stores a server the way the settings screen does. */
final class StubServer implements AutoCloseable {
    final int port;
    final File data;
    final Process process;

    StubServer(String... options) throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed right away so the
        // child process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        data = Files.createTempDirectory("stub-data").toFile();
        // Runs the stub's source file directly with the current JVM's java launcher; the relative
        // path needs the project root as working directory.
        ArrayList<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/MyShareServerStub.java", "--port", "" + port, "--data", data.getPath()));
        command.addAll(Arrays.asList(options));
        // Merging stderr into stdout makes a startup error appear as the first line, which then
        // ends up in the exception.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Only the first line is read; null means the process ended before printing anything.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("MyShare stub on")) throw new IllegalStateException(line);
    }

    /** Server 0 of the app at this stub, saved through the settings model. */
    void configure(Context context, String scheme, String user, String password, boolean tagSuggestions) {
        AndroidKeyStoreStandIn.install();
        ServerPrefsModel model = new ServerPrefsModel(new SavedStateHandle());
        model.setServerCount(1);
        model.setServer(0, scheme + "://127.0.0.1:" + port, "/MyVector/mysharesend.fcgi", user);
        model.setPassword(password, 0);
        model.setPreferExif(0, true);
        model.setPreferTagSuggestions(0, tagSuggestions);
        model.setTagSuggestionsPath(0, "/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q=");
        AppUtils.saveServerPreferences(context, context.getSharedPreferences("net.ixvarix.myshare_preferences", 0), model);
    }

    /** Posts a file with these tags, so that the tag search knows them. */
    void seedTags(String user, String password, String... tags) throws Exception {
        // Always uses http, whatever scheme configure was given.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/MyVector/mysharesend.fcgi").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        // The body is built by hand with boundary "b": one file part named img, then one tag part
        // per tag, then the closing delimiter.
        StringBuilder body = new StringBuilder("--b\r\nContent-Disposition: form-data; name=\"img\"; filename=\"x.txt\"\r\n\r\nx\r\n");
        for (String tag : tags) body.append("--b\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\n").append(tag).append("\r\n");
        connection.getOutputStream().write(body.append("--b--\r\n").toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply; any status but 200 stops the
        // setup.
        if (connection.getResponseCode() != 200) throw new IllegalStateException("seed: " + connection.getResponseCode());
    }

    @Override
    public void close() throws InterruptedException {
        // waitFor after destroy makes sure the process has exited before the call returns.
        process.destroy();
        process.waitFor();
    }
}
