/*
 * Stand-in server plumbing, for tests and the example only: an HTTP server on a free port of this
 * machine (the JDK's com.sun.net.httpserver) that hands each request's query and form fields and
 * headers to a route, and answers in the SDK's Response envelope {code, msg, data}.
 */
package com.mitanor.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public static final int SUCCESS = 200;
    /** The token a request carries is not the one issued. */
    public static final int TOKEN_INVALID = 401;

    /** One request as the route sees it. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** A business error: HTTP 200 with this code and message. */
    public static class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Route {
        Object handle(Request request);
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    protected final Gson gson = new Gson();
    /** Every request taken, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    public StubServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests taken on one path. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) found.add(r);
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        requests.add(request);

        Map<String, Object> envelope = new LinkedHashMap<>();
        int status = 200;
        Route route = routes.get(request.path);
        if (route == null) {
            status = 404;
        } else {
            try {
                Object data;
                synchronized (this) {
                    data = route.handle(request);
                }
                envelope.put("code", SUCCESS);
                envelope.put("msg", "ok");
                envelope.put("data", data);
            } catch (Refusal r) {
                envelope.put("code", r.code);
                envelope.put("msg", r.getMessage());
            }
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(name)) into.put(name, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
