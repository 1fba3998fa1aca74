/*
 * HTTP server on the loopback interface for tests. Tests register bodies and redirects by request
 * path, and a single handler on "/" answers every request from those two maps. The maps are
 * concurrent because server threads read them while the test thread changes them mid-test. The
 * port is chosen at start, so addresses must be built with url.
 */
package com.oz.hlsparser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Serves on 127.0.0.1 the bodies put by path (query included); redirected paths answer 307, others 404. */
public class LoopbackServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> redirects = new ConcurrentHashMap<>();

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The key is the raw request URI, path plus query, so a body for a URI with a query
            // must be put with that query.
            String path = exchange.getRequestURI().toString();
            byte[] body = bodies.get(path);
            String location = redirects.get(path);
            if (location != null) exchange.getResponseHeaders().set("Location", url(location));
            // A redirect wins over a body. Length -1 sends no body, as for a 404; an empty array
            // gives length 0, which HttpServer sends chunked.
            exchange.sendResponseHeaders(location != null ? 307 : body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void put(String path, byte[] body) {
        bodies.put(path, body);
    }

    public void put(String path, String text) {
        put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void redirect(String path, String toPath) {
        redirects.put(path, toPath);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
