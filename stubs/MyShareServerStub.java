/*
 * Stand-in for the MyShare server, which is not to be had. A small working HTTP(S) server for
 * trying the app against 127.0.0.1:
 * - POST to the upload path (default /MyVector/mysharesend.fcgi): a multipart form with the file in
 *   "img" and the fields "createdate", "corectiontogmt", "preferexifdate" and one "tag" part per tag,
 *   basic auth. Each file is stored in the data folder beside a .txt file with its fields and tags;
 *   the answer is "OK <name>" (the app counts answers starting with "OK" as success), or
 *   "Error: ..." with 400.
 * - GET on the tag-search path (default /share/scripts/autocomplete/sharetag.fcgi?q=...) answers a
 *   JSON array of the path segments below q's last slash of the tags seen so far that start with q,
 *   ignoring case.
 * - GET on the host URL itself (any other path) answers "OK".
 * - Every path takes the same basic auth and answers 401 "Error: wrong user or password" to a wrong
 *   one. The app's connection test sends a GET with it to the tag-search path when tag suggestions
 *   are on, else to the host URL.
 * - With --https it makes a self-signed CA and a server certificate for 127.0.0.1 at start (with the
 *   JDK's keytool) and writes the CA to <data>/stub-ca.pem.
 *
 * Start: java stubs/MyShareServerStub.java [--port 8080] [--user u] [--password p] [--https]
 *        [--data target/stub-data]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MyShareServerStub {
    static final String UPLOAD_PATH = "/MyVector/mysharesend.fcgi";
    static final String TAG_PATH = "/share/scripts/autocomplete/sharetag.fcgi";
    static final Set<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    static String user = "user", password = "secret";
    static File data = new File("target/stub-data");
    static int uploads;

    public static void main(String[] args) throws Exception {
        int port = 8080;
        boolean https = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--user": user = args[++i]; break;
                case "--password": password = args[++i]; break;
                case "--data": data = new File(args[++i]); break;
                case "--https": https = true; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        data.mkdirs();
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        HttpServer server;
        if (https) {
            HttpsServer secure = HttpsServer.create(address, 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(makeSslContext()));
            server = secure;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext(UPLOAD_PATH, MyShareServerStub::upload);
        server.createContext(TAG_PATH, MyShareServerStub::tagSearch);
        server.createContext("/", ex -> {
            if (authorized(ex)) answer(ex, 200, "OK");
        });
        server.start();
        System.out.println("MyShare stub on " + (https ? "https" : "http") + "://127.0.0.1:" + port
                + UPLOAD_PATH + " (user " + user + "), files in " + data);
    }

    // Answers 401 and returns false unless the request carries the server's basic auth.
    static boolean authorized(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String expected = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (auth == null || !auth.regionMatches(true, 0, "basic ", 0, 6) || !auth.substring(6).trim().equals(expected)) {
            answer(ex, 401, "Error: wrong user or password");
            return false;
        }
        return true;
    }

    static void upload(HttpExchange ex) throws IOException {
        if (!authorized(ex)) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            answer(ex, 400, "Error: no multipart form");
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String fileName = null;
        byte[] file = null;
        StringBuilder fields = new StringBuilder();
        List<String> postTags = new ArrayList<>();
        for (byte[] part : split(body, ("--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1))) {
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headerEnd < 0) continue;
            String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(part, headerEnd + 4, Math.max(headerEnd + 4, part.length - 2));
            String name = param(headers, "name");
            if ("img".equals(name)) {
                fileName = param(headers, "filename");
                file = value;
            } else if (name != null) {
                String text = new String(value, StandardCharsets.UTF_8);
                fields.append(name).append('=').append(text).append('\n');
                if ("tag".equals(name)) postTags.add(text);
            }
        }
        if (file == null) {
            answer(ex, 400, "Error: no file in img");
            return;
        }
        String stored;
        synchronized (MyShareServerStub.class) {
            stored = (++uploads) + "-" + new File(fileName == null || fileName.isEmpty() ? "unknown" : fileName).getName();
            tags.addAll(postTags);
        }
        Files.write(new File(data, stored).toPath(), file);
        Files.write(new File(data, stored + ".txt").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("stored " + stored + " (" + file.length + " bytes) tags " + postTags);
        answer(ex, 200, "OK " + stored);
    }

    static void tagSearch(HttpExchange ex) throws IOException {
        if (!authorized(ex)) return;
        String q = "";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("q=")) q = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        // Each matching tag gives its path segment below q's last slash, e.g. q "/music/ro" and tag
        // "/music/rock/live/" give "rock".
        int base = q.lastIndexOf('/') + 1;
        Set<String> segments = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        synchronized (MyShareServerStub.class) {
            for (String tag : tags) {
                if (!tag.toLowerCase(Locale.ROOT).startsWith(q.toLowerCase(Locale.ROOT))) continue;
                int end = tag.indexOf('/', base);
                String segment = tag.substring(base, end < 0 ? tag.length() : end);
                if (!segment.isEmpty()) segments.add(segment);
            }
        }
        StringBuilder json = new StringBuilder("[");
        for (String segment : segments) {
            if (json.length() > 1) json.append(',');
            json.append('"').append(segment.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        answer(ex, 200, json.append(']').toString());
    }

    static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (ex.getResponseHeaders().getFirst("Content-Type") == null) {
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String param(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    static List<byte[]> split(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            parts.add(java.util.Arrays.copyOfRange(body, start, next));
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A CA made now signs a certificate for 127.0.0.1 (also named localhost, as the upload service looks the address up); the CA goes to stub-ca.pem. */
    static SSLContext makeSslContext() throws Exception {
        File dir = Files.createTempDirectory("myshare-stub").toFile();
        String ca = new File(dir, "ca.p12").getPath(), srv = new File(dir, "server.p12").getPath();
        String caPem = new File(data, "stub-ca.pem").getPath(), csr = new File(dir, "server.csr").getPath();
        String signed = new File(dir, "server.pem").getPath();
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=MyShare Stub CA", "-ext", "bc:c",
                "-validity", "30", "-keystore", ca);
        keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", ca, "-file", caPem);
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "30",
                "-keystore", srv);
        keytool("-certreq", "-alias", "server", "-keystore", srv, "-file", csr);
        keytool("-gencert", "-alias", "ca", "-keystore", ca, "-infile", csr, "-outfile", signed, "-rfc",
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "30");
        keytool("-importcert", "-noprompt", "-alias", "ca", "-keystore", srv, "-file", caPem);
        keytool("-importcert", "-alias", "server", "-keystore", srv, "-file", signed);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(srv)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(List.of(args));
        command.addAll(List.of("-storepass", "changeit", "-storetype", "PKCS12"));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool " + args[0] + ": " + output);
    }
}
