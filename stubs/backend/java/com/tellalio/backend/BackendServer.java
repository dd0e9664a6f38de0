/*
 * The app's backend stand-in: a small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver and
 * Jackson) that keeps users, tokens and their data in memory and answers the endpoints the app calls.
 * It replaces the real backend, which is not available here; every answer is computed from what it
 * holds and what it receives. R.string.API_SERVER ("http://127.0.0.1:8080/") points the app at it.
 *
 * Endpoints live in a small registry: each is added with
 *     server.on("GET", "v2/things/{id}", call -> ...)
 * usually from a class like AccountEndpoints, listed in registerAll below. A handler returns the
 * object to answer with as JSON (or a Reply for another status or a raw body) and throws ApiError
 * for the errors the app handles.
 *
 * Start it alone: java -cp <test class path> com.tellalio.backend.BackendServer [port]
 * Tests start it in-process: BackendServer.startDefault() (port 8080) or new BackendServer(0).start().
 */
package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class BackendServer {

    public static final int DEFAULT_PORT = 8080;
    static final ObjectMapper JSON = new ObjectMapper();

    /** Answers one call; returns the JSON answer (any Jackson-serialisable object) or a Reply. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = trimSlashes(pattern).split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private static volatile BackendServer sDefault;

    private final int requestedPort;
    private final List<Route> routes = new ArrayList<>();
    private final Store store = new Store();
    private HttpServer http;

    public BackendServer(int port) {
        this.requestedPort = port;
        registerAll();
    }

    /** Every endpoint class registers its own. */
    private void registerAll() {
        AccountEndpoints.register(this);
        ReportEndpoints.register(this);
        SocialEndpoints.register(this);
        CheckInEndpoints.register(this);
        MigrationEndpoints.register(this);
        ChatEndpoints.register(this);
        MedicineEndpoints.register(this);
        PremiumEndpoints.register(this);
        FoodEndpoints.register(this);
        WorkoutPlanEndpoints.register(this);
        WorkoutMediaEndpoints.register(this);
        FitnessEndpoints.register(this);
        ResearchEndpoints.register(this);
        PlansEndpoints.register(this);
        DeviceEndpoints.register(this);
        RemoteSettings.register(this);
        FeedbackEndpoints.register(this);
    }

    public Store store() {
        return store;
    }

    public void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public BackendServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL as the app writes it, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * The server on the port R.string.API_SERVER names, started once per JVM and kept (again if a test stopped it). When the
     * port is held by another run on this machine, it waits for it to be freed.
     */
    public static synchronized BackendServer startDefault() throws IOException, InterruptedException {
        if (sDefault == null || sDefault.http == null) {
            long deadline = System.currentTimeMillis() + 120_000;
            while (true) {
                try {
                    sDefault = new BackendServer(DEFAULT_PORT).start();
                    break;
                } catch (BindException busy) {
                    if (System.currentTimeMillis() > deadline) {
                        throw busy;
                    }
                    Thread.sleep(500);
                }
            }
        }
        return sDefault;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            // The app joins paths that start with "/" to the base URL, so some requests arrive as
            // "//v2/...", which java.net.URI reads as an authority ("v2") before the path.
            java.net.URI uri = exchange.getRequestURI();
            String[] path = trimSlashes((uri.getAuthority() != null ? uri.getAuthority() : "") + uri.getPath()).split("/");
            Call call = null;
            Handler handler = null;
            for (Route route : routes) {
                Map<String, String> params = route.match(method, path);
                if (params != null) {
                    InputStream in = exchange.getRequestBody();
                    if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                        // The app gzips its POST bodies (GZIPRequestInterceptor).
                        in = new GZIPInputStream(in);
                    }
                    call = new Call(this, exchange, params, readAll(in));
                    handler = route.handler;
                    break;
                }
            }
            if (handler == null) {
                reply = Reply.json(404, ApiError.envelope(404, "NOT_FOUND",
                        "No endpoint " + method + " " + exchange.getRequestURI().getPath()));
            } else {
                Object answer = handler.handle(call);
                reply = answer instanceof Reply ? (Reply) answer : Reply.json(200, answer);
            }
        } catch (ApiError error) {
            reply = Reply.json(error.httpStatus, error.toEnvelope());
        } catch (Exception e) {
            reply = Reply.json(500, ApiError.envelope(500, "SERVER_ERROR", String.valueOf(e)));
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        return path.substring(start, end);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static Map<String, String> parseForm(String encoded) {
        Map<String, String> result = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return result;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    static ObjectNode object() {
        return JSON.createObjectNode();
    }

    static JsonNode tree(Object value) {
        return JSON.valueToTree(value);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = new BackendServer(port).start();
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
