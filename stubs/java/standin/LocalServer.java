package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Part of the stand-in servers (Kiwi API, URL signing, MSISDN): starts a plain HTTP server on
 * 127.0.0.1 at the given port, on daemon threads, waiting up to 30 s while another process (such as
 * a test run) holds the port.
 */
public class LocalServer {

    public static HttpServer start(int port, final String name) {
        HttpServer server = null;
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (attempt >= 120) {
                    throw new IllegalStateException("port " + port + " is busy", e);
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
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }
}
