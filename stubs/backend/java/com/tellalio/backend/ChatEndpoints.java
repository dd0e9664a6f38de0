package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The coaching chat: each user's chat ("coaching_" + user id) keeps its comments in the user's data
 * under "chat"; only its owner reads and posts. The coach's off-hours banner is a fixed one.
 */
final class ChatEndpoints {
    static final String COACH_ID = "coach";
    private static final String PREFIX = "coaching_";

    private ChatEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "v2/chat/{chat}/comments", call -> {
            ObjectNode answer = BackendServer.object();
            synchronized (ChatEndpoints.class) {
                answer.set("comments", comments(ownUser(call)).deepCopy());
            }
            return answer;
        });
        server.on("POST", "v2/chat/{chat}/comments", call -> {
            Store.User user = ownUser(call);
            JsonNode body = call.json();
            ObjectNode comment = BackendServer.object();
            comment.put("id", "c" + System.nanoTime());
            comment.put("comment", body.path("comment").asText(""));
            comment.putObject("from").put("id", user.id).put("name", user.profile.path("first_name").asText(""));
            comment.put("timestamp", System.currentTimeMillis());
            comment.set("images", body.has("images") ? body.get("images") : BackendServer.JSON.createArrayNode());
            synchronized (ChatEndpoints.class) {
                comments(user).add(comment);
            }
            return comment;
        });
        server.on("GET", "v2/coaching/banner", call -> {
            call.requireUser();
            ObjectNode banner = BackendServer.object();
            banner.put("enabled", true);
            banner.put("text", "Your coach answers between 9:00 and 17:00.");
            banner.put("text_color", "#FFFFFF");
            banner.put("background_color", "#4A4A4A");
            banner.put("working_hours_start", 9);
            banner.put("working_hours_end", 17);
            return banner;
        });
    }

    /** Adds a comment from the coach to the user's chat (tests and the coach's side). */
    static void postFromCoach(Store.User user, String text) {
        ObjectNode comment = BackendServer.object();
        comment.put("id", "c" + System.nanoTime());
        comment.put("comment", text);
        comment.putObject("from").put("id", COACH_ID).put("name", "Coach");
        comment.put("timestamp", System.currentTimeMillis());
        comment.set("images", BackendServer.JSON.createArrayNode());
        synchronized (ChatEndpoints.class) {
            comments(user).add(comment);
        }
    }

    private static Store.User ownUser(Call call) throws ApiError {
        Store.User user = call.requireUser();
        if (!(PREFIX + user.id).equals(call.path("chat"))) {
            throw new ApiError(403, 403, "FORBIDDEN", "This chat belongs to another user.");
        }
        return user;
    }

    private static ArrayNode comments(Store.User user) {
        return (ArrayNode) user.data.computeIfAbsent("chat", k -> BackendServer.JSON.createArrayNode());
    }
}
