package com.tellalio.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The heart-rate research store: POST v2/research/{type} keeps a measurement's raw signal container
 * (the bytes of the body) for the signed-in user and answers the URL it is kept under, which the
 * app writes onto the heart-rate check-in; GET on that URL gives the bytes back.
 */
final class ResearchEndpoints {

    private ResearchEndpoints() {
    }

    static void register(BackendServer server) {
        Map<String, byte[]> stored = new ConcurrentHashMap<>();
        AtomicInteger count = new AtomicInteger();
        server.on("POST", "v2/research/{type}", call -> {
            call.requireUser();
            byte[] data = call.body();
            if (data.length == 0) throw new ApiError(400, 400, "EMPTY_DATA", "No measurement data.");
            String key = call.path("type") + "/" + count.incrementAndGet();
            stored.put(key, data);
            return Map.of("url", "http://127.0.0.1:" + call.localPort() + "/v2/research/" + key);
        });
        server.on("GET", "v2/research/{type}/{id}", call -> {
            byte[] data = stored.get(call.path("type") + "/" + call.path("id"));
            if (data == null) throw new ApiError(404, 404, "NOT_FOUND", "No such measurement.");
            return Reply.bytes(200, "application/octet-stream", data);
        });
    }
}
