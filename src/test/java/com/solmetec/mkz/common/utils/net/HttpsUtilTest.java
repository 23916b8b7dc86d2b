package com.solmetec.mkz.common.utils.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class HttpsUtilTest {

    @Test
    public void fetchUrlReturnsTheBodyAndEmptyOnFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user", exchange -> {
            byte[] body = "{\"nickname\":\"reader\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("{\"nickname\":\"reader\"}", HttpsUtil.fetchUrl(base + "/user"));
        } finally {
            server.stop(0);
        }
        assertEquals("", HttpsUtil.fetchUrl(base + "/user"));
    }
}
