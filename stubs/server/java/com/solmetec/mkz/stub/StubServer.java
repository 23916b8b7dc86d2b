package com.solmetec.mkz.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST hosts (comic, member, comment, moment, base, task, recommend, talk,
 * records). The app reaches it through its dev-host setting, which sends every host's requests here,
 * so one server answers them all by path. Replies have the hosts' shape:
 * {"code": "200", "message": ..., "data": ...}. Data and the work behind each endpoint live in
 * {@link StubData}.
 * <p>
 * Tests start it in-process ({@code StubServer.start(0)}); a person runs {@link #main} (see README).
 */
public final class StubServer {

    /** Handles one endpoint: gets the query and form parameters, returns the reply object. */
    interface Endpoint {
        Object handle(Map<String, String> params);
    }

    private static final Gson GSON = new Gson();

    public final StubData data = new StubData();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
        data.imageBase = url();
        data.register(endpoints);
        server.createContext("/", this::serve);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        stub.server.start();
        return stub;
    }

    /** The value to save as the app's dev host, e.g. "http://127.0.0.1:8080/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/image/")) {
            send(exchange, 200, "image/png", StubData.placeholderPng(path));
            return;
        }
        String key = path.replaceAll("^/+|/+$", "") + "/";
        Endpoint endpoint = endpoints.get(key);
        if (endpoint == null) {
            send(exchange, 404, "application/json; charset=UTF-8",
                    GSON.toJson(StubData.error("404", "no such endpoint: " + key)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/")) {
            // a multipart form's parts: each name, with its file name (or "") as the value
            Matcher part = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?")
                    .matcher(new String(body, StandardCharsets.ISO_8859_1));
            while (part.find()) {
                params.put(part.group(1), part.group(2) == null ? "" : part.group(2));
            }
        } else {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        Object reply;
        synchronized (data) {
            reply = endpoint.handle(params);
        }
        send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** For a person: serves on the given port (default 8080) until stopped. */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + stub.url()
                + " (save it as the dev host; users: " + stub.data.userList() + ")");
    }
}
