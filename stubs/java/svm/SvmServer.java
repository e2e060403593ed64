package svm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.LocalServer;

/**
 * Stands in for the URL-signing service (SVM) and the file server whose URLs it signs: a plain
 * HTTP server on 127.0.0.1:8090, the address of R.string.svm_url.
 * <ul>
 * <li>GET /sign?url=&lt;url&gt; answers, as text, the URL with "expires" (epoch ms) and
 * "signature" (HMAC-SHA256 of its path and expiry, with a key drawn for this run) added; it is
 * valid for the time given to start.</li>
 * <li>GET /files/&lt;name&gt; serves &lt;folder&gt;/&lt;name&gt; to a signed URL; an unsigned,
 * altered or expired one gets 403, a missing file 404.</li>
 * </ul>
 */
public class SvmServer {

    public static final int PORT = 8090;
    public static final String FILES_PATH = "/files/";

    private static final byte[] KEY = new byte[32];
    private static HttpServer server;
    private static volatile File folder;
    private static volatile long validMillis;

    static {
        new SecureRandom().nextBytes(KEY);
    }

    /**
     * Starts the server once per JVM, serving the files of this folder, with signatures valid for
     * validMillis (0: expired at once); later calls change the folder and the validity only.
     */
    public static synchronized void start(File filesFolder, long validMillis) {
        folder = filesFolder;
        SvmServer.validMillis = validMillis;
        if (server != null) {
            return;
        }
        server = LocalServer.start(PORT, "svm");
        server.createContext("/sign", SvmServer::sign);
        server.createContext(FILES_PATH, SvmServer::serve);
        System.out.println("svm listening on http://127.0.0.1:" + PORT);
    }

    /** The unsigned URL of a file in the folder. */
    public static String fileUrl(String name) {
        return "http://127.0.0.1:" + PORT + FILES_PATH + name;
    }

    private static void sign(HttpExchange exchange) throws IOException {
        String url = query(exchange.getRequestURI()).get("url");
        if (url == null) {
            send(exchange, 400, "url missing");
            return;
        }
        long expires = System.currentTimeMillis() + validMillis;
        String path = URI.create(url).getPath();
        send(exchange, 200, url + (url.contains("?") ? "&" : "?") + "expires=" + expires + "&signature=" + signature(path, expires));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = query(uri);
        String expires = query.get("expires");
        String signature = query.get("signature");
        if (expires == null || signature == null
                || !MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8),
                        signature(uri.getPath(), Long.parseLong(expires)).getBytes(StandardCharsets.UTF_8))
                || Long.parseLong(expires) <= System.currentTimeMillis()) {
            send(exchange, 403, "forbidden");
            return;
        }
        File file = new File(folder, uri.getPath().substring(FILES_PATH.length()));
        if (!file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static String signature(String path, long expires) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((path + "|" + expires).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
