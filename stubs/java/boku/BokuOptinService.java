package boku;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;

/**
 * Stands in for Boku's carrier billing service, which can't be had here. It hands out an opt-in
 * page on this machine (loopback, a free port) for each subscription request and never confirms
 * one: the page only says that the carrier's confirmation is awaited.
 */
public class BokuOptinService {

    private static HttpServer server;

    /** The URL of the page where the consumer confirms the subscription of a SKU with the carrier. */
    public static synchronized String requestOptin(String consumerId, String sku) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/optin", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] page = "<html><body>Waiting for the carrier to confirm the subscription.</body></html>".getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    exchange.sendResponseHeaders(200, page.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(page);
                    }
                }
            });
            server.start();
        }
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()
                + "/optin?consumer_id=" + URLEncoder.encode(consumerId, "UTF-8") + "&sku=" + URLEncoder.encode(sku, "UTF-8");
        System.out.println("boku opt-in " + url);
        return url;
    }
}
