package mitelcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stands in for the carrier's MSISDN service: a plain HTTP server on 127.0.0.1:8091, the address
 * of R.string.mitelcel_msisdn_url. The carrier knows a device by the address its requests come
 * from; here each address has the number given to start. GET /msisdn answers the caller's number
 * as text, or 404 for an address it doesn't know.
 */
public class MsisdnServer {

    public static final int PORT = 8091;

    private static final Map<String, String> NUMBERS = new ConcurrentHashMap<>();
    private static HttpServer server;

    /**
     * Starts the server once per JVM; every call adds its numbers by address (e.g. "127.0.0.1").
     */
    public static synchronized void start(Map<String, String> numbersByAddress) {
        NUMBERS.putAll(numbersByAddress);
        if (server != null) {
            return;
        }
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                // another process (e.g. a test run) holds the port for a while
                if (attempt >= 120) {
                    throw new IllegalStateException("port " + PORT + " is busy", e);
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.createContext("/msisdn", MsisdnServer::msisdn);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "msisdn");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.out.println("msisdn service listening on http://127.0.0.1:" + PORT + "/msisdn");
    }

    private static void msisdn(HttpExchange exchange) throws IOException {
        String number = NUMBERS.get(exchange.getRemoteAddress().getAddress().getHostAddress());
        byte[] body = (number == null ? "unknown device" : number).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(number == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
