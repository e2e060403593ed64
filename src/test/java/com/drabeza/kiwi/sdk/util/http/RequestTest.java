package com.drabeza.kiwi.sdk.util.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void aServerErrorReachesTheErrorPath() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            received.write(in.readAllBytes());
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        final int[] errorCode = {-1};
        try {
            String value = String.join("", Collections.nCopies(50, "x"));
            Boolean result = new Request("test", "http://127.0.0.1:" + server.getAddress().getPort() + "/fail")
                    .withBody(Collections.singletonMap("key", value), new JsonBodyMarshaller<Object>(), CompressPolicy.GZIP_IF_BETTER)
                    .doPost(new BooleanRequestHandler() {
                        @Override
                        public Boolean onError(Response response) {
                            errorCode[0] = response.code();
                            return super.onError(response);
                        }
                    });

            assertEquals(false, result);
            assertEquals(500, errorCode[0]);
            assertEquals("{\"key\":\"" + value + "\"}", received.toString("UTF-8"));
        } finally {
            server.stop(0);
        }
    }
}
