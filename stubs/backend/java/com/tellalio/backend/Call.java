package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** One request to the backend stand-in, as its handlers read it. */
public final class Call {
    private final BackendServer server;
    private final HttpExchange exchange;
    private final Map<String, String> pathParams;
    private final byte[] body;
    private final Map<String, String> query;
    private Map<String, String> form;

    Call(BackendServer server, HttpExchange exchange, Map<String, String> pathParams, byte[] body) {
        this.server = server;
        this.exchange = exchange;
        this.pathParams = pathParams;
        this.body = body;
        this.query = BackendServer.parseForm(exchange.getRequestURI().getRawQuery());
    }

    public Store store() {
        return server.store();
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path(String name) {
        return pathParams.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The raw body. */
    public byte[] body() {
        return body;
    }

    /** The body's form fields (application/x-www-form-urlencoded), empty for other bodies. */
    public Map<String, String> form() {
        if (form == null) {
            String type = header("Content-Type");
            form = BackendServer.parseForm(type != null && type.startsWith("application/x-www-form-urlencoded") ? bodyText() : "");
        }
        return form;
    }

    /** A form field, or else a query parameter of that name. */
    public String param(String name) {
        String value = form().get(name);
        return value != null ? value : query(name);
    }

    /** The body as JSON: a JSON body, or the JSON held in a form field named "json". */
    public JsonNode json() throws IOException {
        String encoded = form().get("json");
        String text = encoded != null ? encoded : bodyText();
        return text.isEmpty() ? BackendServer.object() : BackendServer.JSON.readTree(text);
    }

    /** The bearer of "Authorization: OAuth <token>", or null when the call carries no known token. */
    public Store.User user() {
        String auth = header("Authorization");
        if (auth == null) {
            auth = header("Authentication");
        }
        if (auth == null || !auth.startsWith("OAuth ")) {
            return null;
        }
        return store().userForToken(auth.substring("OAuth ".length()).trim());
    }

    /** The signed-in user; a call without a valid token is answered 401. */
    public Store.User requireUser() {
        Store.User user = user();
        if (user == null) {
            throw new ApiError(401, 401, "UNAUTHORIZED", "Please sign in again.");
        }
        return user;
    }

    /** The port the call came in on. */
    public int localPort() {
        return exchange.getLocalAddress().getPort();
    }

    public String token() {
        String auth = header("Authorization");
        return auth != null && auth.startsWith("OAuth ") ? auth.substring(6).trim() : null;
    }
}
