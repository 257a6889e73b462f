package net.ixvarix.myshare;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import keystore.AndroidKeyStoreStandIn;

import unnamed.AppUtils;
import unnamed.ServerPrefsModel;

/** Test helper: runs stubs/MyShareServerStub.java on a free port and stores a server the way the settings screen does. */
final class StubServer implements AutoCloseable {
    final int port;
    final File data;
    final Process process;

    StubServer(String... options) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        data = Files.createTempDirectory("stub-data").toFile();
        ArrayList<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/MyShareServerStub.java", "--port", "" + port, "--data", data.getPath()));
        command.addAll(Arrays.asList(options));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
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

    @Override
    public void close() {
        process.destroy();
    }
}
