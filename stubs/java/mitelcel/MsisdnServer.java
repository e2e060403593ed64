package mitelcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.LocalServer;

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
        server = LocalServer.start(PORT, "msisdn");
        server.createContext("/msisdn", MsisdnServer::msisdn);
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
