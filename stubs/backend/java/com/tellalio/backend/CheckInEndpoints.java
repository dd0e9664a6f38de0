package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The user's check-ins (v2/checkins): create or update with POST (a new one keeps the version the app
 * gives it; a body with a known "id" or "remoteid" replaces that check-in, version and modified time advance), the filtered, newest-first list the sync
 * service pages through (types and subtypes as comma-separated lists; with modifiedAfter, oldest
 * change first so that the app pages forward), one check-in, its fragmented properties, and DELETE, which marks the
 * check-in deleted so that syncing devices learn of it; and the step service's ping (v2/ping), whose latest is kept.
 */
final class CheckInEndpoints {

    private static final String KEY = "checkins";
    private static final AtomicLong IDS = new AtomicLong(5000);

    private CheckInEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("POST", "v2/checkins", CheckInEndpoints::save);
        server.on("GET", "v2/checkins", CheckInEndpoints::list);
        // The step service's ping ({"steps":{"steps","daynumber","timestamp","timezone"}}): the latest is kept.
        server.on("POST", "v2/ping", call -> {
            call.requireUser().data.put("steps_ping", call.json().path("steps").deepCopy());
            return BackendServer.object();
        });
        server.on("GET", "v2/checkins/{id}", call -> found(call.requireUser(), call.path("id")));
        server.on("GET", "v2/checkins/{id}/{property}", call -> {
            ObjectNode checkIn = found(call.requireUser(), call.path("id"));
            String name = call.path("property");
            JsonNode value = checkIn.has(name) ? checkIn.get(name) : checkIn.get("#" + name);
            if (value == null) {
                throw new ApiError(404, 404, "NOT_FOUND", "No " + name + " in this check-in.");
            }
            ObjectNode answer = BackendServer.object();
            answer.set(name, value);
            return answer;
        });
        server.on("DELETE", "v2/checkins/{id}", call -> {
            Store.User user = call.requireUser();
            synchronized (user) {
                ObjectNode checkIn = found(user, call.path("id"));
                checkIn.put("deleted", true);
                checkIn.put("modified", System.currentTimeMillis());
            }
            return BackendServer.object();
        });
    }

    /** The user's check-ins by id, created on first use. */
    static ObjectNode checkIns(Store.User user) {
        return (ObjectNode) user.data.computeIfAbsent(KEY, k -> BackendServer.object());
    }

    private static ObjectNode found(Store.User user, String id) {
        JsonNode checkIn = checkIns(user).get(id);
        if (checkIn == null) {
            throw new ApiError(404, 404, "NOT_FOUND", "This check-in does not exist.");
        }
        return (ObjectNode) checkIn;
    }

    private static Object save(Call call) throws Exception {
        Store.User user = call.requireUser();
        JsonNode body = call.json();
        if (!body.isObject() || !body.hasNonNull("type")) {
            throw new ApiError(400, 400, "BAD_REQUEST", "A check-in needs a type.");
        }
        return store(user, ((ObjectNode) body).deepCopy());
    }

    /** Keeps the check-in for the user: a new one, or the one whose "id" or "remoteid" it names replaced. */
    static ObjectNode store(Store.User user, ObjectNode checkIn) {
        long now = System.currentTimeMillis();
        synchronized (user) {
            ObjectNode all = checkIns(user);
            String id = checkIn.path("id").asText(null);
            JsonNode old = id == null ? null : all.get(id);
            String remoteId = checkIn.path("remoteid").asText(null);
            for (JsonNode held : all) {
                if (old == null && remoteId != null && remoteId.equals(held.path("remoteid").asText(null))) {
                    old = held; // the app re-posts a check-in whose server id it lost, the migration a resynced reading
                    id = held.path("id").asText();
                    checkIn.put("id", id);
                }
            }
            if (old == null) {
                id = Long.toString(IDS.incrementAndGet());
                checkIn.put("id", id);
                checkIn.put("created", now);
                checkIn.put("version", checkIn.path("version").asInt(1)); // the app's: its later copies are kept only when not older
            } else {
                checkIn.put("created", old.path("created").asLong(now));
                checkIn.put("version", old.path("version").asInt(1) + 1);
            }
            checkIn.put("user_id", user.id);
            checkIn.put("modified", now);
            if (!checkIn.has("timestamp")) {
                checkIn.put("timestamp", now);
            }
            all.set(id, checkIn);
        }
        return checkIn;
    }

    private static Object list(Call call) {
        Store.User user = call.requireUser();
        boolean includeDeleted = "true".equals(call.query("_includeDeleted"));
        String type = call.query("type");
        String subtype = call.query("subtype");
        Long before = number(call.query("beforeTimestamp"));
        Long after = number(call.query("afterTimestamp"));
        Long modifiedAfter = number(call.query("modifiedAfter"));
        Long limit = number(call.query("limit"));
        List<JsonNode> matching = new ArrayList<>();
        synchronized (user) {
            for (JsonNode checkIn : checkIns(user)) {
                long timestamp = checkIn.path("timestamp").asLong();
                if ((includeDeleted || !checkIn.path("deleted").asBoolean(false))
                        && in(type, checkIn.path("type").asText())
                        && in(subtype, checkIn.path("subtype").asText())
                        && (before == null || timestamp < before)
                        && (after == null || timestamp > after)
                        && (modifiedAfter == null || checkIn.path("modified").asLong() > modifiedAfter)) {
                    matching.add(checkIn.deepCopy());
                }
            }
        }
        // Paging by modification goes forward from the oldest change; otherwise newest first.
        matching.sort(modifiedAfter != null
                ? Comparator.comparingLong((JsonNode c) -> c.path("modified").asLong())
                : Comparator.comparingLong((JsonNode c) -> c.path("timestamp").asLong()).reversed());
        boolean hasMore = limit != null && matching.size() > limit;
        ObjectNode answer = BackendServer.object();
        ArrayNode page = answer.putArray("checkins");
        page.addAll(hasMore ? matching.subList(0, limit.intValue()) : matching);
        answer.put("hasMore", hasMore);
        return answer;
    }

    /** Whether a filter given as a comma-separated list (or none) lets the value through. */
    private static boolean in(String filter, String value) {
        return filter == null || Arrays.asList(filter.split(",")).contains(value);
    }

    private static Long number(String text) {
        return text == null || text.isEmpty() ? null : Long.valueOf(text);
    }
}
